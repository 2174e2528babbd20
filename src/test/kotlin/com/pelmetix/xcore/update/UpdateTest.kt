/*
 * Covers the in-app update flow and the background update check. In the dialog test,
 * AppUpdateViewModel checks on launch, UpdateDialogHost shows version 1.15, and the APK is
 * downloaded from the backend stub and handed to the installer. The worker tests run
 * UpdateCheckWorker through WorkManager and count the notifications it posts. Stubs start once per
 * class, and Koin stops after each test.
 */
package com.pelmetix.xcore.update

import com.pelmetix.xcore.football.waitForTextPart
import com.pelmetix.xcore.football.waitLooping
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.pelmetix.xcore.data.repository.AppUpdateChecker
import com.pelmetix.xcore.data.repository.AppUpdateState
import com.pelmetix.xcore.stubs.Stubs
import com.pelmetix.xcore.ui.theme.LocalIsTv
import com.pelmetix.xcore.ui.theme.XCoreTheme
import com.pelmetix.xcore.ui.update.AppUpdateViewModel
import com.pelmetix.xcore.ui.update.UpdateDialogHost
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import java.io.File
import android.Manifest
import android.app.NotificationManager
import android.content.Context
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.pelmetix.xcore.util.UpdateCheckWorker
import com.pelmetix.xcore.data.local.UpdateCheckPreferences
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    @get:Rule val rule = createComposeRule()

    companion object {
        @BeforeClass @JvmStatic fun stubs() { Stubs.start() }
    }

    @After fun tearDown() = stopKoin()

    @Test fun newerVersionShowsDialogAndDownloadsTheApk() {
        rule.setContent {
            val viewModel: AppUpdateViewModel = koinViewModel()
            // A LaunchedEffect keyed on Unit starts the check once, when the content first
            // composes.
            LaunchedEffect(Unit) { viewModel.checkOnLaunch() }
            XCoreTheme { CompositionLocalProvider(LocalIsTv provides false) { UpdateDialogHost(viewModel) } }
        }
        rule.waitForTextPart("1.15")
        rule.onNodeWithText("Correções e melhorias de desempenho.").assertExists()
        val app = RuntimeEnvironment.getApplication()
        // The install permission is granted before the tap, because the test expects the flow to
        // end in a started installer activity.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        rule.onNodeWithText("ATUALIZAR AGORA").performClick()
        val checker = GlobalContext.get().get<AppUpdateChecker>()
        // Waits for ReadyToInstall, then compares the downloaded file byte for byte with the APK
        // the stub serves from stubs/data/files.
        rule.waitLooping { checker.state.value is AppUpdateState.ReadyToInstall }
        val apk = (checker.state.value as AppUpdateState.ReadyToInstall).apkFile
        assertArrayEquals(File("stubs/data/files/xcore-v1.15.apk").readBytes(), apk.readBytes())
        // The downloaded file goes to the system installer through the app's FileProvider.
        var install: android.content.Intent? = null
        rule.waitLooping {
            // nextStartedActivity is polled until an intent appears, since the install activity
            // may start some time after the download has finished.
            install = shadowOf(app).nextStartedActivity
            install != null
        }
        assertEquals("application/vnd.android.package-archive", install!!.type)
        assertEquals("com.pelmetix.xcore.fileprovider", install!!.data!!.authority)
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Enqueues one UpdateCheckWorker and checks its state up to 200 times, idling the main looper
     * 100 ms and sleeping 100 ms per round while it is unfinished, about 20 seconds at most. The
     * work must end SUCCEEDED.
     */
    private fun runWorker() {
        val request = OneTimeWorkRequestBuilder<UpdateCheckWorker>().build()
        val work = WorkManager.getInstance(app).apply { enqueue(request) }
        repeat(200) {
            if (work.getWorkInfoById(request.id).get()?.state?.isFinished != true) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); Thread.sleep(100) }
        }
        assertEquals(WorkInfo.State.SUCCEEDED, work.getWorkInfoById(request.id).get()?.state)
    }

    @Test fun workerNotifiesANewVersionOnce() {
        // Notifications are allowed first, so a count of zero can only come from the worker
        // choosing not to notify.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notifications = shadowOf(manager)
        runWorker()
        assertEquals(1, notifications.allNotifications.size)
        // cancelAll empties the list, so the second count of zero shows the second run posted
        // nothing for the same version.
        manager.cancelAll()
        runWorker()
        assertEquals(0, notifications.allNotifications.size)
    }

    @Test fun workerOnABuildAlreadyAtThePublishedVersionNotifiesNothing() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The last-notified code is reset to 0, so only the installed version code, and not an
        // earlier notification, can stop one being posted.
        runBlocking { GlobalContext.get().get<UpdateCheckPreferences>().setLastNotifiedVersionCode(0) }
        // The app was updated to the published version 16.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).longVersionCode = 16
        runWorker()
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertEquals(0, shadowOf(manager).allNotifications.size)
    }
}
