/*
 * Holds the main screen's app bar binding, drawer layout and navigation view for listeners to
 * reach.
 */
package views

import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import databinding.AppBarMainBinding

class MainBinding(root: DrawerLayout, val appBarMain: AppBarMainBinding, val drawerLayout: DrawerLayout, val navView: NavigationView)
