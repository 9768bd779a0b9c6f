/*
 * Exposes this fragment's navigation targets by forwarding each call to the matching
 * NavGraphDirections factory, so the actions themselves are defined on the graph. Parameter
 * defaults are null for the selectedPoints arrays and true for the boolean flags.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.receivedata

import androidx.annotation.NonNull
import androidx.navigation.NavDirections
import com.garnoren.locatorcoreproject.NavGraphDirections

/**
 * The private constructor leaves only the companion functions usable; the class is never
 * instantiated.
 */
class ReceiveDataFragmentDirections private constructor() {
    companion object {
        @NonNull
        fun openSettingsFragment(): NavDirections = NavGraphDirections.openSettingsFragment()


        @NonNull
        fun actionHomescreenToNewJobFragment(selectedPoints: LongArray? = null):
                NavDirections = NavGraphDirections.actionHomescreenToNewJobFragment(selectedPoints)

        @NonNull
        fun actionHomescreenToEulaFragment(alreadyAccepted: Boolean = true):
                NavDirections = NavGraphDirections.actionHomescreenToEulaFragment(alreadyAccepted)

        @NonNull
        fun actionHomescreenToSendAllDataFragment(): NavDirections = NavGraphDirections.actionHomescreenToSendAllDataFragment()


        @NonNull
        fun actionHomescreenToLocatorDataFragment(): NavDirections = NavGraphDirections.actionHomescreenToLocatorDataFragment()


        /**
         * Both routes into ReceiveDataFragment pass the previewModeOnly flag that
         * ReceiveDataFragmentArgs reads back, defaulting to true.
         */
        @NonNull
        fun actionNewJobFragmentToReceiveDataFragment(previewModeOnly: Boolean = true):
                NavDirections = NavGraphDirections.actionNewJobFragmentToReceiveDataFragment(previewModeOnly)


        @NonNull
        fun actionJobHistoryFragmentToReceiveDataFragment(previewModeOnly: Boolean = true):
                NavDirections = NavGraphDirections.actionJobHistoryFragmentToReceiveDataFragment(previewModeOnly)


        @NonNull
        fun actionSendAllDataToNewTicketFragment(selectedPoints: LongArray? = null):
                NavDirections = NavGraphDirections.actionSendAllDataToNewTicketFragment(selectedPoints)
    }
}
