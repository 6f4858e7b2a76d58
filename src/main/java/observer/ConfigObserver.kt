/*
 * On each config change, labels the options button with the title of the drawer item whose
 * condensed title matches the config, or null if none matches, then converts the current input
 * again.
 */
package observer

import androidx.lifecycle.Observer
import net.garnovan.android.opencc.MainActivity

class ConfigObserver(private val activity: MainActivity, case: Int) : Observer<String> {
    override fun onChanged(config: String?) {
        val appBar = activity.binding.appBarMain
        appBar.buttonOptions.text = activity.binding.navView.menu.let { menu ->
            (0 until menu.size()).map(menu::getItem).find { it.titleCondensed.toString() == config }?.title
        }
        activity.convertText(appBar.editTextInput.text?.toString())
    }
}
