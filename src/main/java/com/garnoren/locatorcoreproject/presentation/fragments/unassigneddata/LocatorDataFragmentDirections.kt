/*
 * Exposes navigation actions for the locator data screen, each forwarding to the matching global
 * action in NavGraphDirections with its arguments passed through unchanged.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.unassigneddata

import androidx.navigation.NavDirections
import com.garnoren.locatorcoreproject.NavGraphDirections

/**
 * The private constructor keeps the class from being instantiated, so callers use only the
 * companion functions, which return NavDirections for navigation.
 */
class LocatorDataFragmentDirections private constructor() {
  companion object {
    fun openSettingsFragment(): NavDirections = NavGraphDirections.openSettingsFragment()

    /**
     * With no argument, selectedPoints is null, so the target receives no point selection.
     */
    fun actionHomescreenToNewJobFragment(selectedPoints: LongArray? = null): NavDirections =
        NavGraphDirections.actionHomescreenToNewJobFragment(selectedPoints)

    fun actionHomescreenToEulaFragment(alreadyAccepted: Boolean = true): NavDirections =
        NavGraphDirections.actionHomescreenToEulaFragment(alreadyAccepted)

    fun actionHomescreenToSendAllDataFragment(): NavDirections =
        NavGraphDirections.actionHomescreenToSendAllDataFragment()

    fun actionHomescreenToLocatorDataFragment(): NavDirections =
        NavGraphDirections.actionHomescreenToLocatorDataFragment()

    /**
     * previewModeOnly defaults to true here and in the next action, so preview mode stays on
     * unless a caller passes false.
     */
    fun actionNewJobFragmentToReceiveDataFragment(previewModeOnly: Boolean = true):
        NavDirections = NavGraphDirections.actionNewJobFragmentToReceiveDataFragment(previewModeOnly)

    fun actionJobHistoryFragmentToReceiveDataFragment(previewModeOnly: Boolean = true):
        NavDirections = NavGraphDirections.actionJobHistoryFragmentToReceiveDataFragment(previewModeOnly)

    fun actionSendAllDataToNewTicketFragment(selectedPoints: LongArray? = null): NavDirections =
        NavGraphDirections.actionSendAllDataToNewTicketFragment(selectedPoints)
  }
}
