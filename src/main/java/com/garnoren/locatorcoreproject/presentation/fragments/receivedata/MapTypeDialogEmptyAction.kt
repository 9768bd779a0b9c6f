/*
 * Does nothing when invoked, for a dialog button needing no action.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.receivedata

object MapTypeDialogEmptyAction :()->Unit{
    override fun invoke() {}
}
