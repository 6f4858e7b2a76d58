/*
 * Holds the app bar's views as read-only properties: the input field with its clear, copy and
 * paste buttons, the output text with its copy and share buttons, and the options button, toolbar
 * and ad container. Listeners reach the views through this binding.
 */
package databinding

import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textview.MaterialTextView

class AppBarMainBinding(
    val buttonInputClear: AppCompatImageView,
    val buttonInputCopy: AppCompatImageView,
    val buttonInputPaste: AppCompatImageView,
    val buttonOptions: MaterialButton,
    val buttonOutputCopy: AppCompatImageView,
    val buttonOutputShare: AppCompatImageView,
    val editTextInput: TextInputEditText,
    val textViewOutput: MaterialTextView,
    val toolbar: MaterialToolbar,
    val viewGroupAdContainer: LinearLayout
)
