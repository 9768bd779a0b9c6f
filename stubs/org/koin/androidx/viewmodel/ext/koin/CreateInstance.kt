// Stand-in for Koin 1.0's androidx view model names (Koin 1.0 is not served); hands on to Koin 2.0.1.
package org.koin.androidx.viewmodel.ext.koin

import org.koin.android.viewmodel.ViewModelParameters
import org.koin.core.KoinComponent

fun <T> createInstance(component: KoinComponent, parameters: ViewModelParameters, clazz: Class<T>): T =
    org.koin.android.viewmodel.ext.koin.createInstance(component, parameters, clazz)
