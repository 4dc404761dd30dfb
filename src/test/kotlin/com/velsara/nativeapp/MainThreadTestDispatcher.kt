@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package com.velsara.nativeapp

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.Runnable
import kotlinx.coroutines.test.TestCoroutineScheduler
import kotlinx.coroutines.test.TestDispatcher
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext

/**
 * The app's effects under test, resumed on the main thread as on a device: compose's test rule would
 * otherwise run them unconfined, on the worker that finished their network or file work, where a
 * frame, a dialog or a state write racing the main thread's composition went wrong now and then.
 * Delays keep the test clock (the compose rule drives [scheduler]).
 */
class MainThreadTestDispatcher : TestDispatcher() {
    override val scheduler = TestCoroutineScheduler()
    private val main = Handler(Looper.getMainLooper())

    override fun isDispatchNeeded(context: CoroutineContext) = Looper.myLooper() != Looper.getMainLooper()

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        // The test itself runs on the main thread, and may wait there (runTest) for what it dispatched.
        if (Looper.myLooper() == Looper.getMainLooper()) return block.run()
        // From a worker: on the main thread at its looper's next turn or the compose clock's next frame,
        // whichever comes first (a test waiting on the stand-in's data turns only the clock). What it
        // writes is announced by StandInRule's announcer.
        val ran = AtomicBoolean()
        val once = Runnable { if (ran.compareAndSet(false, true)) block.run() }
        main.post(once)
        scheduler.registerEvent(this, 0, once, context) { false }
    }
}
