/*
 * Lists the navigation directions reachable from the license screen. Each function forwards its
 * arguments unchanged to the NavGraphDirections factory of the same name and returns that result,
 * so this class adds no routing of its own.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.eula

import androidx.navigation.NavDirections
import com.garnoren.locatorcoreproject.NavGraphDirections

/**
 * The private constructor leaves the companion functions as the only way to use this class.
 */
class EulaFragmentDirections private constructor() {
  companion object {
    fun openSettingsFragment(): NavDirections = NavGraphDirections.openSettingsFragment()

    fun actionHomescreenToNewJobFragment(selectedPoints: LongArray? = null): NavDirections =
        NavGraphDirections.actionHomescreenToNewJobFragment(selectedPoints)

    /**
     * alreadyAccepted defaults to true, as in EulaFragmentArgs, so the license opens with its
     * buttons hidden unless false is passed.
     */
    fun actionHomescreenToEulaFragment(alreadyAccepted: Boolean = true): NavDirections =
        NavGraphDirections.actionHomescreenToEulaFragment(alreadyAccepted)

    fun actionHomescreenToSendAllDataFragment(): NavDirections =
        NavGraphDirections.actionHomescreenToSendAllDataFragment()

    fun actionHomescreenToLocatorDataFragment(): NavDirections =
        NavGraphDirections.actionHomescreenToLocatorDataFragment()

    /**
     * previewModeOnly defaults to true here and in the job-history variant below.
     */
    fun actionNewJobFragmentToReceiveDataFragment(previewModeOnly: Boolean = true):
        NavDirections = NavGraphDirections.actionNewJobFragmentToReceiveDataFragment(previewModeOnly)

    fun actionJobHistoryFragmentToReceiveDataFragment(previewModeOnly: Boolean = true):
        NavDirections =
        NavGraphDirections.actionJobHistoryFragmentToReceiveDataFragment(previewModeOnly)

    fun actionSendAllDataToNewTicketFragment(selectedPoints: LongArray? = null): NavDirections =
        NavGraphDirections.actionSendAllDataToNewTicketFragment(selectedPoints)
  }
}
