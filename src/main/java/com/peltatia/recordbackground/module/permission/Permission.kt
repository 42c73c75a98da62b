/*
 * Answers whether the app holds every permission in one of three lists, each checked with
 * ContextCompat.checkSelfPermission against PERMISSION_GRANTED. The three methods share one loop
 * shape and differ in which list they walk and whether they log the results first.
 */
package com.peltatia.recordbackground.module.permission

import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

import com.peltatia.recordbackground.common.AppLog

class Permission {

    companion object {
        const val TAG = "Permission"
        /**
         * Returns false at the first permission that is not granted, so later entries are never
         * checked. An empty CHECK_PERMISSIONS_AFTER_REQUIRED yields true, and this method logs
         * nothing.
         */
        fun checkPermissionsAfterRequest(context: Context): Boolean {
            CHECK_PERMISSIONS_AFTER_REQUIRED.forEach {
                if (ContextCompat.checkSelfPermission(
                        context,
                        it
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return false
                }
            }
            return true
        }

        fun hasPermissions(context: Context): Boolean {
            // Logs the raw result for every entry before testing, so the log shows all states even
            // when the loop below returns early.
            PERMISSIONS_REQUIRED.forEach {
                AppLog.e(TAG, "ketqua: $it = ${ContextCompat.checkSelfPermission(context, it)}")
            }
            PERMISSIONS_REQUIRED.forEach {
                if (ContextCompat.checkSelfPermission(
                        context,
                        it
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return false
                }
            }
            return true
        }

        /**
         * Same log-then-check behaviour as hasPermissions, applied to
         * PERMISSIONS_REQUIRED_STORAGE.
         */
        fun hasPermissionsStorage(context: Context): Boolean {
            PERMISSIONS_REQUIRED_STORAGE.forEach {
                AppLog.e(TAG, "ketqua: $it = ${ContextCompat.checkSelfPermission(context, it)}")
            }
            PERMISSIONS_REQUIRED_STORAGE.forEach {
                if (ContextCompat.checkSelfPermission(
                        context,
                        it
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return false
                }
            }
            return true
        }
    }

}
