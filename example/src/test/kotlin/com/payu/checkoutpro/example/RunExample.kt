package com.payu.checkoutpro.example

import androidx.fragment.app.FragmentActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Runs the merchant example under Robolectric and prints each result. */
@RunWith(RobolectricTestRunner::class)
class RunExample {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val example = MerchantExample(activity) { println("[example] $it") }
        example.openFromParams()
        example.openFromMap()
    }
}
