/*
 * Closed set of two singleton actions, each a BaseAction, so a `when` over them can be exhaustive.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.unassigneddata

import com.garnoren.locatorcoreproject.core.mvi.BaseAction

sealed class LocatorDataAction: BaseAction {
    object CreateNewJob : LocatorDataAction()
    object BackToHomescreen : LocatorDataAction()
}
