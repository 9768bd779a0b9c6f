/*
 * Stateless results of home actions, one for each destination the home screen opens.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.home

sealed class HomeChange {
    object NewJobScreenOpened : HomeChange()
    object JobHistoryScreenOpened : HomeChange()
    object ReceiveLocatorDataScreenOpened : HomeChange()
    object LocatorDataScreenOpened : HomeChange()
}
