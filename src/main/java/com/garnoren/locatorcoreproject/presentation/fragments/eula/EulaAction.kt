/*
 * User intents from the license screen that EulaFragment dispatches to its view model.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.eula

import com.garnoren.locatorcoreproject.core.mvi.BaseAction

sealed class EulaAction : BaseAction {

    object DeclineEula : EulaAction()
    object AcceptEula : EulaAction()

}
