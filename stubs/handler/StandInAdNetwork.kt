// Stand-in for the outside ad network, not rebuilt here: each step succeeds; banner and
// interstitial are a plain strip and dialog with the word "Ad".
package handler

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import listener.ClipboardCallback
import listener.ConverterCallback

class StandInAdNetwork : RegistryHandler {
    private var banner: View? = null

    override fun start(activity: Activity, callback: StartCallback) = callback(true)

    override fun attach(activity: Activity, container: ViewGroup, callback: AttachCallback) {
        banner = TextView(activity).apply { text = "Ad"; setBackgroundColor(Color.LTGRAY) }
        container.addView(banner, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        callback(true)
    }

    override fun prepare(activity: Activity, converter: ConverterCallback, clipboard: ClipboardCallback, callback: PrepareCallback) {
        converter(Runnable { AlertDialog.Builder(activity).setMessage("Ad").setOnDismissListener { clipboard.run() }.show() })
        callback(true)
    }

    override fun destroy() {
        (banner?.parent as? ViewGroup)?.removeView(banner)
    }
}
