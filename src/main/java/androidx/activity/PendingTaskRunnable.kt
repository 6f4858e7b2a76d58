/*
 * Runs the activity's pending task, if it is a Runnable, only when case is 7.
 */
package androidx.activity

import net.garnovan.android.opencc.MainActivity

class PendingTaskRunnable(private val activity: MainActivity, private val case: Int) : Runnable {
    override fun run() {
        if (case == 7) (activity.pendingTask as? Runnable)?.run()
    }
}
