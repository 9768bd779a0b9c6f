/*
 * User intents from the home screen, one object per button, which HomeFragment dispatches to
 * HomeViewModel.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.home

import com.garnoren.locatorcoreproject.core.mvi.BaseAction

sealed class HomeAction : BaseAction {
    object OpenNewJobScreen : HomeAction()
    object OpenJobHistoryScreen : HomeAction()
    object ReceiveDataOnlyScreen : HomeAction()
    object LocatorData : HomeAction()
}
