/*
 * Declares the one change, recording that receive-data screen has opened.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.jobhistory

sealed class JobHistoryChange {
    object ReceiveDataScreenOpened:JobHistoryChange()
}
