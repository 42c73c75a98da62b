/*
 * Reads and writes typed values in a single app-private SharedPreferences file. Getters return the
 * caller's default when the read throws, for example when the key holds a value of another type.
 * Setters do nothing for a null or empty key. They write with a blocking commit unless isAsync is
 * true, in which case they use apply, and any failure is rethrown as a plain Exception carrying
 * the method name. One clear variant wipes the store whenever the saved version code differs from
 * the one passed in.
 */
package com.peltatia.recordbackground.common

import android.content.Context
import android.content.SharedPreferences

class Pref {
    //<editor-fold desc="GET">

    companion object {
        /**
         * The file name is the package name with "Pref" appended, so every method here reads and
         * writes the same store.
         */
        private fun getSettings(context: Context): SharedPreferences {
            return context.getSharedPreferences(context.packageName + "Pref", Context.MODE_PRIVATE)
        }

        /**
         * Any exception during the read is swallowed and defaultValue is returned. The getters
         * below follow the same pattern.
         */
        fun getBoolean(context: Context, key: String?, defaultValue: Boolean): Boolean {
            return try {
                getSettings(context).getBoolean(key, defaultValue)
            } catch (e: Exception) {
                defaultValue
            }

        }

        fun getInt(context: Context, key: String?, defaultValue: Int): Int {
            return try {
                getSettings(context).getInt(key, defaultValue)
            } catch (e: Exception) {
                defaultValue
            }

        }

        fun getLong(context: Context, key: String?, defaultValue: Long): Long {
            return try {
                getSettings(context).getLong(key, defaultValue)
            } catch (e: Exception) {
                defaultValue
            }

        }

        fun getString(context: Context, key: String?, defaultValue: String?): String? {
            return try {
                getSettings(context).getString(key, defaultValue)
            } catch (e: Exception) {
                defaultValue
            }

        }

        //</editor-fold>

        //<editor-fold desc="PUT">
        fun putBoolean(context: Context, key: String?, value: Boolean) {
            // Delegates with isAsync false, so the value is written with a synchronous commit.
            putBoolean(context, key, value, false)
        }

        /**
         * A null or "" key returns without writing. apply updates memory at once and writes to
         * disk later, while commit blocks until the disk write finishes. The putInt, putLong and
         * putString variants below repeat this flow.
         */
        fun putBoolean(context: Context, key: String?, value: Boolean, isAsync: Boolean = false) {
            if (key == null || key == "") {
                return
            }
            try {
                val editor = getSettings(context).edit()
                editor.putBoolean(key, value)
                if (isAsync) {
                    editor.apply()
                } else {
                    editor.commit()
                }
            } catch (e: Exception) {
                // The cause is wrapped only as text in the message, so callers receive a generic
                // Exception rather than the original type.
                throw Exception("putBoolean -> $e")
            }

        }

        fun putInt(context: Context, key: String?, value: Int) {
            putInt(context, key, value, false)
        }

        fun putInt(context: Context, key: String?, value: Int, isAsync: Boolean = false) {
            if (key == null || key == "") {
                return
            }
            try {
                val editor = getSettings(context).edit()
                editor.putInt(key, value)
                if (isAsync) {
                    editor.apply()
                } else {
                    editor.commit()
                }
            } catch (e: Exception) {
                throw Exception("putInt -> $e")
            }

        }

        fun putLong(context: Context, key: String?, value: Long) {
            putLong(context, key, value, false)
        }

        fun putLong(context: Context, key: String?, value: Long, isAsync: Boolean = false) {
            if (key == null || key == "") {
                return
            }
            try {
                val editor = getSettings(context).edit()
                editor.putLong(key, value)
                if (isAsync) {
                    editor.apply()
                } else {
                    editor.commit()
                }
            } catch (e: Exception) {
                throw Exception("putLong -> $e")
            }

        }

        fun putString(context: Context, key: String?, value: String?) {
            putString(context, key, value, false)
        }

        fun putString(context: Context, key: String?, value: String?, isAsync: Boolean = false) {
            if (key == null || key == "") {
                return
            }
            try {
                val editor = getSettings(context).edit()
                editor.putString(key, value)
                if (isAsync) {
                    editor.apply()
                } else {
                    editor.commit()
                }
            } catch (e: Exception) {
                throw Exception("putString -> $e")
            }

        }

        //</editor-fold>

        //<editor-fold desc="REMOVE">
        fun clear(context: Context, complete: () -> Unit) {
            // apply clears the in-memory values at once, so complete can run before the disk write
            // finishes.
            getSettings(context).edit().clear().apply()
            complete.invoke()
        }

        /**
         * The stored code defaults to 0 when missing. For example, stored 3 and versionCode 4
         * clears every key and then saves 4. A fresh store with versionCode 0 clears nothing and
         * writes nothing.
         */
        fun clear(context: Context, versionCode: Int) {
            val currentVersionCode = getInt(context, "KEY_VERSION_CODE", 0)
            if (currentVersionCode != versionCode) {
                getSettings(context).edit().clear().apply()
                // This runs after the clear, so only the new version code survives. It is written
                // with a blocking commit.
                putInt(context, "KEY_VERSION_CODE", versionCode)
            }
        }
    }
    //</editor-fold>
}
