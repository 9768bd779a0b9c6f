/*
 * No-op callback for a dialog cancel that needs no handling.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.receivedata

object MapTypeDialogEmptyCancelAction:()->Unit {
    override fun invoke() {}
}
