/*
 * Exposes, through a companion object, the navigation actions usable from the settings screen.
 * Each one forwards its arguments unchanged to the same-named global action in NavGraphDirections.
 * The private constructor leaves the companion functions as the only entry points.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.settings

import androidx.navigation.NavDirections

import com.garnoren.locatorcoreproject.NavGraphDirections

class SettingsFragmentDirections private constructor() {
  companion object {
    fun openSettingsFragment(): NavDirections = NavGraphDirections.openSettingsFragment()

    /**
     * When selectedPoints is omitted it stays null, so no preselected points are passed.
     */
    fun actionHomescreenToNewJobFragment(selectedPoints: LongArray? = null): NavDirections =
        NavGraphDirections.actionHomescreenToNewJobFragment(selectedPoints)

    /**
     * alreadyAccepted is true unless a caller passes false.
     */
    fun actionHomescreenToEulaFragment(alreadyAccepted: Boolean = true): NavDirections =
        NavGraphDirections.actionHomescreenToEulaFragment(alreadyAccepted)

    fun actionHomescreenToSendAllDataFragment(): NavDirections =
        NavGraphDirections.actionHomescreenToSendAllDataFragment()

    fun actionHomescreenToLocatorDataFragment(): NavDirections =
        NavGraphDirections.actionHomescreenToLocatorDataFragment()

    /**
     * previewModeOnly is true by default in both receive-data actions.
     */
    fun actionNewJobFragmentToReceiveDataFragment(previewModeOnly: Boolean = true): NavDirections =
        NavGraphDirections.actionNewJobFragmentToReceiveDataFragment(previewModeOnly)

    fun actionJobHistoryFragmentToReceiveDataFragment(previewModeOnly: Boolean = true): NavDirections
        = NavGraphDirections.actionJobHistoryFragmentToReceiveDataFragment(previewModeOnly)

    fun actionSendAllDataToNewTicketFragment(selectedPoints: LongArray? = null): NavDirections =
        NavGraphDirections.actionSendAllDataToNewTicketFragment(selectedPoints)
  }
}
