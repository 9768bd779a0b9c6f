/*
 * Dismisses whatever dialog the shared reference holds when invoked, and does nothing while it is
 * null.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.receivedata

import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref

class DialogDismissAction(
	private val dialog: Ref.ObjectRef<AlertDialog?>
) : () -> Unit {
    override fun invoke() {
        dialog.element?.dismiss()
    }
}
