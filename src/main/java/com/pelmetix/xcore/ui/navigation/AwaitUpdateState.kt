/*
 * Suspends until the update view model's state flow emits a state passing isUpdateActive, and
 * returns it.
 */
package com.pelmetix.xcore.ui.navigation

import com.pelmetix.xcore.data.repository.AppUpdateState
import com.pelmetix.xcore.ui.update.AppUpdateViewModel
import kotlinx.coroutines.flow.first

internal suspend fun awaitUpdateState(updateViewModel: AppUpdateViewModel): AppUpdateState =
    updateViewModel.state.first { state -> isUpdateActive(state) }
