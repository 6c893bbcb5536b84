package co.solvilix.android.threeds.challenge

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Base64
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.ActionBarContainer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.challenge.ui.ChallengeFragment
import app.challenge.ui.ChallengeWebViewClient
import co.solvilix.android.threeds.R
import co.solvilix.android.threeds.SdkHarness
import co.solvilix.android.threeds.core.ThreeDSConfig
import co.solvilix.android.threeds.customization.BorderedEditText
import co.solvilix.android.threeds.customization.ButtonCustomization
import co.solvilix.android.threeds.customization.ButtonType
import co.solvilix.android.threeds.customization.LabelCustomization
import co.solvilix.android.threeds.customization.RoundedButton
import co.solvilix.android.threeds.customization.TextBoxCustomization
import co.solvilix.android.threeds.customization.ToolbarCustomization
import co.solvilix.android.threeds.customization.UiCustomization
import co.solvilix.android.threeds.data.models.TransactionStatus
import co.solvilix.android.threeds.events.CompletionEvent
import com.ults.listeners.ChallengeType
import com.ults.listeners.challenges.MultiSelectChallenge
import com.ults.listeners.challenges.OutOfBandChallenge
import com.ults.listeners.challenges.SingleSelectChallenge
import com.ults.listeners.challenges.TextChallenge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Challenge screens 02..05, UI customization and test-harness hooks, each through ChallengeActivity and the ACS stand-in. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val stub get() = SdkHarness.stub

    /** Local "handle challenge" broadcasts received, as the test harness registers for them. */
    private var handleChallengeBroadcasts = 0

    @Before
    fun setUp() {
        SdkHarness.setUp()
        // JUnit makes a new test instance per test, so the count starts at zero each time. The
        // receiver counts every broadcast with this action on the application's
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { handleChallengeBroadcasts++ }
        }, IntentFilter("com.ul.sdk.HANDLE_CHALLENGE_ACTION"))
    }

    /**
     * Starts a challenge flow showing the given screen and returns the launched activity with the
     * listener. It requires exactly one handle-challenge broadcast by the time the activity is
     * launched, one per screen shown.
     */
    private fun challenge(ui: String): Pair<ChallengeActivity, SdkHarness.RecordingListener> {
        val (threeDS, listener) = SdkHarness.newThreeDS()
        threeDS.authorizeTransaction(stub.authorizeUrl("challenge", "ui=$ui"))
        val activity = SdkHarness.launchChallenge()
        assertEquals(1, handleChallengeBroadcasts)
        return activity to listener
    }

    /**
     * The !! turns a view missing from the current layout into a NullPointerException, so the test
     * fails at the lookup.
     */
    private fun ChallengeActivity.text(id: Int) = findViewById<TextView>(id)!!

    /** The labels of the option buttons, and the indexes of those the challenge text names. */
    private fun options(activity: ChallengeActivity): Pair<List<String>, List<Int>> {
        // Takes the first child of the data entry container as the option group and reads each
        // child's label in display order.
        val group = activity.findViewById<ViewGroup>(R.id.challenge_data_entry_container)!!.getChildAt(0) as ViewGroup
        val labels = (0 until group.childCount).map { (group.getChildAt(it) as TextView).text.toString() }
        // For a description such as "Select Blue and Black to confirm", the named list is [Blue,
        // Black], which maps to indexes [1, 3] in the labels. A name not among the labels maps to
        // -1, and a description without the pattern fails at the !!.
        val named = Regex("Select (.+) to confirm").find(activity.text(R.id.challenge_info_description_text).text)!!
            .groupValues[1].split(" and ")
        return labels to named.map { labels.indexOf(it) }
    }

    /**
     * Takes the listener's next event and casts it to CompletionEvent, so an error event fails
     * with a ClassCastException before the status is compared.
     */
    private fun assertCompleted(listener: SdkHarness.RecordingListener) =
        assertEquals(TransactionStatus.AUTHENTICATED, (listener.awaitEvent() as CompletionEvent).transactionStatus)

    @Test
    fun singleSelectSendsTheChosenValue() {
        val (activity, listener) = challenge("02")
        val screen = activity.getCurrentChallenge() as SingleSelectChallenge
        val (labels, named) = options(activity)
        assertEquals(listOf("Corner Bakery", "City Books", "Green Grocer", "Bike Repair"), labels)
        assertEquals("Your choice", activity.text(R.id.challenge_info_label_text).text)
        // single() fails unless the description names exactly one option.
        screen.selectObject(named.single())
        screen.clickSubmitButton()
        assertCompleted(listener)
        // The entry sent is the one-based position of the chosen option: choosing index 2, Green
        // Grocer, sends "3".
        assertEquals("${named.single() + 1}", stub.challengeRequests.last()["challengeDataEntry"])
    }

    @Test
    fun multiSelectSendsEveryCheckedValue() {
        val (activity, listener) = challenge("03")
        val screen = activity.getCurrentChallenge() as MultiSelectChallenge
        val (labels, named) = options(activity)
        assertEquals(listOf("Red", "Blue", "Green", "Black", "White"), labels)
        // Options are checked in the order the description names them.
        named.forEach { screen.selectObject(it) }
        screen.clickSubmitButton()
        assertCompleted(listener)
        // The entry sent is the lowercased labels of the checked options, in display order and
        // comma-separated, whatever order they were selected in: indexes [3, 1] give "blue,black".
        assertEquals(named.sorted().joinToString(",") { labels[it].lowercase() }, stub.challengeRequests.last()["challengeDataEntry"])
    }

    @Test
    fun outOfBandContinuesAfterApproval() {
        val (activity, listener) = challenge("04")
        val screen = activity.getCurrentChallenge() as OutOfBandChallenge
        assertEquals("Open your banking app to approve.", activity.text(R.id.challenge_additional_info_text).text)
        assertEquals("Continue", activity.text(R.id.submit_authentication_button).text)
        // An out-of-band screen shows no entry field, only the additional text and a Continue
        // button.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.challenge_data_entry_container)!!.visibility)
        stub.approveOutOfBand()
        screen.clickContinueButton()
        assertCompleted(listener)
        assertEquals(listOf(true, null), stub.challengeRequests.last().let { listOf(it["oobContinue"], it["challengeNoEntry"]) })
    }

    @Test
    fun htmlSendsTheFormDataOfTheExitUrl() {
        // A label customization must not touch the native views that the HTML screen removed.
        SdkHarness.setUp(ThreeDSConfig.Builder().uiCustomization(UiCustomization(ToolbarCustomization(),
            LabelCustomization(textFontColor = "#00FF00"), TextBoxCustomization(), emptyMap())).build())
        val (activity, listener) = challenge("05")
        assertEquals(ChallengeType.HTML_UI, activity.getCurrentChallenge().challengeType)
        // The web view is the first child of R.id.container.
        val webView = activity.findViewById<ViewGroup>(R.id.container)!!.getChildAt(0) as WebView
        // The page is loaded as Base64 data, so the recorded load data is decoded before its HTML
        // is searched.
        val page = String(Base64.decode(shadowOf(webView).lastLoadData.data, Base64.DEFAULT))
        assertTrue(page.contains("<form action=\"https://emv3ds/challenge\" method=\"get\">"))
        // The six-digit code printed in the page is the value a user would type into the form.
        val code = Regex("code (\\d{6})").find(page)!!.groupValues[1]
        // The web view's part: the form's GET submit navigates to the exit URL with the form data, asking
        // the client first whether to override the navigation, then for the response.
        val submit = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://emv3ds/challenge?otp=$code")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val client = shadowOf(webView).webViewClient as ChallengeWebViewClient
        // A false result means the client lets the web view go on to the exit URL rather than
        // handling the navigation itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, submit))
        // The form data is taken from the request's query when the client is asked for the
        // response. The listener's completion shows that the challenge request was sent.
        client.shouldInterceptRequest(webView, submit)
        assertCompleted(listener)
        // The query string is sent as it stands in challengeHTMLDataEntry, for example
        // "otp=123456", with no challengeNoEntry.
        assertEquals(listOf("otp=$code", null), stub.challengeRequests.last().let { listOf(it["challengeHTMLDataEntry"], it["challengeNoEntry"]) })
    }

    @Test
    fun uiCustomizationStylesTheScreen() {
        // Each color is a "#RRGGBB" string and is expected back as an opaque ARGB int: "#FF0000"
        // becomes 0xFFFF0000.
        SdkHarness.setUp(ThreeDSConfig.Builder().uiCustomization(UiCustomization(
            ToolbarCustomization(textFontColor = "#FFFFFF", backgroundColor = "#FF0000", headerText = "Pay safely", buttonText = "Stop"),
            LabelCustomization(textFontColor = "#00FF00", textFontSize = 18, headingTextColor = "#0000FF", headingTextFontSize = 24),
            TextBoxCustomization(borderWidth = 3, borderColor = "#FF00FF", cornerRadius = 6),
            mapOf(
                ButtonType.Submit to ButtonCustomization(textFontColor = "#FFFFFF", backgroundColor = "#008000", cornerRadius = 12),
                ButtonType.Resend to ButtonCustomization(backgroundColor = "#808080", cornerRadius = 2)
            )
        )).build())
        val (activity, _) = challenge("01")

        // The header text is applied as a Spanned title carrying exactly one ForegroundColorSpan
        // with the toolbar text color.
        val title = activity.supportActionBar!!.title as Spanned
        assertEquals("Pay safely", title.toString())
        assertEquals(0xFFFFFFFF.toInt(), title.getSpans(0, title.length, ForegroundColorSpan::class.java).single().foregroundColor)
        val container = activity.findViewById<ActionBarContainer>(androidx.appcompat.R.id.action_bar_container)!!
        // The toolbar background color is expected in ActionBarContainer's private mBackground
        // field, read by reflection. This check therefore depends on that appcompat field name.
        val background = ActionBarContainer::class.java.getDeclaredField("mBackground").apply { isAccessible = true }.get(container)
        assertEquals(0xFFFF0000.toInt(), (background as ColorDrawable).color)
        // The toolbar's buttonText becomes the cancel item's label.
        assertEquals("Stop", activity.text(R.id.cancel_menu).text.toString())

        // Converts sp to pixels with the activity's display metrics, since TextView.textSize
        // reports pixels.
        val sp = { size: Float -> TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, activity.resources.displayMetrics) }
        activity.text(R.id.challenge_info_description_text).let {
            assertEquals(0xFF00FF00.toInt(), it.currentTextColor)
            assertEquals(sp(18f), it.textSize)
        }
        // Heading settings go to the header text, while the plain label settings checked above go
        // to the description.
        activity.text(R.id.challenge_info_header_text).let {
            assertEquals(0xFF0000FF.toInt(), it.currentTextColor)
            assertEquals(sp(24f), it.textSize)
        }
        // On a text screen, the entry field is the first child of the data entry container.
        val textBox = activity.findViewById<ViewGroup>(R.id.challenge_data_entry_container)!!.getChildAt(0) as BorderedEditText
        assertEquals(0xFFFF00FF.toInt(), textBox.strokeColor)
        assertEquals(listOf(3f, 6f), listOf(textBox.strokeWidth, textBox.cornerRadius))
        val submit = activity.findViewById<RoundedButton>(R.id.submit_authentication_button)!!
        val resend = activity.findViewById<RoundedButton>(R.id.resend_info_button)!!
        assertEquals(listOf(0xFF008000.toInt(), 12, 0xFFFFFFFF.toInt()), listOf(submit.buttonBackgroundColor, submit.cornerRadius, submit.currentTextColor))
        // The Resend customization sets no text color, so only its background and corner radius
        // are checked.
        assertEquals(listOf(0xFF808080.toInt(), 2), listOf(resend.buttonBackgroundColor, resend.cornerRadius))
    }

    @Test
    fun harnessHooksDriveTheShownScreen() {
        val (activity, listener) = challenge("01")
        val first = activity.getCurrentChallenge() as TextChallenge
        // The harness screen is the fragment itself, the one held in R.id.fragment_container.
        assertSame(activity.supportFragmentManager.findFragmentById(R.id.fragment_container), first)
        first.setLandscapeOrientation(true)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        // A checked whitelist box is sent as whitelistingDataEntry "Y".
        first.setWhitelistChecked(true)
        first.typeTextChallengeValue("wrong")
        first.clickSubmitButton()
        SdkHarness.awaitFragment(activity, first as ChallengeFragment)
        assertEquals(listOf("wrong", "Y"), stub.challengeRequests.last().let { listOf(it["challengeDataEntry"], it["whitelistingDataEntry"]) })
        // Submitting "wrong" does not complete the flow: a second broadcast shows that another
        // screen was handed to the harness.
        assertEquals(2, handleChallengeBroadcasts)

        // Cancel goes through whichever screen is current now, not first. The listener gets an
        // error whose message is checked, and the request carries challengeCancel "01".
        activity.getCurrentChallenge().clickCancelButton()
        assertEquals("Authentication was cancelled.", (listener.awaitEvent() as Throwable).message)
        assertEquals("01", stub.challengeRequests.last()["challengeCancel"])
    }
}
