/*
 * Exposes card tokenization and payment-source creation to JavaScript through Capacitor.
 * setPublicKey must run first: it stores the Client that createToken and createSource share, and
 * both reject at once while it is null. Each of those methods checks its required arguments in
 * order, rejecting on the first missing one, then sends the request asynchronously and completes
 * the call from the listener, converting the returned model field by field into nested JSObjects
 * with snake_case keys.
 */
package com.fenlenix.solvilix

import co.solvilix.android.api.Client
import co.solvilix.android.api.RequestListener
import co.solvilix.android.models.CardParam
import co.solvilix.android.models.Source
import co.solvilix.android.models.SourceType
import co.solvilix.android.models.Token
import com.getcapacitor.JSObject
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.annotation.CapacitorPlugin

/**
 * Capacitor plugin that bridges the Solvilix card tokenization and source APIs to JavaScript; every
 * method must end in exactly one resolve or reject.
 */
@CapacitorPlugin(name="Solvilix")
class SolvilixPlugin: Plugin() {
    /**
     * Null until a non-empty key is set and reset to null by an empty or missing key; shared by
     * every plugin method.
     */
    private var client: Client? = null
    @PluginMethod
    fun setPublicKey(call:PluginCall){
        val publicKey = call.getString("publicKey")
        // A null or empty publicKey clears any earlier client rather than keeping it, so a bad
        // second call disables both request methods.
        if(!publicKey.isNullOrEmpty()){
           client = Client(publicKey)
        }else {
            client = null
        }
        // Resolves in both branches, so JavaScript gets no error for a missing key; the problem
        // surfaces only on the next createToken or createSource.
        call.resolve()
    }
    @PluginMethod
    fun createToken(call:PluginCall){
        // Checked before any argument is read, so with no key set the call rejects with this
        // message even if arguments are also missing.
        if(client == null){
            call.reject("Public Key was not set.")
            return
        }
        // Each required field rejects and returns on its own, so only the first missing one is
        // reported; the return inside run leaves the whole method.
        val name = call.getString("name") ?: run {
            call.reject("name must be provided.")
            return
        }
        val number = call.getString("number") ?: run {
            call.reject("number must be provided.")
            return
        }
        // getInt yields null when the key is absent or its value is not an integer, so a
        // fractional month is reported as not provided.
        val expirationMonth = call.getInt("expiration_month") ?: run {
            call.reject("expiration_month must be provided.")
            return
        }
        val expirationYear = call.getInt("expiration_year") ?: run {
            call.reject("expiration_year must be provided.")
            return
        }
        val securityCode = call.getString("security_code") ?: run {
            call.reject("security_code must be provided.")
            return
        }

        val card = CardParam(name, number, expirationMonth,expirationYear,securityCode)
        val request = Token.CreateTokenRequestBuilder(card).build()
        // The plugin method returns before the response arrives; the PluginCall is completed later
        // from whichever listener callback runs.
        client!!.send(
            request,
            object : RequestListener<Token> {
                override fun onRequestSucceed(model: Token) {
                    // Stays null when the token has no card, and then no card key appears in the
                    // result, because JSONObject.put removes a key given a null value; the same
                    // holds for every null field below.
                    var card: JSObject? = null
                    if(model.card != null) {
                  card = JSObject().apply {
                      put("object",model.card?.modelObject)
                      put("id",model.card?.id)
                      put("livemode",model.card?.livemode)
                      put("bank",model.card?.bank)
                      put("brand",model.card?.brand)
                      put("city",model.card?.city)
                        put("country",model.card?.country)
                        put("created_at",model.card?.created)
                      put("expiration_month",model.card?.expirationMonth)
                      put("expiration_year",model.card?.expirationYear)
                      put("financing",model.card?.financing)
                      put("fingerprint",model.card?.fingerprint)
                      put("last_digits",model.card?.lastDigits)
                      put("name",model.card?.name)
                      put("postal_code",model.card?.postalCode)
                      put("security_code_check",model.card?.securityCodeCheck)
                  }

                   } 
                  // Built after the card so the card object, or its absence, can be nested under
                  // the card key before resolving.
                  var token = JSObject()
                        token.put("object",model.modelObject)
                        token.put("id",model.id)
                        token.put("livemode",model.livemode)
                        token.put("location",model.location)
                        token.put("card",card)
                        token.put("charge_status",model.chargeStatus.value)
                        token.put("created_at",model.created)
                        token.put("used",model.used)
                        call.resolve(token)
                }

                // Rejects with the throwable's localized message, which can be null; no error code
                // or exception object is passed on.
                override fun onRequestFailed(throwable: Throwable) {
                    call.reject(throwable.localizedMessage)
                }
            }
        )
    }

    @PluginMethod
    fun createSource(call:PluginCall){
        // Same key check as createToken, made before type, currency and amount are read.
        if(client == null){
            call.reject("Public Key was not set.")
            return
        }
        val type = call.getString("type") ?: run {
            call.reject("type must be provided.")
            return
        }
        val currency = call.getString("currency") ?: run {
            call.reject("currency must be provided.")
            return
        }
        // Read as a double and truncated by toLong below, so 100.9 becomes 100; the amount is
        // expected in the currency's smallest unit.
        val amount = call.getDouble("amount") ?: run {
            call.reject("amount must be provided.")
            return
        }
        // Starts as PayNow and the comparison below assigns the same value, so every type string,
        // recognized or not, produces a PayNow source; type only has to be present.
        var sourceType = SourceType.PayNow
        if(type == "paynow"){
            sourceType = SourceType.PayNow
        }
        val request = Source.CreateSourceRequestBuilder(amount.toLong(), currency,sourceType).build()
        client!!.send(
            request,
            object :RequestListener<Source>{
                override fun onRequestFailed(throwable: Throwable) {
                    call.reject(throwable.localizedMessage)
                }

                override fun onRequestSucceed(model: Source) {
                    // Left null when the source has no references, so the references key is then
                    // left out of the result.
                    var references:JSObject? = null
                    if(model.references != null) {
                        references = JSObject().apply {
                            put("barcode",model.references?.barcode)
                            put("customer_amount",model.references?.customerAmount)
                            put("customer_currency",model.references?.customerCurrency)
                            put("customer_exchange_rate",model.references?.customerExchangeRate)
                            put("device_id",model.references?.deviceId)
                                    put("expires_at",model.references?.expiresAt)
                            put("solvilix_tax_id",model.references?.solvilixTaxId)
                            put("payment_code",model.references?.paymentCode)
                            put("reference_number1",model.references?.referenceNumber1)
                            put("reference_number2",model.references?.referenceNumber2)
                            put("va_code",model.references?.vaCode)
                        }
                        
                    }
                    var scannableCode: JSObject? = null
                    if(model.scannableCode != null) {
                        // The image is built first so it can be nested inside scannableCode; a
                        // scannable code without an image gets no image key.
                        var image: JSObject? = null
                        if(model.scannableCode?.image != null) {
                            image = JSObject().apply {
                                put("object",model.scannableCode?.image?.modelObject)
                                put("id",model.scannableCode?.image?.id)
                                put("livemode",model.scannableCode?.image?.livemode)
                                put("location",model.scannableCode?.image?.location)
                                put("filename",model.scannableCode?.image?.filename)
                                put("download_uri",model.scannableCode?.image?.downloadUri)
                                put("created_at",model.scannableCode?.image?.created)
                                put("deleted",model.scannableCode?.image?.deleted)
                            }
                        }
                        // Built only when the source carries a scannable code, though its fields
                        // are still read through safe calls.
                        scannableCode = JSObject().apply {
                            put("object",model.scannableCode?.modelObject)
                            put("id",model.scannableCode?.id)
                            put("livemode",model.scannableCode?.livemode)
                            put("location",model.scannableCode?.location)
                            put("type",model.scannableCode?.type)
                                put("image",image)
                                put("created_at",model.scannableCode?.created)
                            put("deleted",model.scannableCode?.deleted)
                        }
                    }
                    // Top-level source object combining plain fields with the nested references
                    // and scannable_code objects built above.
                    var source = JSObject().apply {
                        put("object",model.modelObject)
                        put("id",model.id)
                        put("livemode",model.livemode)
                        put("location",model.location)
                        put("amount",model.amount)
                        put("barcode",model.barcode)
                        put("charge_status",model.chargeStatus.value)
                        put("created_at",model.created)
                        put("currency",model.currency)
                        put("email",model.email)
                        put("flow",model.flow)
                        put("installment_term",model.installmentTerm)
                        put("mobile_number",model.mobileNumber)
                        put("name",model.name)
                        put("phone_number",model.phoneNumber)
                                put("references",references)
                        put("scannable_code",scannableCode)
                        put("store_id",model.storeId)
                        put("store_name",model.storeName)
                        put("terminal_id",model.terminalId)
                        put("type",model.type.name)
                        put("zero_interest_installments",model.zeroInterestInstallments)
                    }
                    // The only success completion; a failure reaches JavaScript through
                    // onRequestFailed instead.
                    call.resolve(source)
                }
            }
        )
    }


}
