/*
 * Guards two fragment actions behind the fine location permission: each WithPermissionCheck call
 * runs its action at once if already granted, otherwise asks the system with its own request code.
 * The fragment must forward its permission results to onRequestPermissionsResult, which matches
 * the code and runs the action only when the grant results verify.
 */
@file:JvmName("ReceiveDataFragmentPermissionsDispatcher")

package com.garnoren.locatorcoreproject.presentation.fragments.receivedata

import android.Manifest.permission
import android.annotation.SuppressLint
import permissions.dispatcher.PermissionUtils

/**
 * The two request codes must differ so each result is routed back to the action that asked for it.
 */
private const val REQUEST_CENTERLASTLOCATION = 2

private const val REQUEST_REQUESTLOCATIONUPDATES = 3

@SuppressLint("NeedOnRequestPermissionsResult")
@SuppressWarnings("NestedBlockDepth")
fun ReceiveDataFragment.centerLastLocationWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(requireActivity(), *PERMISSION_CENTERLASTLOCATION)) {
        centerLastLocation()
    } else {
        requestPermissions(PERMISSION_CENTERLASTLOCATION, REQUEST_CENTERLASTLOCATION)
    }
}


private val PERMISSION_CENTERLASTLOCATION = arrayOf(permission.ACCESS_FINE_LOCATION)

@SuppressLint("NeedOnRequestPermissionsResult")
@SuppressWarnings("NestedBlockDepth")
fun ReceiveDataFragment.requestLocationUpdatesWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(requireActivity(), *PERMISSION_REQUESTLOCATIONUPDATES)) {
        requestLocationUpdates()
    } else {
        requestPermissions(PERMISSION_REQUESTLOCATIONUPDATES, REQUEST_REQUESTLOCATIONUPDATES)
    }
}

private val PERMISSION_REQUESTLOCATIONUPDATES = arrayOf(permission.ACCESS_FINE_LOCATION)

@SuppressWarnings("SpreadOperator", "NestedBlockDepth")
fun ReceiveDataFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    // Unknown request codes have no effect, and a denied result leaves the action unrun.
    when (requestCode) {
        REQUEST_REQUESTLOCATIONUPDATES -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                requestLocationUpdates()
            }
        }
        REQUEST_CENTERLASTLOCATION -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                centerLastLocation()
            }
        }
    }
}
