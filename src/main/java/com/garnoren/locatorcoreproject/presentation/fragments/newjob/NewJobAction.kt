/*
 * Actions the new job screen can send; only opening receive data, with a preview-only flag.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.newjob

import com.garnoren.locatorcoreproject.core.mvi.BaseAction

sealed class NewJobAction : BaseAction {
    data class OpenReceiveDataScreen(val previewModeOnly: Boolean) : NewJobAction()
}
