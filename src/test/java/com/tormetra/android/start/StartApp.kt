/*
 * Starts the app as a device would, through its own launcher intent, and captures what it shows.
 * start() points the licence storage at a LicenceServerStub and launches the activity. It then
 * calls settle() so that Compose and the main looper finish their pending work, and only after
 * that reads texts and draws a screenshot. Texts come from two sources: Compose semantics nodes,
 * and the TextViews in every window root that rootViews() finds. The same roots feed the
 * screenshot, so a dialog open at that moment is printed and drawn as well.
 */
package com.tormetra.android.start

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.tormetra.stubs.LicenceServerStub
import de.tormetra.kmp.core.shared.ui.WiKMPUiCore
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * The app's start (README: `mvn -B -q test -Pstart`): Robolectric is the host. It points the
 * licence manager at the licence server's stand-in on this machine, launches the manifest's
 * launcher activity through the app's own Application and Hilt graph, lets it settle, prints the
 * texts the screen shows and writes a screenshot of all its windows to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
class StartApp {

    /**
     * An empty compose rule starts no activity of its own. It finds the Compose content of
     * whatever activity the scenario launches, which lets the launcher intent pick the activity.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        LicenceServerStub(0).use { licenceServer ->
            val context = ApplicationProvider.getApplicationContext<Context>()
            WiKMPUiCore.licenseStorage.setServerUrl(licenceServer.url())
            // The !! throws if the manifest declares no launcher activity.
            val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
            ActivityScenario.launch<Activity>(launch).use { scenario ->
                settle()
                println("=== ${launch.component?.className} ===")
                texts().forEach { println(it) }
                scenario.onActivity { screenshot(File("target/start-screen.png")) }
                println("Bildschirmfoto: target/start-screen.png")
            }
        }
    }

    private fun settle() {
        // Twenty rounds of idling with 50 ms pauses give background work at least one second to
        // post its results back to the main thread.
        repeat(20) {
            compose.waitForIdle()
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
    }

    private fun texts(): List<String> {
        // Reads the unmerged tree so that each text node is reported on its own rather than joined
        // with its parent's. Nodes carry either plain text, editable text, or both, and both kinds
        // are collected.
        val composeTexts = compose.onAllNodes(SemanticsMatcher("has text") {
            it.config.contains(SemanticsProperties.Text) || it.config.contains(SemanticsProperties.EditableText)
        }, useUnmergedTree = true).fetchSemanticsNodes().flatMap { node ->
            node.config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { it.text } +
                listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)
        }
        val viewTexts = rootViews().flatMap { textViews(it) }
        // Compose texts come before view texts. Blank strings from empty labels are dropped.
        return (composeTexts + viewTexts).filter { it.isNotBlank() }
    }

    private fun textViews(view: View): List<String> = when {
        // A hidden view and all its children are skipped, so the printed texts match what is
        // visible.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { textViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Every window's root view, the activity's first, dialogs after it. */
    @Suppress("UNCHECKED_CAST")
    private fun rootViews(): List<View> {
        // Reads the private view list of the platform's window manager by reflection. That list
        // holds the root of every window, including dialogs.
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val field = global.getDeclaredField("mViews").apply { isAccessible = true }
        // Roots that are detached or not laid out yet (width 0) are dropped so that they are
        // neither read nor drawn.
        return (field.get(instance) as List<View>).filter { it.isAttachedToWindow && it.width > 0 }
    }

    private fun screenshot(file: File) {
        val roots = rootViews()
        // The first root is the activity window and sets the image size. At w960dp-h600dp and mdpi
        // that is 960 by 600 pixels. first() throws if no window is laid out.
        val base = roots.first()
        val bitmap = Bitmap.createBitmap(base.width, base.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        roots.forEachIndexed { index, root ->
            if (index > 0) {
                // Before each later window is drawn, everything drawn so far is darkened with
                // translucent black, as behind a dialog.
                canvas.drawColor(Color.argb(110, 0, 0, 0))
            }
            val location = IntArray(2).also { root.getLocationOnScreen(it) }
            // A later window that reports position 0 is centred instead. A 400-pixel-wide dialog
            // on the 960-pixel base gets x = (960 − 400) / 2 = 280.
            val x = if (index > 0 && location[0] == 0) (base.width - root.width) / 2 else location[0]
            val y = if (index > 0 && location[1] == 0) (base.height - root.height) / 2 else location[1]
            // save and restore undo the translation, so each root is placed from the canvas
            // origin.
            canvas.save()
            canvas.translate(x.toFloat(), y.toFloat())
            root.draw(canvas)
            canvas.restore()
        }
        file.parentFile?.mkdirs()
        // PNG is lossless, so the quality argument of 100 has no effect on the pixels.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
