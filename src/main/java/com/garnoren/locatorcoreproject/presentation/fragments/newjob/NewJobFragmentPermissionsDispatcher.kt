/*
 * Wraps getCameraPermission in a check for the two external storage permissions. If both are
 * already granted, it runs at once. Otherwise it requests them under a fixed code, and the result
 * handler runs it only when every permission was granted.
 */
@file:JvmName("NewJobFragmentPermissionsDispatcher")

package com.garnoren.locatorcoreproject.presentation.fragments.newjob

import android.Manifest
import permissions.dispatcher.PermissionUtils

private const val REQUEST_GETCAMERAPERMISSION = 1

private val PERMISSION_GETCAMERAPERMISSION = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

fun NewJobFragment.getCameraPermissionWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(requireActivity(), *PERMISSION_GETCAMERAPERMISSION)) {
        getCameraPermission()
    } else {
        requestPermissions(PERMISSION_GETCAMERAPERMISSION, REQUEST_GETCAMERAPERMISSION)
    }
}

/**
 * The fragment must forward its permission results here. Other request codes and any denial do
 * nothing.
 */
fun NewJobFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_GETCAMERAPERMISSION -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                getCameraPermission()
            }
        }
    }
}
