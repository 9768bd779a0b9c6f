/*
 * Does the same job as the android variant for the androidx package: one shared object holds the
 * parameters set just before a ViewModel request, and create uses them once with the androidx
 * createInstance.
 */
package org.koin.androidx.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import org.koin.android.viewmodel.ViewModelParameters
import org.koin.androidx.viewmodel.ext.koin.createInstance
import org.koin.standalone.KoinComponent

/**
 * Koin ViewModel Factory - used to create a ViewModel with given ViewModelParameter
 */
@Suppress("UNCHECKED_CAST")
internal object ViewModelFactory : ViewModelProvider.Factory, KoinComponent {
    var viewModelParameters: ViewModelParameters? = null

    /**
     * The local copy is taken before clear, so the parameters stay usable after the shared field
     * becomes null and a later request cannot reuse them.
     */
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        val parameters = viewModelParameters
        clear()
        if (parameters == null) throw IllegalStateException("Can't getByClass ViewModel from ViewModelFactory with empty parameters")
        return createInstance(this, parameters, modelClass)
    }

    private fun clear() {
        viewModelParameters = null
    }
}
