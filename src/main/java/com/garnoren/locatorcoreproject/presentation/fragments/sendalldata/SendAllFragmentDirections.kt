/*
 * Gives the send-all screen its navigation actions by passing each call to NavGraphDirections with
 * its arguments unchanged, and holds no state of its own.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.sendalldata

import androidx.navigation.NavDirections
import com.garnoren.locatorcoreproject.NavGraphDirections

/**
 * The private constructor means only the companion functions can be used.
 */
class SendAllFragmentDirections private constructor() {
    companion object {
        fun openSettingsFragment(): NavDirections = NavGraphDirections.openSettingsFragment()
        /**
         * A null default means no points are preselected unless the caller passes some.
         */
        fun actionHomescreenToNewJobFragment(selectedPoints: LongArray? = null): NavDirections = NavGraphDirections.actionHomescreenToNewJobFragment(selectedPoints)
        fun actionHomescreenToEulaFragment(alreadyAccepted: Boolean = true): NavDirections = NavGraphDirections.actionHomescreenToEulaFragment(alreadyAccepted)
        fun actionHomescreenToSendAllDataFragment(): NavDirections = NavGraphDirections.actionHomescreenToSendAllDataFragment()
        fun actionHomescreenToLocatorDataFragment(): NavDirections = NavGraphDirections.actionHomescreenToLocatorDataFragment()
        /**
         * Preview mode is on unless false is passed.
         */
        fun actionNewJobFragmentToReceiveDataFragment(previewModeOnly: Boolean = true): NavDirections = NavGraphDirections.actionNewJobFragmentToReceiveDataFragment(previewModeOnly)
        fun actionJobHistoryFragmentToReceiveDataFragment(previewModeOnly: Boolean = true): NavDirections = NavGraphDirections.actionJobHistoryFragmentToReceiveDataFragment(previewModeOnly)
        fun actionSendAllDataToNewTicketFragment(selectedPoints: LongArray? = null): NavDirections = NavGraphDirections.actionSendAllDataToNewTicketFragment(selectedPoints)
    }
}
