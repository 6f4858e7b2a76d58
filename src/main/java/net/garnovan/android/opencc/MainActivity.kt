/*
 * Runs a text conversion screen. onCreate builds the view binding by hand, shows the app version
 * in the drawer header, and attaches click listeners, a config observer and a text watcher. It
 * then loads any text passed in the launching intent. convertText runs OpenCcNative with the view
 * model's current config and passes the input and result to highlightDifferences, which shows the
 * result with changed positions shaded. Registry handlers are driven in three passes (start,
 * attach and prepare), each begun on the first handler with its own callback, and are destroyed in
 * onDestroy.
 */
package net.garnovan.android.opencc

import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.BackgroundColorSpan
import android.view.View
import android.widget.LinearLayout

import androidx.activity.PendingTaskRunnable
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBindings

import actions.ToolbarNavigationListener
import base.BaseActivity
import databinding.AppBarMainBinding
import handler.AttachCallback
import handler.ListenerRegistry
import handler.PrepareCallback
import handler.RegistryHandler
import handler.StartCallback
import listener.ClearListener
import listener.ClipboardCallback
import listener.ConverterCallback
import listener.InputClipboardListener
import listener.OutputClipboardListener
import listener.PasteListener
import listener.ShareListener
import listener.TextWatcherAdapter
import menu.NavigationItemListener
import observer.ConfigObserver
import viewmodel.MainViewModel
import views.MainBinding

import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textview.MaterialTextView

import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.min

class MainActivity : BaseActivity() {

    /**
     * Fixed once per activity instance, in the inclusive range 5 to 7.
     */
    val adThreshold = (5..7).random()
    var requestCount = 0

    /**
     * Set to null at the end of onCreate, and convertText posts only while it is non-null.
     */
    var pendingTask: Any? = null

    val registry = ListenerRegistry()

    lateinit var viewModel: MainViewModel
    lateinit var binding: MainBinding

    /**
     * Blank or null input clears the output by highlighting two empty strings, so the output view
     * ends up empty.
     */
    fun convertText(textToConvert: String?) {
        if (textToConvert.isNullOrBlank()) {
            highlightDifferences("", "")
            return
        }
        // If the view model has not yet published a config, this returns early and leaves the
        // previous output on screen.
        val configValues = viewModel.converterConfig().value ?: return
        val result = OpenCcNative.convert(
            applicationContext,
            textToConvert,
            configValues
        )
        highlightDifferences(textToConvert, result)
        // Post once after a random number of conversions.
        if (adThreshold == requestCount++ && pendingTask != null && !isFinishing) {
            // The counter is compared before it is incremented and grows on every converted call.
            // With a threshold of 6, the post happens only on the seventh call, and later calls
            // never match again.
            binding.appBarMain.viewGroupAdContainer.post(PendingTaskRunnable(this, 7))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated without a parent, because setContentView attaches the root afterwards.
        val view = layoutInflater.inflate(R.layout.activity_main, null, false)

        // Fails like a view binding when a required view is missing.
        fun requireView(root: View, id: Int): View =
            ViewBindings.findChildViewById(root, id)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))

        val appBarView = requireView(view, R.id.app_bar_main)
        val buttonInputClear = requireView(appBarView, R.id.button_input_clear) as AppCompatImageView
        val buttonInputCopy = requireView(appBarView, R.id.button_input_copy) as AppCompatImageView
        val buttonInputPaste = requireView(appBarView, R.id.button_input_paste) as AppCompatImageView
        val buttonOptions = requireView(appBarView, R.id.button_options) as MaterialButton
        val buttonOutputCopy = requireView(appBarView, R.id.button_output_copy) as AppCompatImageView
        val buttonOutputShare = requireView(appBarView, R.id.button_output_share) as AppCompatImageView
        val editTextInput = requireView(appBarView, R.id.edit_text_input) as TextInputEditText
        // These two views are only checked for presence, so a layout that lacks them fails here.
        requireView(appBarView, R.id.guideline_center)
        requireView(appBarView, R.id.layout_text_input)
        val textViewOutput = requireView(appBarView, R.id.text_view_output) as MaterialTextView
        val toolbar = requireView(appBarView, R.id.toolbar) as MaterialToolbar
        val viewGroupAdContainer = requireView(appBarView, R.id.view_group_ad_container) as LinearLayout
        val appBarMain = AppBarMainBinding(
            buttonInputClear,
            buttonInputCopy,
            buttonInputPaste,
            buttonOptions,
            buttonOutputCopy,
            buttonOutputShare,
            editTextInput,
            textViewOutput,
            toolbar,
            viewGroupAdContainer
        )
        // The root must be a DrawerLayout, and it is passed to MainBinding in two argument
        // positions.
        val drawerLayout = view as DrawerLayout
        val navView = requireView(view, R.id.nav_view) as NavigationView
        binding = MainBinding(drawerLayout, appBarMain, drawerLayout, navView)
        setContentView(drawerLayout)
        viewModel = ViewModelProvider(
            this,
            defaultViewModelProviderFactory
        ).get(MainViewModel::class.java)

        // Display version.
        val appVersion: String
        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the PackageInfoFlags overload is used; older releases take the plain int
            // flags.
            packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0L))
        } else {
            packageManager.getPackageInfo(packageName, NO_FLAGS)
        }).let {
            // A missing versionName shows as an empty header line.
            appVersion = it.versionName ?: ""
        }
        val headerView = binding.navView.getHeaderView(0)
        val textViewDesc = headerView.findViewById<MaterialTextView>(R.id.text_view_desc)
        textViewDesc.text = appVersion

        binding.navView.setNavigationItemSelectedListener(NavigationItemListener(this, binding.navView))
        binding.appBarMain.toolbar.setNavigationOnClickListener(ToolbarNavigationListener(this, 3))

        val appBar = binding.appBarMain
        val clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        appBar.buttonInputCopy.setOnClickListener(InputClipboardListener(appBar, this, clipboardManager))
        appBar.buttonInputPaste.setOnClickListener(OutputClipboardListener(clipboardManager, appBar))
        appBar.buttonInputClear.setOnClickListener(ShareListener(this, 0))
        appBar.buttonOutputShare.setOnClickListener(ClearListener(0, appBar, this))
        appBar.buttonOutputCopy.setOnClickListener(PasteListener(appBar, this, clipboardManager))
        appBar.buttonOptions.setOnClickListener(ShareListener(this, 1))

        // Config changes are observed for the activity's lifecycle.
        viewModel.converterConfig().observe(this, ConfigObserver(this, 7))

        // The watcher is added before handleIntent, so text set from the launching intent also
        // notifies it.
        binding.appBarMain.editTextInput.addTextChangedListener(TextWatcherAdapter(this))

        // onNewIntent delivers later intents through the same method.
        handleIntent(intent)

        // Each step starts with the first registered handler.
        val startHandler = Ref.ObjectRef<RegistryHandler?>()
        // Null when no handlers are registered, in which case the safe call below skips the pass.
        startHandler.element = registry.handlers.firstOrNull()
        val startCallbackRef = Ref.ObjectRef<StartCallback>()
        val startCallback = StartCallback(startHandler, registry, this, startCallbackRef)
        // The reference is filled after construction so the callback can reach its own instance.
        startCallbackRef.element = startCallback
        startHandler.element?.start(this, startCallback)

        val adContainer = binding.appBarMain.viewGroupAdContainer
        // The flag is set before the handler is called, so this attach pass runs at most once per
        // registry.
        if (!registry.attached) {
            registry.attached = true
            val attachHandler = Ref.ObjectRef<RegistryHandler?>()
            attachHandler.element = registry.handlers.firstOrNull()
            val attachCallbackRef = Ref.ObjectRef<AttachCallback>()
            val attachCallback = AttachCallback(attachHandler, registry, this, adContainer, attachCallbackRef)
            attachCallbackRef.element = attachCallback
            attachHandler.element?.attach(this, adContainer, attachCallback)
        }
        // Clearing this here keeps convertText from posting until something sets it again.
        pendingTask = null

        val converterCallback = ConverterCallback(this)
        val clipboardCallback = ClipboardCallback(this)
        val prepareHandler = Ref.ObjectRef<RegistryHandler?>()
        prepareHandler.element = registry.handlers.firstOrNull()
        val prepareCallbackRef = Ref.ObjectRef<PrepareCallback>()
        val prepareCallback = PrepareCallback(
            prepareHandler,
            registry,
            this,
            converterCallback,
            clipboardCallback,
            prepareCallbackRef
        )
        prepareCallbackRef.element = prepareCallback
        // The prepare pass receives the converter and clipboard callbacks along with its own
        // callback.
        prepareHandler.element?.prepare(this, converterCallback, clipboardCallback, prepareCallback)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Each registered handler is destroyed, in registry order.
        for (registryHandler in registry.handlers) {
            registryHandler.destroy()
        }
    }

    /**
     * Compares the strings by position, not by alignment, so a length change shifts every later
     * index into a difference. It marks each run of differing positions. The run ends at the next
     * equal index or at maxLength.
     */
    fun highlightDifferences(original: String, converted: String) {
        val spannableString = SpannableString(converted)
        val maxLength = max(original.length, spannableString.length)
        var start = -1
        var end = -1

        // Example: original "axyb" and converted "aXYb". At i=0 the chars match, so end=0. At i=1
        // start=1 and end resets to -1. At i=3 the chars match, so end=3, and indexes 1 to 3 are
        // spanned.
        for (i in 0 until maxLength) {
            if (original.getOrNull(i) != converted.getOrNull(i)) {
                if (start == -1) {
                    end = -1
                    start = i
                }
                // A difference that reaches the last index closes its run here, because no equal
                // index follows.
                if (i == maxLength - 1) {
                    end = maxLength
                }
            } else {
                // Also set at a leading equal index while start is -1, but no span is made until a
                // run starts and resets end.
                if (end == -1) {
                    end = i
                }
            }

            if (start != -1 && end != -1) {
                // Only the part that exists in the converted text can be highlighted.
                if (start < spannableString.length) {
                    // Example: original "ab" and converted "a" give a run at index 1 with end 2.
                    // The start is not below the converted length 1, so nothing is shaded. The end
                    // is clamped to the converted length.
                    val backgroundColor = ContextCompat.getColor(this, R.color.different_bg_color)
                    val backgroundColorSpan = BackgroundColorSpan(backgroundColor)
                    spannableString.setSpan(
                        backgroundColorSpan,
                        start,
                        min(end, spannableString.length),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                // Resetting both values lets a later run start fresh.
                start = -1
                end = -1
            }
        }

        // Replaces the whole output text, including spans from earlier calls.
        binding.appBarMain.textViewOutput.text = spannableString
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    fun handleIntent(intent: Intent?) {
        if (intent != null) {
            // Text comes from the process-text action in the extra keyed by
            // Intent.EXTRA_PROCESS_TEXT.
            val text = intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT)
            val textToConvert = text?.toString()
            if (!textToConvert.isNullOrBlank()) {
                // Blank text is ignored so that the current input is kept.
                binding.appBarMain.editTextInput.setText(textToConvert)
            }
        }
    }

    companion object {
        /**
         * Passed to the int-flag getPackageInfo overload on releases before API 33.
         */
        const val NO_FLAGS = 0
    }
}
