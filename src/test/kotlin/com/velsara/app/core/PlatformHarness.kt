package com.velsara.app.core

import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.velsara.nativeapp.AppRule
import com.velsara.nativeapp.waitForText
import org.junit.rules.ExternalResource
import org.junit.rules.TestRule
import org.robolectric.Shadows.shadowOf

/** Runs [block] after the stand-in started and before MainActivity does (between the two rules). */
fun beforeLaunch(block: () -> Unit): TestRule = object : ExternalResource() {
    override fun before() = block()
}

/**
 * Does [action] with the compose clock stopped, then waits until [settled], letting the main looper
 * run the app's answers (see MainThreadTestDispatcher) but no frame; the next wait of the test runs them.
 */
fun AppRule.quietly(settled: () -> Boolean, action: () -> Unit = {}) {
    mainClock.autoAdvance = false
    try {
        action()
        val end = System.currentTimeMillis() + 15_000
        while (!settled()) {
            if (System.currentTimeMillis() > end) throw AssertionError("the app did not settle")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    } finally {
        mainClock.autoAdvance = true
    }
}

/**
 * Brings the clickable node showing [text] into view, then clicks it quietly (see [quietly]):
 * scrolling needs frames, so it happens first, with the clock running.
 */
fun AppRule.clickQuietly(text: String, settled: () -> Boolean) {
    waitForText(text)
    val node = onNode(hasText(text) and hasClickAction())
    runCatching { node.performScrollTo() }
    quietly(settled) { node.performClick() }
}

/** Waits for [condition] outside Compose, letting the main looper run what the app posted to it. */
fun waitFor(timeoutMillis: Long = 15_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met within $timeoutMillis ms")
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}
