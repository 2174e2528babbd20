/*
 * Checks that cancelling a refresh while a step is running never leaves an error state. It covers
 * two cases: runRefreshSteps running in a coroutine of its own, and RefreshViewModel being
 * dismissed. The one step moves to Dispatchers.IO and waits for cancellation, so the cancellation
 * always arrives mid-step.
 */
package com.pelmetix.xcore.refresh

import android.os.Looper
import com.pelmetix.xcore.ui.refresh.RefreshStatus
import com.pelmetix.xcore.ui.refresh.RefreshStep
import com.pelmetix.xcore.ui.refresh.RefreshUiState
import com.pelmetix.xcore.ui.refresh.RefreshViewModel
import com.pelmetix.xcore.ui.refresh.runRefreshSteps
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RefreshTest {
    @After fun tearDown() = stopKoin()

    /** A step that works off the main thread, as the repositories do, until it is cancelled. */
    private val endless = listOf(RefreshStep("Atualizando canais...") { withContext(Dispatchers.IO) { awaitCancellation() } })

    @Test fun cancellingARefreshShowsNoError() = runBlocking {
        // The steps' own coroutine is cancelled while a step runs.
        val states = mutableListOf<RefreshUiState>()
        val refresh = launch { runRefreshSteps(endless) { states += it } }
        // yield lets the launched coroutine run and report at least one state first. Cancelling
        // before that would leave states empty and fail the check below.
        yield()
        refresh.cancelAndJoin()
        assertTrue(states.isNotEmpty() && states.none { it.status is RefreshStatus.Error })

        // The view model's flow is dismissed while a step runs.
        val viewModel = RefreshViewModel()
        viewModel.start(endless)
        // Read straight after start with no waiting, so start must set Running before it returns.
        assertEquals(RefreshStatus.Running, viewModel.state.value.status)
        viewModel.dismiss()
        // The sleep gives the cancelled IO work time to end, and idling the main looper then runs
        // what was queued there, so the status read next is the settled one.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(RefreshStatus.Idle, viewModel.state.value.status)
    }
}
