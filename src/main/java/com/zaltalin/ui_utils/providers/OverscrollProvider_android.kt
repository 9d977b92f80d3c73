/*
 * Returns one provided value that sets the overscroll factory to null, disabling overscroll
 * effects for the content it is given.
 */
package com.zaltalin.ui_utils.providers

import androidx.compose.foundation.LocalOverscrollFactory
import androidx.compose.runtime.ProvidedValue

actual fun provideNullAndroidOverscrollConfiguration(): Array<ProvidedValue<*>> {
    return arrayOf(LocalOverscrollFactory provides null)
}
