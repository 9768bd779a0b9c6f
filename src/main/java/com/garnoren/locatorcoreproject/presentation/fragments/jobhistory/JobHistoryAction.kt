/*
 * Declares the one action the job history screen can send: opening receive-data.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.jobhistory

import com.garnoren.locatorcoreproject.core.mvi.BaseAction

sealed class JobHistoryAction: BaseAction {
    object OpenReceiveDataScreen:JobHistoryAction()
}
