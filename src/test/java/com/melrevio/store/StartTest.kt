package com.melrevio.store

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherWithoutSessionShowsLogin() {
        val main = AppHost.launch()
        assertTrue(main is MainActivity && main.isFinishing)
        assertTrue(AppHost.next() is LoginActivity)
    }
}
