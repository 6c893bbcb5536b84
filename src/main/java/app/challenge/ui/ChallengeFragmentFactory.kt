/*
 * Creates the five challenge fragment types with their no-argument constructors by matching the
 * loaded class exactly. Any other class name falls back to the default FragmentFactory behavior.
 */
package app.challenge.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory

class ChallengeFragmentFactory : FragmentFactory() {
    override fun instantiate(classLoader: ClassLoader, className: String): Fragment {
        // loadFragmentClass throws if the name cannot be loaded as a Fragment subclass, so bad
        // names fail before the match.
        val clazz = loadFragmentClass(classLoader, className)

        // Matching is by class equality, so a subclass of one of these fragments goes to the else
        // branch.
        return when (clazz) {
            TextInputFragment::class.java ->
                TextInputFragment()
            SingleSelectFragment::class.java ->
                SingleSelectFragment()
            MultiSelectChallengeFragment::class.java ->
                MultiSelectChallengeFragment()
            OutOfBandChallengeFragment::class.java ->
                OutOfBandChallengeFragment()
            HtmlChallengeFragment::class.java ->
                HtmlChallengeFragment()
            else ->
                super.instantiate(classLoader, className)
        }
    }
}
