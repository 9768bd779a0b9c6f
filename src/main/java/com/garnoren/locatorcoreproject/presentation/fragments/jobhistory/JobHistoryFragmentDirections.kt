/*
 * Gives the navigation directions used from the job history screen. Each function passes its
 * argument straight to the NavGraphDirections function of the same name and returns that result.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.jobhistory

import androidx.navigation.NavDirections
import com.garnoren.locatorcoreproject.NavGraphDirections

/**
 * The private constructor means only the companion functions can be used.
 */
class JobHistoryFragmentDirections private constructor() {
  companion object {
    fun openSettingsFragment(): NavDirections = NavGraphDirections.openSettingsFragment()

    /**
     * Both selected-points functions default to null when no points are given.
     */
    fun actionHomescreenToNewJobFragment(selectedPoints: LongArray? = null): NavDirections =
        NavGraphDirections.actionHomescreenToNewJobFragment(selectedPoints)

    /**
     * Defaults to true when callers omit the flag.
     */
    fun actionHomescreenToEulaFragment(alreadyAccepted: Boolean = true): NavDirections =
        NavGraphDirections.actionHomescreenToEulaFragment(alreadyAccepted)

    fun actionHomescreenToSendAllDataFragment(): NavDirections =
        NavGraphDirections.actionHomescreenToSendAllDataFragment()

    fun actionHomescreenToLocatorDataFragment(): NavDirections =
        NavGraphDirections.actionHomescreenToLocatorDataFragment()

    /**
     * Both receive-data functions default to preview-only mode.
     */
    fun actionNewJobFragmentToReceiveDataFragment(previewModeOnly: Boolean = true): NavDirections
        = NavGraphDirections.actionNewJobFragmentToReceiveDataFragment(previewModeOnly)

    fun actionJobHistoryFragmentToReceiveDataFragment(previewModeOnly: Boolean = true):
        NavDirections = NavGraphDirections.actionJobHistoryFragmentToReceiveDataFragment(previewModeOnly)

    fun actionSendAllDataToNewTicketFragment(selectedPoints: LongArray? = null): NavDirections =
        NavGraphDirections.actionSendAllDataToNewTicketFragment(selectedPoints)
  }
}
