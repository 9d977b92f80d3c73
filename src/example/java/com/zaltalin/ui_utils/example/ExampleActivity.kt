/*
 * Shows one Compose screen that puts several library helpers on view and behind two clickable
 * texts, for use by hand or by ExampleRun. onCreate registers IntentUtils in Koin and decodes the
 * bundled image before setting content. The content sits inside ProvideActivityScope and a dark
 * LocalThemeMode, so helpers reading those locals see this activity and the dark theme.
 */
package com.zaltalin.ui_utils.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.zaltalin.core.events.enums.ThemeMode
import com.zaltalin.ui_utils.chrome.rememberChromeTabs
import com.zaltalin.ui_utils.color.lightDarkTint
import com.zaltalin.ui_utils.composition_locals.LocalThemeMode
import com.zaltalin.ui_utils.image.decodeBase64ToImageBitmap
import com.zaltalin.ui_utils.modifiers.grayScale
import com.zaltalin.ui_utils.providers.ProvideActivityScope
import com.zaltalin.ui_utils.resources.toActualString
import com.zaltalin.ui_utils.screen.ScreenSizeValue
import com.zaltalin.ui_utils.screen.rememberScreenController
import com.zaltalin.utils.intents.IntentUtils
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource
import org.koin.core.context.startKoin
import org.koin.dsl.module

/** A 12 px orange diamond, as an app might get it from a server. */
const val DIAMOND_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAwAAAAMCAYAAABWdVznAAAAOklEQVR42mNgwAI+9Gj8B2EGYgBMMVGa0BXj1YRLMVZNhBSjaCJWMVwTyRpIdhJZniYrWMmKOGKSBgB2nN19RuQHBgAAAABJRU5ErkJggg=="

/** The string "title" of example.cvr, as the resources plugin would generate it. */
@OptIn(InternalResourceApi::class)
val Title = StringResource("string:title", "title", setOf(ResourceItem(emptySet(), "example.cvr", 0, 37)))

class ExampleActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The tabs helper's fallback takes IntentUtils from Koin, so IntentUtils must be
        // registered before Open site is clicked.
        startKoin { modules(module { single { IntentUtils(applicationContext) } }) }
        // A failed decode returns null, and the !! makes it throw here rather than reach the
        // layout.
        val image = decodeBase64ToImageBitmap(DIAMOND_PNG)!!
        val text = TextStyle(color = Color.White)
        setContent {
            ProvideActivityScope(this) {
                // DARK makes lightDarkTint give a white tint, which is visible on the dark gray
                // background.
                CompositionLocalProvider(LocalThemeMode provides ThemeMode.DARK) {
                    val screenController = rememberScreenController()
                    val chromeTabs = rememberChromeTabs()
                    // Modifier order sets the layout: the outer padding is a gap around the
                    // button, the blue fills the rest, and the inner padding insets the text
                    // within it.
                    val button = Modifier.padding(8.dp).background(Color(0xFF1565C0)).padding(8.dp)
                    Column(Modifier.fillMaxSize().background(Color.DarkGray).padding(16.dp)) {
                        BasicText(Title.toActualString(), style = text)
                        BasicText("Screen: ${ScreenSizeValue.width} x ${ScreenSizeValue.height}", style = text)
                        Row {
                            // The same bitmap is shown twice: first recoloured whole by the theme
                            // tint, then without colour through grayScale.
                            Image(image, "tinted", Modifier.size(48.dp), colorFilter = ColorFilter.lightDarkTint())
                            Image(image, "gray", Modifier.size(48.dp).grayScale())
                        }
                        // This sets the window's brightness override, and the controller clamps
                        // any value above 1.
                        BasicText("Dim screen", button.clickable { screenController.setBrightness(0.25f) }, text)
                        // Tries the tabs helper first and, if that cannot start an activity, hands
                        // the URL to IntentUtils from Koin.
                        BasicText("Open site", button.clickable { chromeTabs.openElseDirect("https://example.com") }, text)
                    }
                }
            }
        }
    }
}
