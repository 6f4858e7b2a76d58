/*
 * Handles drawer menu picks. The item's condensed title becomes the view model's converter config,
 * the drawer closes and the item is checked; returning true marks the pick as handled.
 */
package menu

import android.view.MenuItem
import com.google.android.material.navigation.NavigationView
import net.garnovan.android.opencc.MainActivity

class NavigationItemListener(private val activity: MainActivity, private val navView: NavigationView) :
    NavigationView.OnNavigationItemSelectedListener {
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        activity.viewModel.converterConfig().value = item.titleCondensed.toString()
        activity.binding.drawerLayout.closeDrawer(navView)
        item.isChecked = true
        return true
    }
}
