/*
 * Drives the example screen under Robolectric: it resumes the activity, lists what the merged
 * semantics tree shows, clicks both text buttons through their click actions and draws the content
 * view into a PNG. Each state change is followed by idling the main looper, so composition and
 * click effects have run before anything is read.
 */
package com.zaltalin.ui_utils.example

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Runs ExampleActivity under Robolectric, the Android host here: prints what it shows, clicks its two
 * buttons and writes target/example.png. Not a test: it asserts nothing, and Surefire's default run skips it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExampleRun {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val content = activity.requireViewById<ViewGroup>(android.R.id.content)
        // The content's first child is the ComposeView, and its first child is the compose root;
        // the merged tree puts a clickable text's label and its action on one node.
        val nodes = (content.getChildAt(0) as ViewGroup).getChildAt(0).let { it as RootForTest }
            .semanticsOwner.getAllSemanticsNodes(true)
        nodes.forEach { node ->
            val shown = node.config.getOrNull(SemanticsProperties.Text) ?: node.config.getOrNull(SemanticsProperties.ContentDescription)
            shown?.let { println("Shows: ${it.joinToString()}") }
        }
        fun click(label: String) {
            // This throws if no node shows the label or if that node has no click action.
            nodes.first { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == label } == true }
                .config[SemanticsActions.OnClick].action?.invoke()
            shadowOf(Looper.getMainLooper()).idle()
        }
        click("Dim screen")
        println("After \"Dim screen\": window brightness ${activity.window.attributes.screenBrightness}")
        click("Open site")
        val started = shadowOf(activity).nextStartedActivity
        println("After \"Open site\": started ${started?.action} ${started?.dataString}")

        val png = File("target/example.png")
        val bitmap = Bitmap.createBitmap(content.width, content.height, Bitmap.Config.ARGB_8888)
        content.draw(Canvas(bitmap))
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to ${png.absolutePath}")
        // Frees the global Koin context started in onCreate, so a later startKoin in this process
        // does not fail.
        stopKoin()
    }
}
