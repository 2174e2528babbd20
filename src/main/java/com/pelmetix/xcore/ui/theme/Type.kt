/*
 * Material 3 default typography, with no overrides.
 */
package com.pelmetix.xcore.ui.theme

import androidx.compose.material3.Typography

val XCoreTypography = Typography()
