package com.payu.checkoutpro.example

import androidx.fragment.app.FragmentActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** Runs the merchant example under Robolectric and prints each result. */
@RunWith(RobolectricTestRunner::class)
class RunExample {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val example = MerchantExample(activity) { println("[example] $it") }
        example.openFromParams()
        example.fetchOptionsAndPayByCard()
        // The gateway answers on worker threads; their results are delivered on the main looper.
        repeat(50) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        example.openFromMap()
    }
}
