/*
 * Supplies UPI lookup lists. buildWalletList merges caller-given wallet names with five lowercase
 * defaults. getBankNames and getUpiHandles build a fresh ArrayList of app names or '@' handle
 * suffixes on each call, so a caller's changes to one list never reach another caller.
 */
package com.payu.checkoutpro.utils

object UpiBankUtils {
    // Builds the UPI app list from a '|'-separated string plus the default apps, without duplicates and in reverse order
    fun buildWalletList(walletList: String): List<String> {
        // Entries are trimmed but not lowercased; an empty input gives only the defaults, while
        // empty parts such as the middle of "a||b" stay in the list as empty strings.
        val upiCollectWallets =
                if (walletList.isNotEmpty()) walletList.split('|').map { it.trim() }
                        .toMutableList() else mutableListOf()
        // Defaults are lowercase, so an input entry like "gpay" merges with a default, but "GPay"
        // stays as a separate entry.
        upiCollectWallets.add("GPay".lowercase())
        upiCollectWallets.add("Paytm".lowercase())
        upiCollectWallets.add("PhonePe".lowercase())
        upiCollectWallets.add("Amazon".lowercase())
        upiCollectWallets.add("CRED".lowercase())
        // distinct keeps first occurrences before reversing; for example, "paytm|X" yields [cred,
        // amazon, phonepe, gpay, X, paytm].
        val distinctReversedList: List<String> =
                upiCollectWallets.distinct().reversed().toMutableList()
        return distinctReversedList
    }

    fun getBankNames(): ArrayList<String> {
        // Several names keep a leading space, such as " BHIM Canara", and are returned untrimmed,
        // so exact comparisons must include that space.
        val bankNameList =
                arrayListOf(
                        "Paytm", "Bhim", "Phonepe", "Gpay", "Amazonpay", "BHIM BOI", " BHIM Canara",
                        " BHIM AxisPay", " Dak Pay", " Mobikwik", "Slice", "DBS", "BHIM Indus Pay",
                        "ICICI iMobile", "BHIM DLB", "Payzapp", "Groww"
                )
        return bankNameList
    }

    fun getUpiHandles(): ArrayList<String> {
        // Entries are returned as written: " @cnrb" and " @axisbank" keep a leading space, and
        // "@sib" appears twice.
        val upiHandlerList =
                arrayListOf(
                        "@upi",
                        "@ybl",
                        "@ibl",
                        "@axl",
                        "@okhdfcbank",
                        "@okicici",
                        "@apl",
                        "@okaxis",
                        "@boi",
                        " @cnrb",
                        " @axisbank",
                        "@postbank",
                        "@ikwik",
                        "@sliceaxis",
                        "@dbs",
                        "@indus",
                        "@icici",
                        "@dlb",
                        "@pz",
                        "@yesg",
                        "@yapl",
                        "@oksbi",
                        "@equitas",
                        "@niyoicici",
                        "@naviaxis",
                        "@waicici",
                        "@centralbank",
                        "@pingpay",
                        "@iob",
                        "@yespay",
                        "@kotak",
                        "@kotak811",
                        "@shriramhdfcbank",
                        "@axisb",
                        "@abcdicici",
                        "@sbipa",
                        "@payu",
                        "@timecosmos",
                        "@sib",
                        "@ptaxis",
                        "@ptyes",
                        "@ptsbi",
                        "@freoicici",
                        "@pthdfc",
                        "@mboi",
                        "@superyes",
                        "@seyes",
                        "@fkaxis",
                        "@yesfam",
                        "@jkb",
                        "@hsbc",
                        "@slicepay",
                        "@yespop",
                        "@oneyes",
                        "@bpunity",
                        "@kphdfc",
                        "@gwaxis",
                        "@mvhdfc",
                        "@paulpay",
                        "@yestp",
                        "@sib"
                )
        return upiHandlerList
    }
}
