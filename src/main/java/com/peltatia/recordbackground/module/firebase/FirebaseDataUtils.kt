/*
 * Reads an integer from the Firebase Realtime Database node release/maxRandom and passes it to
 * Pref.putInt under the key PREF_MAX_RANDOM. updateValueRandom only registers a listener, so the
 * preference is written later, from the database callbacks.
 */
package com.peltatia.recordbackground.module.firebase

import android.content.Context

import com.peltatia.recordbackground.common.AppLog
import com.peltatia.recordbackground.common.Pref
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

class FirebaseDataUtils {

    companion object {
        const val TAG = "FirebaseDataUtils"
        private fun root(): String {
            return "release"
        }

        private fun getNodeRandom(): String {
            return root() + "/maxRandom"
        }

        fun updateValueRandom(context: Context) {
            val firebaseDatabase = FirebaseDatabase.getInstance()
            val rootReference = firebaseDatabase.reference
            val randomReference = rootReference.child(getNodeRandom())
            AppLog.e(TAG, "updateValueRandom")
            // addValueEventListener fires once with the current value and again on every change.
            // No reference to the listener is kept, so it stays registered, and each call to
            // updateValueRandom adds another one.
            randomReference.addValueEventListener(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    val value = snapshot.value as Long?
                    AppLog.e(TAG, "updateValueRandom value $value")
                    // A missing node gives null and is skipped. A negative number also returns
                    // early, so the previously stored preference stays as it was.
                    value?.let {
                        if (it < 0) {
                            return
                        }
                        Pref.putInt(context, "PREF_MAX_RANDOM", it.toInt())
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                    AppLog.e(TAG, "updateValueRandom $error")
                }
            })
        }
    }

}
