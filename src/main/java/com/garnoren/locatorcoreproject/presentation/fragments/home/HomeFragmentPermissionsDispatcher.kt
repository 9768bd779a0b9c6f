/*
 * Gates HomeFragment's getAppPermissions behind both external-storage permissions: the check runs
 * it at once when both are held and otherwise requests them, and the result handler runs it after
 * a full grant.
 */
@file:JvmName("HomeFragmentPermissionsDispatcher")

package com.garnoren.locatorcoreproject.presentation.fragments.home

import permissions.dispatcher.PermissionUtils

private const val REQUEST_GETAPPPERMISSIONS = 0

private val PERMISSION_GETAPPPERMISSIONS = arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")

fun HomeFragment.getAppPermissionsWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(requireActivity(), *PERMISSION_GETAPPPERMISSIONS)) {
        getAppPermissions()
    } else {
        requestPermissions(PERMISSION_GETAPPPERMISSIONS, REQUEST_GETAPPPERMISSIONS)       }
}

fun HomeFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_GETAPPPERMISSIONS -> {
            // Any denied entry skips the call, and nothing else happens on denial.
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                getAppPermissions()
            }
        }
    }
}
