/*
 * Robolectric tests for the library's Compose and Android helpers, run with native graphics so
 * drawn pixels can be read back. Most tests go through compose, which returns only after the first
 * composition has run, and carry values out of the composition through captured vars. Tests that
 * need IntentUtils start Koin and stop it in finally, because Koin's context is process-wide.
 * HelpersActivity hands its helpers to the test through the companion object.
 */
package com.zaltalin.ui_utils

import android.content.ContextWrapper
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Bundle
import android.os.Looper
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.compose.setContent
import androidx.compose.foundation.LocalOverscrollFactory
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.zaltalin.core.events.enums.ThemeMode
import com.zaltalin.ui_utils.chrome.ChromeTabs
import com.zaltalin.ui_utils.chrome.rememberChromeTabs
import com.zaltalin.ui_utils.color.lightDarkTint
import com.zaltalin.ui_utils.composition_locals.LocalThemeMode
import com.zaltalin.ui_utils.files.rememberStarterFileManager
import com.zaltalin.ui_utils.image.decodeBase64ToImageBitmap
import com.zaltalin.ui_utils.keyboard.KeyboardInfo
import com.zaltalin.ui_utils.keyboard.KeyboardState
import com.zaltalin.ui_utils.keyboard.isKeyboardVisible
import com.zaltalin.ui_utils.keyboard.rememberKeyboardInfo
import com.zaltalin.ui_utils.modifiers.grayScale
import com.zaltalin.ui_utils.providers.ProvideActivityScope
import com.zaltalin.ui_utils.providers.provideNullAndroidOverscrollConfiguration
import com.zaltalin.ui_utils.resources.ifThen
import com.zaltalin.ui_utils.resources.toActualString
import com.zaltalin.ui_utils.screen.ScreenController
import com.zaltalin.ui_utils.screen.ScreenSize
import com.zaltalin.ui_utils.screen.ScreenSizeValue
import com.zaltalin.ui_utils.screen.getScreenSize
import com.zaltalin.ui_utils.screen.rememberScreenController
import com.zaltalin.ui_utils.state_flows.getMutableStateFlow2
import com.zaltalin.utils.files.StarterFileManager
import com.zaltalin.utils.intents.IntentUtils
import java.io.ByteArrayOutputStream
import kotlinx.serialization.Serializable
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UiUtilsTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * setup() resumes the activity before the content is set, and the idle runs the first
     * composition, so captured values are ready when this returns.
     */
    private fun compose(content: @Composable () -> Unit): ComponentActivity {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent(content = content)
        idle()
        return activity
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The ContextWrapper records intents instead of starting them, which marks when the
     * IntentUtils fallback is used. Normally open starts a VIEW intent for the URL on the activity
     * and returns true. After checkActivities(true), an intent that no activity resolves throws,
     * so open returns false and passes nothing on, while openElseDirect falls back to IntentUtils
     * and returns true.
     */
    @Test
    fun chromeTabsOpenOrFallBackToIntentUtils() {
        val url = "https://example.com/page"
        var direct: Intent? = null
        val context = object : ContextWrapper(app) {
            override fun startActivity(intent: Intent) {
                direct = intent
            }
        }
        startKoin { modules(module { single { IntentUtils(context) } }) }
        try {
            lateinit var tabs: ChromeTabs
            val activity = compose { tabs = rememberChromeTabs() }
            assertTrue(tabs.open(url))
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, started.action)
            assertEquals(url, started.dataString)

            shadowOf(app).checkActivities(true)
            assertFalse(tabs.open(url))
            assertNull(direct)
            assertTrue(tabs.openElseDirect(url))
            assertEquals(url, direct!!.dataString)
        } finally {
            stopKoin()
        }
    }

    /**
     * Each tint call composes a new activity, so the +night qualifier applies to the calls after
     * it. Without night mode, LIGHT and SYSTEM give black and DARK gives white; with night mode,
     * SYSTEM turns white while LIGHT stays black.
     */
    @Test
    fun lightDarkTintFollowsThemeModeAndNightMode() {
        fun tint(mode: ThemeMode): ColorFilter {
            lateinit var filter: ColorFilter
            compose { CompositionLocalProvider(LocalThemeMode provides mode) { filter = ColorFilter.lightDarkTint() } }
            return filter
        }
        assertEquals(ColorFilter.tint(Color.Black), tint(ThemeMode.LIGHT))
        assertEquals(ColorFilter.tint(Color.White), tint(ThemeMode.DARK))
        assertEquals(ColorFilter.tint(Color.Black), tint(ThemeMode.SYSTEM))
        RuntimeEnvironment.setQualifiers("+night")
        assertEquals(ColorFilter.tint(Color.White), tint(ThemeMode.SYSTEM))
        assertEquals(ColorFilter.tint(Color.Black), tint(ThemeMode.LIGHT))
    }

    @Test
    fun starterFileManagerIsTheCurrentActivitys() {
        lateinit var manager: StarterFileManager
        val activity = compose { manager = rememberStarterFileManager() }
        assertSame(activity, manager.activity)
        assertSame(activity, manager.context)
    }

    /**
     * A real 3 by 2 PNG round-trips through Base64 and keeps its size. The null cases are text
     * that is not Base64 and Base64 whose bytes are not an image.
     */
    @Test
    fun decodesBase64PngElseNull() {
        val png = ByteArrayOutputStream()
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png)
        val image = decodeBase64ToImageBitmap(Base64.encodeToString(png.toByteArray(), Base64.DEFAULT))!!
        assertEquals(3 to 2, image.width to image.height)
        assertNull(decodeBase64ToImageBitmap("not base64!"))
        assertNull(decodeBase64ToImageBitmap(Base64.encodeToString("plain text".toByteArray(), Base64.DEFAULT)))
    }

    /**
     * The view is 1000 px tall and the bottom of its visible frame is moved; a global layout makes
     * KeyboardInfo, which listens from construction, recompute. Bottom 600 hides 400 px, so the
     * state is visible with a height of 400 / density dp. The same layout again keeps the
     * identical state object. Bottom 900 hides 100 px: the height is still reported but the state
     * is not visible, so here the threshold lies between 100 and 400 px.
     */
    @Test
    fun keyboardInfoMeasuresWhatTheVisibleFrameLeavesOut() {
        var visibleBottom = 1000
        val view = object : View(app) {
            override fun getWindowVisibleDisplayFrame(outRect: Rect) = outRect.set(0, 0, 500, visibleBottom)
        }
        view.layout(0, 0, 500, 1000)
        val info = KeyboardInfo(view)
        val density = app.resources.displayMetrics.density

        visibleBottom = 600
        view.viewTreeObserver.dispatchOnGlobalLayout()
        val shown = info.keyboardState.value
        assertEquals(KeyboardState(isVisible = true, height = 400 / density), shown)
        view.viewTreeObserver.dispatchOnGlobalLayout()
        assertSame(shown, info.keyboardState.value)

        visibleBottom = 900
        view.viewTreeObserver.dispatchOnGlobalLayout()
        assertEquals(KeyboardState(isVisible = false, height = 100 / density), info.keyboardState.value)
    }

    @Test
    fun rememberedKeyboardInfoFollowsLocalViewAndDropsTheOld() {
        val views = List(2) {
            object : View(app) {
                override fun getWindowVisibleDisplayFrame(outRect: Rect) = outRect.set(0, 0, 500, 600)
            }.apply { layout(0, 0, 500, 1000) }
        }
        var view by mutableStateOf(views[0])
        lateinit var info: KeyboardInfo
        compose { CompositionLocalProvider(LocalView provides view) { info = rememberKeyboardInfo() } }
        val first = info
        // Both views' frames hide 400 px. LocalView comes from snapshot state, so swapping the
        // view and idling gives rememberKeyboardInfo a new view. After layouts on both views, only
        // the new info reports the keyboard, so the first no longer reacts to its old view.
        view = views[1]
        idle()
        views.forEach { it.viewTreeObserver.dispatchOnGlobalLayout() }
        assertFalse(first.isVisible)
        assertTrue(info.isVisible)
    }

    @Test
    fun keyboardIsVisibleWithAnImeInset() {
        var visible: Boolean? = null
        val activity = compose { visible = isKeyboardVisible() }
        assertEquals(false, visible)
        // An IME inset of 300 px dispatched to the ComposeView, plus an idle to recompose, turns
        // the result from false to true.
        val insets = WindowInsetsCompat.Builder().setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, 300)).build()
        activity.requireViewById<ViewGroup>(android.R.id.content).getChildAt(0).dispatchApplyWindowInsets(insets.toWindowInsets())
        idle()
        assertEquals(true, visible)
    }

    @Test
    fun grayScaleDrawsOnlyItsContentWithoutColour() {
        val activity = compose {
            Row {
                Box(Modifier.size(20.dp).grayScale().background(Color.Red))
                Box(Modifier.size(20.dp).background(Color.Red))
            }
        }
        val view = activity.requireViewById<View>(android.R.id.content)
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Samples the centre of each 20 dp box: with density 1, side is 20 and the points are (10,
        // 10) and (30, 10). grayScale comes before the background, so it wraps that drawing. Equal
        // channels with red in 1..254 mean gray, and the second box staying pure red shows nothing
        // spills over.
        val side = (20 * app.resources.displayMetrics.density).toInt()
        val gray = bitmap.getPixel(side / 2, side / 2)
        assertTrue(android.graphics.Color.red(gray) in 1..254)
        assertEquals(android.graphics.Color.red(gray), android.graphics.Color.green(gray))
        assertEquals(android.graphics.Color.red(gray), android.graphics.Color.blue(gray))
        assertEquals(android.graphics.Color.RED, bitmap.getPixel(side + side / 2, side / 2))
    }

    @Test
    fun activityScopeProvidesTheActivity() {
        // other is not the host activity, so finding it in all three locals shows that
        // ProvideActivityScope supplies them.
        val other = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val seen = mutableListOf<Any?>()
        compose {
            ProvideActivityScope(other) {
                seen.addAll(listOf(LocalActivity.current, LocalContext.current, LocalActivityResultRegistryOwner.current))
            }
        }
        assertEquals(listOf(other, other, other), seen)
    }

    @Test
    fun overscrollFactoryIsNullUnderTheProvidedValues() {
        var outside: Any? = null
        // inside starts as Unit, so assertNull proves the inner block ran and read null.
        var inside: Any? = Unit
        compose {
            outside = LocalOverscrollFactory.current
            CompositionLocalProvider(*provideNullAndroidOverscrollConfiguration()) { inside = LocalOverscrollFactory.current }
        }
        assertNotNull(outside)
        assertNull(inside)
    }

    @OptIn(InternalResourceApi::class)
    private fun string(key: String): StringResource {
        val text = javaClass.classLoader!!.getResource("strings.cvr")!!.readText()
        val start = text.indexOf("string|$key|")
        val item = ResourceItem(emptySet(), "strings.cvr", start.toLong(), (text.indexOf('\n', start) - start).toLong())
        return StringResource("string:$key", key, setOf(item))
    }

    @Test
    fun stringResourcesResolve() {
        val hello = string("hello")
        val greet = string("greet")
        val seen = mutableListOf<String>()
        compose {
            seen += hello.toActualString()
            seen += greet.toActualString(arrayOf("Ann"))
            seen += hello.ifThen(true) { greet }
            seen += hello.ifThen(false) { greet }
        }
        assertEquals(listOf("Hello", "Hi Ann", "Hi %1\$s", "Hello"), seen.takeLast(4))
    }

    @Test
    fun screenSizeIsTheConfigurations() {
        val sizes = mutableListOf<ScreenSize>()
        val activity = compose { sizes += listOf(getScreenSize(), ScreenSizeValue) }
        val configuration: Configuration = activity.resources.configuration
        // Both sources must match the configuration's screenWidthDp and screenHeightDp.
        val expected = ScreenSize(configuration.screenWidthDp.dp, configuration.screenHeightDp.dp)
        assertEquals(listOf(expected, expected), sizes.takeLast(2))
    }

    @Test
    fun screenControllerSetsClampsAndResetsBrightness() {
        lateinit var controller: ScreenController
        val activity = compose { controller = rememberScreenController() }
        controller.setBrightness(0.4f)
        assertEquals(0.4f, activity.window.attributes.screenBrightness)
        controller.setBrightness(7f)
        assertEquals(1f, controller.getBrightness())
        controller.resetBrightness()
        assertTrue(controller.getBrightness() < 0)
    }

    /**
     * Writes each remembered helper to the companion on every composition, so after a recreate the
     * fields hold the new instance's helpers. The startActivity override records which activity
     * was asked to start something, without launching it.
     */
    class HelpersActivity : ComponentActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContent {
                controller = rememberScreenController()
                manager = rememberStarterFileManager()
                tabs = rememberChromeTabs()
            }
        }

        override fun startActivity(intent: Intent, options: Bundle?) {
            starter = this
        }
    }

    @Test
    fun retainedHelpersFollowTheRecreatedActivity() {
        startKoin { modules(module { single { IntentUtils(app) } }) }
        try {
            val activityController = Robolectric.buildActivity(HelpersActivity::class.java).setup()
            // The idle runs the recreated activity's first composition; each check then shows a
            // helper acting on that new instance.
            activityController.recreate()
            idle()
            val activity = activityController.get()
            controller!!.setBrightness(0.3f)
            assertEquals(0.3f, activity.window.attributes.screenBrightness)
            assertSame(activity, manager!!.activity)
            tabs!!.open("https://example.com")
            assertSame(activity, starter)
        } finally {
            stopKoin()
        }
    }

    @Serializable
    data class Form(val name: String = "", val draft: String = "")

    class FormViewModel(handle: SavedStateHandle, key: String?, transient: Set<String>) : ViewModel() {
        /**
         * With a null key the state is saved under the class's simple name, an underscore and the
         * property name, as in the test's FormViewModel_form. Properties named in transient are
         * left out of the JSON and take the default's values.
         */
        val form by handle.getMutableStateFlow2<Form, Unit>(this, key, Form(draft = "default"), transient)
    }

    @Test
    fun savedStateFlowRestoresAndWritesBackJson() {
        val handle = SavedStateHandle(mapOf("FormViewModel_form" to """{"name":"Ann","draft":"old"}"""))
        val viewModel = FormViewModel(handle, null, setOf("draft"))
        // The saved name is kept but draft comes from the default. After an idle, the written JSON
        // omits draft, and unreadable text falls back to the whole default.
        assertEquals(Form("Ann", "default"), viewModel.form.value)
        viewModel.form.value = Form("Bob", "typed")
        idle()
        assertEquals("""{"name":"Bob"}""", handle["FormViewModel_form"])

        val unreadable = SavedStateHandle(mapOf("form" to "{not json"))
        assertEquals(Form(draft = "default"), FormViewModel(unreadable, "form", emptySet()).form.value)
    }

    /**
     * These are static so that values set inside HelpersActivity, which Robolectric creates, reach
     * the test.
     */
    companion object {
        var controller: ScreenController? = null
        var manager: StarterFileManager? = null
        var tabs: ChromeTabs? = null
        var starter: Any? = null
    }
}
