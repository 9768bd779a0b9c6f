/*
 * Builds NavDirections for the home screen's navigation actions, and its private constructor keeps
 * it from being instantiated. One action is built locally from its id. Every other function
 * forwards to NavGraphDirections unchanged, so the defaults declared here are what a caller gets
 * when it leaves out an argument.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.home

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.garnoren.locatorcoreproject.NavGraphDirections
import com.garnoren.locatorcoreproject.R

class HomeFragmentDirections private constructor() {
  companion object {
    fun actionHomescreenFragmentToJobHistoryFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homescreenFragment_to_jobHistoryFragment)

    fun openSettingsFragment(): NavDirections = NavGraphDirections.openSettingsFragment()

    /**
     * selectedPoints defaults to null, so a caller with no selection passes nothing.
     */
    fun actionHomescreenToNewJobFragment(selectedPoints: LongArray? = null): NavDirections =
        NavGraphDirections.actionHomescreenToNewJobFragment(selectedPoints)

    /**
     * This defaults alreadyAccepted to true, unlike HomeFragment, which goes through
     * EulaFragmentDirections with false.
     */
    fun actionHomescreenToEulaFragment(alreadyAccepted: Boolean = true): NavDirections =
        NavGraphDirections.actionHomescreenToEulaFragment(alreadyAccepted)

    fun actionHomescreenToSendAllDataFragment(): NavDirections = NavGraphDirections.actionHomescreenToSendAllDataFragment()

    fun actionHomescreenToLocatorDataFragment(): NavDirections = NavGraphDirections.actionHomescreenToLocatorDataFragment()

    /**
     * previewModeOnly defaults to true, so a caller must pass false explicitly to get any other
     * value.
     */
    fun actionNewJobFragmentToReceiveDataFragment(previewModeOnly: Boolean = true):
        NavDirections = NavGraphDirections.actionNewJobFragmentToReceiveDataFragment(previewModeOnly)

    fun actionJobHistoryFragmentToReceiveDataFragment(previewModeOnly: Boolean = true):
        NavDirections = NavGraphDirections.actionJobHistoryFragmentToReceiveDataFragment(previewModeOnly)

    fun actionSendAllDataToNewTicketFragment(selectedPoints: LongArray? = null): NavDirections =
        NavGraphDirections.actionSendAllDataToNewTicketFragment(selectedPoints)
  }
}
