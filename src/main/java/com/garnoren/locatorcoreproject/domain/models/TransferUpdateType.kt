/*
 * Kinds of transfer event, from progress and blocking work to completion and errors.
 */
package com.garnoren.locatorcoreproject.domain.models

enum class TransferUpdateType{
	TRANSFER_MESSAGE,
	BLOCKING_WORK_IN_PROGRESS,
	BLOCKING_WORK_FINISHED,
	TRANSFER_COMPLETE,
	UPLOAD_STATUS,
	TRANSFERRED_FILES,
	ERROR_TRANSFER_FAILED,
	UNAUTHORIZED_ERROR,
	OTHER_ERROR,
}
