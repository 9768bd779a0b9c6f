/*
 * Gives the lifecycle provider its ViewModels by passing the viewModelParameters, which a caller
 * sets just before the request, to createInstance.
 */
package org.koin.android.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import org.koin.android.viewmodel.ext.koin.createInstance
import org.koin.standalone.KoinComponent

@Suppress("UNCHECKED_CAST")
internal object ViewModelFactory : ViewModelProvider.Factory, KoinComponent {
    var viewModelParameters: ViewModelParameters? = null

    /**
     * Parameters are read and cleared before the null check, so each value serves one call;
     * calling again without resetting them throws.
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
