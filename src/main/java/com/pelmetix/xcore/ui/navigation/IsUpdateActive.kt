/*
 * Treats every update state except Idle and Checking as an active update.
 */
package com.pelmetix.xcore.ui.navigation

import com.pelmetix.xcore.data.repository.AppUpdateState

internal suspend fun isUpdateActive(state: AppUpdateState): Boolean =
    state !is AppUpdateState.Idle && state !is AppUpdateState.Checking
