/*
 * Sealed set of two singleton change values; unlike the actions, they do not implement BaseAction.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.unassigneddata

sealed class LocatorDataChange {
    object NewJobScreenOpened : LocatorDataChange()
    object HomeScreenOpened : LocatorDataChange()
}
