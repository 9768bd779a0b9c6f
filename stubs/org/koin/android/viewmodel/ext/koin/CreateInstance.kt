// Stand-in for Koin 1.0's android view model names (Koin 1.0 is not served); hands on to Koin 2.0.1.
package org.koin.android.viewmodel.ext.koin

import org.koin.android.viewmodel.ViewModelParameters
import org.koin.core.KoinComponent

/**
 * Gets the instance of clazz that the component's Koin container defines.
 */
@Suppress("UNCHECKED_CAST")
fun <T> createInstance(component: KoinComponent, parameters: ViewModelParameters, clazz: Class<T>): T =
    component.getKoin().get((clazz as Class<Any>).kotlin, parameters.qualifier, parameters.parameters)
