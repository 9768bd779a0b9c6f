/*
 * Holds the navigation targets reachable from the new job screen. Each factory forwards to the
 * matching global action in NavGraphDirections and passes its arguments on unchanged. The defaults
 * repeat those of the global actions: no selected points, EULA already accepted, preview mode on.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.newjob

import androidx.navigation.NavDirections
import com.garnoren.locatorcoreproject.NavGraphDirections

/**
 * The private constructor leaves only the companion factories usable.
 */
class NewJobFragmentDirections private constructor() {
  companion object {
    fun openSettingsFragment(): NavDirections = NavGraphDirections.openSettingsFragment()

    fun actionHomescreenToNewJobFragment(selectedPoints: LongArray? = null):
        NavDirections = NavGraphDirections.actionHomescreenToNewJobFragment(selectedPoints)

    fun actionHomescreenToEulaFragment(alreadyAccepted: Boolean = true):
        NavDirections = NavGraphDirections.actionHomescreenToEulaFragment(alreadyAccepted)

    fun actionHomescreenToSendAllDataFragment(): NavDirections =
        NavGraphDirections.actionHomescreenToSendAllDataFragment()

    fun actionHomescreenToLocatorDataFragment(): NavDirections =
        NavGraphDirections.actionHomescreenToLocatorDataFragment()

    /**
     * Leaving out the flag opens the receive data screen in preview mode, since the default is
     * true.
     */
    fun actionNewJobFragmentToReceiveDataFragment(previewModeOnly: Boolean = true):
        NavDirections = NavGraphDirections.actionNewJobFragmentToReceiveDataFragment(previewModeOnly)

    fun actionJobHistoryFragmentToReceiveDataFragment(previewModeOnly: Boolean = true):
        NavDirections = NavGraphDirections.actionJobHistoryFragmentToReceiveDataFragment(previewModeOnly)

    /**
     * A null array sends no selected points.
     */
    fun actionSendAllDataToNewTicketFragment(selectedPoints: LongArray? = null):
        NavDirections = NavGraphDirections.actionSendAllDataToNewTicketFragment(selectedPoints)
  }
}
