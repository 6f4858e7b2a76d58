/*
 * Keeps the converter config as LiveData starting at "s2t" and hands out the mutable instance
 * itself.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class MainViewModel : ViewModel() {
    private val config = MutableLiveData("s2t")

    fun converterConfig() = config
}
