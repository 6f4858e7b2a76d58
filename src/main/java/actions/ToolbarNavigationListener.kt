/*
 * Click listener that opens the navigation drawer from its start edge, whatever view is clicked.
 */
package actions

import android.view.View
import androidx.core.view.GravityCompat
import net.garnovan.android.opencc.MainActivity

class ToolbarNavigationListener(activity: MainActivity, case: Int) :
    View.OnClickListener by View.OnClickListener({ activity.binding.drawerLayout.openDrawer(GravityCompat.START) })
