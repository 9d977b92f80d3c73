/*
 * Platform-specific values that, provided together, make LocalOverscrollFactory null.
 */
package com.zaltalin.ui_utils.providers

import androidx.compose.runtime.ProvidedValue

expect fun provideNullAndroidOverscrollConfiguration(): Array<ProvidedValue<*>>
