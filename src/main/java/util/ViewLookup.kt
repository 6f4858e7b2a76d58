package util

import android.view.View

object ViewLookup {
    fun findChildViewById(root: View, id: Int): View? = root.findViewById(id)
}
