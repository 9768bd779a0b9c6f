/*
 * Change for opening the receive data screen, keeping the preview-only flag.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.newjob

sealed class NewJobChange {
    data class ReceiveDataScreenOpened(val previewModeOnly: Boolean) : NewJobChange()
}
