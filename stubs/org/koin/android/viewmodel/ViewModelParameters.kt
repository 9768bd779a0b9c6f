// Stand-in for Koin 1.0's android view model names (Koin 1.0 is not served); hands on to Koin 2.0.1.
package org.koin.android.viewmodel

import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * What a ViewModelFactory needs to fetch one view model from Koin.
 */
class ViewModelParameters(
    val qualifier: Qualifier? = null,
    val parameters: ParametersDefinition? = null
)
