/*
 * Click and text listeners that tie the main screen's buttons to the activity. Text changes go to
 * convertText. The copy listeners put the input or output text on the clipboard and show a toast.
 * Another listener pastes the clipboard into the input, and one sends the output through a share
 * chooser. The last two callbacks set and clear the activity's pendingTask.
 */
package listener

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.core.view.GravityCompat
import databinding.AppBarMainBinding
import net.garnovan.android.opencc.MainActivity
import net.garnovan.android.opencc.R

class TextWatcherAdapter(private val activity: MainActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    /**
     * A null Editable passes null on to convertText.
     */
    override fun afterTextChanged(s: Editable?) = activity.convertText(s?.toString())
}

class ShareListener(activity: MainActivity, case: Int) : View.OnClickListener by View.OnClickListener({
    /**
     * Case 0 empties the input and case 1 opens the drawer; any other value does nothing.
     */
    if (case == 0) activity.binding.appBarMain.editTextInput.setText("")
    if (case == 1) activity.binding.drawerLayout.openDrawer(GravityCompat.START)
})

/**
 * The text lambda runs at click time, so the current contents are copied; the clip gets a null
 * label.
 */
private fun copy(activity: MainActivity, clipboard: ClipboardManager, text: () -> CharSequence?) = View.OnClickListener {
    clipboard.setPrimaryClip(ClipData.newPlainText(null, text()?.toString()))
    Toast.makeText(activity, R.string.copied, Toast.LENGTH_SHORT).show()
}

class InputClipboardListener(appBar: AppBarMainBinding, activity: MainActivity, clipboard: ClipboardManager) :
    View.OnClickListener by copy(activity, clipboard, { appBar.editTextInput.text })

/**
 * Copies the output view's text, not the input.
 */
class PasteListener(appBar: AppBarMainBinding, activity: MainActivity, clipboard: ClipboardManager) :
    View.OnClickListener by copy(activity, clipboard, { appBar.textViewOutput.text })

class OutputClipboardListener(clipboard: ClipboardManager, appBar: AppBarMainBinding) :
    View.OnClickListener by View.OnClickListener({
        // Only the first clip item is read; no clip, or an item without text, gives null.
        val text = clipboard.primaryClip?.getItemAt(0)?.text
        // Empty or absent clipboard text leaves the input as it was.
        if (!text.isNullOrEmpty()) appBar.editTextInput.setText(text)
    })

class ClearListener(case: Int, appBar: AppBarMainBinding, activity: MainActivity) :
    View.OnClickListener by View.OnClickListener({
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
        // The output is sent as plain text through ACTION_SEND, wrapped in a chooser with no
        // title.
        activity.startActivity(Intent.createChooser(send.putExtra(Intent.EXTRA_TEXT, appBar.textViewOutput.text.toString()), null))
    })

/**
 * Stores the handed Runnable as the activity's pendingTask, replacing any earlier one.
 */
class ConverterCallback(activity: MainActivity) : (Runnable) -> Unit by { interstitial -> activity.pendingTask = interstitial }

class ClipboardCallback(activity: MainActivity) : Runnable by Runnable({ activity.pendingTask = null })
