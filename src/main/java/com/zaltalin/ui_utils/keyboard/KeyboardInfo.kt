/*
 * Tracks the soft keyboard's visibility and height for a view by measuring on every global layout
 * pass and publishing changes through a StateFlow. The listener is registered on construction and
 * removed only when the composition forgets or abandons the remembered instance.
 */
package com.zaltalin.ui_utils.keyboard

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.compose.runtime.Composable
import androidx.compose.runtime.RememberObserver

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

@Composable
expect fun rememberKeyboardInfo(): KeyboardInfo

class KeyboardInfo(private val view: View) : RememberObserver {
    private val _keyboardState = MutableStateFlow(KeyboardState(isVisible = false, height = 0f))
    val keyboardState: StateFlow<KeyboardState> = _keyboardState
    val height: Float
        get() = _keyboardState.value.height
    val isVisible: Boolean
        get() = _keyboardState.value.isVisible


    private val listener = ViewTreeObserver.OnGlobalLayoutListener {
        val rect = Rect()
        view.getWindowVisibleDisplayFrame(rect)
        val screenHeight = view.rootView.height
        // This is the pixel height hidden below the visible frame. For example, a root of 2400
        // with a frame bottom of 1500 gives 900, which at density 2.75 is about 327 dp.
        val keyboardHeight = screenHeight - rect.bottom
        val keyboardHeightDp = keyboardHeight / view.resources.displayMetrics.density

        // Consider keyboard visible if height is > 15% of screen
        val isVisible = keyboardHeight > screenHeight * 0.15

        // The flow is written only when height or visibility changes, so layout passes that change
        // nothing do not replace the state.
        if (_keyboardState.value.height != keyboardHeightDp || _keyboardState.value.isVisible != isVisible) {
            _keyboardState.value = KeyboardState(isVisible, keyboardHeightDp)
        }
    }

    init {
        view.viewTreeObserver.addOnGlobalLayoutListener(listener)
    }

    // Remembered by rememberKeyboardInfo: the listener goes when the composition forgets it.
    override fun onRemembered() {}
    override fun onForgotten() = view.viewTreeObserver.removeOnGlobalLayoutListener(listener)
    override fun onAbandoned() = onForgotten()
}
