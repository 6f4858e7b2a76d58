/*
 * Robolectric tests that drive the real MainActivity through its views, checking the input and
 * output texts, clipboard, toasts, started intents and ad views. Each test builds a fresh activity
 * taken through setup. Helpers type into the input, read both texts as "input|output", read the
 * clipboard's first item and list the highlighted runs in the output. The tests cover conversion,
 * choosing a config in the drawer, copy, paste, share, process-text intents, the handler lifecycle
 * and the handler fallback chain.
 */
package net.garnovan.android.opencc

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Looper.getMainLooper
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import handler.*
import kotlin.jvm.internal.Ref
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val controller = buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()
    private val bar = activity.binding.appBarMain
    private val clipboard = activity.getSystemService(ClipboardManager::class.java)

    private fun type(text: String) = bar.editTextInput.setText(text)
    /**
     * Joining both texts with a bar lets one assertion cover them; empty input and output give
     * "|".
     */
    private fun texts() = "${bar.editTextInput.text}|${bar.textViewOutput.text}"
    private fun clip() = clipboard.primaryClip!!.getItemAt(0).text

    /**
     * Each BackgroundColorSpan becomes start..end, built from the span's exclusive end, so a
     * one-character span at 0 reads 0..1.
     */
    private fun runs() = (bar.textViewOutput.text as Spanned).let { text ->
        text.getSpans(0, text.length, BackgroundColorSpan::class.java).map { text.getSpanStart(it)..text.getSpanEnd(it) }
    }

    // Robolectric doesn't draw, so the drawer's slide is driven here frame by frame.
    private fun drawerOpen(): Boolean {
        // Forty steps of 20 ms give the drawer 800 ms of clock, and computeScroll advances the
        // slide after each step.
        repeat(40) { shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20)).also { activity.binding.drawerLayout.computeScroll() } }
        return activity.binding.drawerLayout.isDrawerOpen(activity.binding.navView)
    }

    @Test fun startShowsVersion() =
        assertEquals("1.0", activity.binding.navView.getHeaderView(0).findViewById<TextView>(R.id.text_view_desc).text)

    @Test fun typingConverts() {
        type("汉字a")
        // Only 汉 changes to 漢, so there is a single run, 0..1; 字 and a are unchanged.
        assertEquals("汉字a|漢字a" to listOf(0..1), texts() to runs())
    }

    @Test fun choosingConfigLabelsButtonAndConvertsAgain() {
        type("漢字")
        bar.buttonOptions.performClick()
        assertTrue(drawerOpen())
        val menu = activity.binding.navView.menu as MenuBuilder
        // Picking item 1 goes through the navigation listener, which closes the drawer, checks the
        // item and changes the config.
        menu.performItemAction(menu.getItem(1), 0)
        assertFalse(drawerOpen())
        assertTrue(menu.getItem(1).isChecked)
        assertEquals("Traditional to Simplified 漢字|汉字", "${bar.buttonOptions.text} ${texts()}")
    }

    @Test fun toolbarIconOpensDrawer() {
        bar.toolbar.getChildAt(0).performClick()
        assertTrue(drawerOpen())
    }

    @Test fun clearEmptiesInputAndOutput() {
        type("汉字")
        bar.buttonInputClear.performClick()
        // Emptying the input empties the output too, so both sides of the bar are blank.
        assertEquals("|", texts())
    }

    @Test fun copyInputAndOutput() {
        type("汉字")
        bar.buttonInputCopy.performClick()
        assertEquals("汉字 Copied", "${clip()} ${ShadowToast.getTextOfLatestToast()}")
        bar.buttonOutputCopy.performClick()
        assertEquals("漢字", clip())
    }

    @Test fun pasteConvertsAndEmptyClipboardKeepsInput() {
        type("前")
        // An empty clip must leave the input at 前, whose output is also 前.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, ""))
        bar.buttonInputPaste.performClick()
        assertEquals("前|前", texts())
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "汉字"))
        bar.buttonInputPaste.performClick()
        assertEquals("汉字|漢字", texts())
    }

    @Test fun shareSendsOutputThroughChooser() {
        type("汉字")
        bar.buttonOutputShare.performClick()
        // The chooser carries the ACTION_SEND intent under EXTRA_INTENT, and the output text is
        // read back from it.
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
        assertEquals("漢字", send!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test fun processTextFillsNewAndRunningScreen() {
        val intent = Intent(Intent.ACTION_PROCESS_TEXT).putExtra(Intent.EXTRA_PROCESS_TEXT, "汉字")
        // A new activity started with the process-text intent shows the converted extra; newIntent
        // on the running activity replaces its input.
        assertEquals("漢字", buildActivity(MainActivity::class.java, intent).setup().get().binding.appBarMain.textViewOutput.text.toString())
        controller.newIntent(intent.putExtra(Intent.EXTRA_PROCESS_TEXT, "后"))
        assertEquals("后|後", texts())
    }

    @Test fun adsBannerInterstitialAndDestroy() {
        assertEquals(1, bar.viewGroupAdContainer.childCount)
        // After eight typed inputs and an idle looper a dialog is expected; dismissing it runs the
        // clipboard callback, which clears pendingTask, and destroy removes the banner.
        repeat(8) { type("汉$it") }
        shadowOf(getMainLooper()).idle()
        ShadowDialog.getLatestDialog().dismiss()
        shadowOf(getMainLooper()).idle()
        assertNull(activity.pendingTask)
        controller.destroy()
        assertEquals(0, bar.viewGroupAdContainer.childCount)
    }

    @Test fun highlightRuns() = assertEquals(
        listOf(1..2, 2..4, 0..1),
        listOf("abc" to "axc", "ab" to "abcd", "abcd" to "xb").flatMap { (a, b) -> activity.highlightDifferences(a, b).let { runs() } }
    )

    @Test(expected = IllegalArgumentException::class)
    fun unknownConfigIsRefused() {
        // "x2y" reaches the converter's else branch once the input changes, so typing throws.
        activity.viewModel.converterConfig().value = "x2y"
        type("汉")
    }

    @Test fun failedStepGoesToNextHandler() {
        val fails = object : RegistryHandler by StandInAdNetwork() {
            override fun attach(activity: Activity, container: ViewGroup, callback: AttachCallback) = callback(false)
        }
        val registry = ListenerRegistry(listOf(fails, StandInAdNetwork()))
        val self = Ref.ObjectRef<AttachCallback>()
        // self is filled before the call so that the step can pass self.element on to the next
        // handler.
        self.element = AttachCallback(HandlerRef().apply { element = fails }, registry, activity, bar.viewGroupAdContainer, self)
        fails.attach(activity, bar.viewGroupAdContainer, self.element)
        assertEquals(2, bar.viewGroupAdContainer.childCount)
    }
}
