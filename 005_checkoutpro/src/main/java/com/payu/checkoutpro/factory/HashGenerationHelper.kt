/*
 * Builds the pipe-separated string that a hash is computed over and returns it in a map under
 * "hashString", together with the "hashName" it belongs to. getHashData sends "payment_source" to
 * the payment layout and every other name to the web service layout. Both layouts return an empty
 * map when the payment params have no additional params.
 */
package com.payu.checkoutpro.factory

import com.payu.base.models.PaymentParams
import java.util.HashMap

class HashGenerationHelper(private val paymentParams: PaymentParams) {

   fun getHashData(hashName:String):HashMap<String,Any>{
       return when(hashName){
           "payment_source" -> getPaymentHashData(hashName)
           else -> getWebServiceHashData(hashName)
       }
   }

    private fun getPaymentHashData(hashName: String):HashMap<String,Any>{
        val additionalParams = paymentParams.additionalParams ?: return hashMapOf()
        // An absent or non-string value becomes null here, and StringBuilder.append writes a null
        // String as the text "null".
        val email = additionalParams["email"] as? String
        val firstname = additionalParams["first_name"] as? String
        val udf1 = additionalParams["udf1"] as? String
        val udf2 = additionalParams["udf2"] as? String
        val udf3 = additionalParams["udf3"] as? String
        val udf4 = additionalParams["udf4"] as? String
        val udf5 = additionalParams["udf5"] as? String
        val stringBuilder = StringBuilder()

        stringBuilder.append(paymentParams.key)
        stringBuilder.append('|')
        stringBuilder.append(paymentParams.transactionId)
        stringBuilder.append('|')
        stringBuilder.append(paymentParams.amount)
        stringBuilder.append('|')
        stringBuilder.append(paymentParams.productInfo)
        stringBuilder.append('|')
        stringBuilder.append(firstname)
        stringBuilder.append('|')
        stringBuilder.append(email)
        stringBuilder.append('|')
        stringBuilder.append(udf1)
        stringBuilder.append('|')
        stringBuilder.append(udf2)
        stringBuilder.append('|')
        stringBuilder.append(udf3)
        stringBuilder.append('|')
        stringBuilder.append(udf4)
        stringBuilder.append('|')
        stringBuilder.append(udf5)
        // This is the separator after udf5, and five more follow it. The result is
        // key|txnid|amount|productinfo|firstname|email|udf1|...|udf5 with six trailing pipes, for
        // example "K|T|10|P|A|a@b|1|2|3|4|5||||||".
        stringBuilder.append('|')
        stringBuilder.append('|')
        stringBuilder.append('|')
        stringBuilder.append('|')
        stringBuilder.append('|')
        stringBuilder.append('|')

        return hashMapOf(
            "hashString" to stringBuilder.toString(),
            "hashName" to hashName
        )
    }

    private fun getWebServiceHashData(hashName: String):HashMap<String,Any>{
        paymentParams.additionalParams ?: return hashMapOf()
        val stringBuilder = StringBuilder()

        // The layout is key|command|var1| with a trailing pipe. For example, key K with hash name
        // "vas_for_mobile_sdk" gives "K|vas_for_mobile_sdk|default|".
        stringBuilder.append(paymentParams.key)
        stringBuilder.append('|')
        stringBuilder.append(hashName)
        stringBuilder.append('|')
        stringBuilder.append(getWebServiceVar1(hashName))
        stringBuilder.append('|')

        return hashMapOf(
            "hashString" to stringBuilder.toString(),
            "hashName" to hashName
        )

    }

    /**
     * Chooses var1 for each known command. An unknown name yields null, and the !! at the end then
     * throws a NullPointerException. The plain as String casts throw if the needed additional
     * param is missing or not a string.
     */
    private fun getWebServiceVar1(hashName: String): String {
        return when (hashName) {
            "get_eligible_payment_options" -> {
                paymentParams.additionalParams!!["get_eligible_payment_options"] as String
            }
            "payment_related_details_for_mobile_sdk" -> {
                val uc = paymentParams.additionalParams!!["user_credential"] as? String
                // A missing, non-string or empty user credential falls back to "default".
                if (uc == null || uc.isEmpty()) "default" else uc
            }
            "check_isDomestic" -> {
                paymentParams.additionalParams!!["card_bin"] as String
            }
            "validateVPA" -> {
                paymentParams.additionalParams!!["validateVPA"] as String
            }
            "vas_for_mobile_sdk" -> {
                "default"
            }
            else -> null
        }!!
    }
}
