/*
 * Turns hardware volume key presses into app callbacks through a media session whose playback is
 * routed to a custom remote volume provider. createMediaSession builds the one shared session,
 * reports it as playing and makes it active. releaseMediaSession releases and clears it. For each
 * press the provider does nothing while the playing-video preference is set. Otherwise it moves
 * its own tracked level by one step, invokes up or down, and writes that level to the music
 * stream.
 */
package com.peltatia.recordbackground.service

import android.content.Context
import android.media.AudioManager
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.media.VolumeProviderCompat

import com.peltatia.recordbackground.common.AppLog
import com.peltatia.recordbackground.common.Pref
import com.peltatia.recordbackground.videolist.ActivityPlayerKt

class HardKeyManager {
    /**
     * Keeps the level captured at creation and updates only its own copy, so stream changes made
     * elsewhere are not seen.
     */
    class HardKeyVolumeProvider(
        private val context: Context,
        private val up: () -> Unit,
        private val manager: AudioManager?,
        private val down: () -> Unit,
        maxVolume: Int,
        currentVolume: Int
    ) : VolumeProviderCompat(
        VolumeProviderCompat.VOLUME_CONTROL_RELATIVE,
        maxVolume,
        currentVolume
    ) {
        /**
         * With relative control, key presses arrive in onAdjustVolume; this override only logs and
         * defers to the base class.
         */
        override fun onSetVolumeTo(volume: Int) {
            super.onSetVolumeTo(volume)
            AppLog.e(TAG, "onSetVolumeTo")
        }

        override fun onAdjustVolume(direction: Int) {
            AppLog.e(TAG, "onAdjustVolume")
            // While the flag is true the press is consumed: no callback runs and the stream is not
            // changed.
            if (Pref.getBoolean(context, ActivityPlayerKt.PLAYING_VIDEO, false)) {
                // No action taken if playing video
            } else {
                // Example with maxVolume 15 and currentVolume 15: an up press gives minOf(16, 15)
                // = 15, up is still invoked and the stream is set to 15 again. A direction of 0
                // does nothing.
                if (direction > 0) {
                    // The level stays within 0..maxVolume, so a press back at either end moves it.
                    currentVolume = minOf(currentVolume + 1, maxVolume)
                    up.invoke()
                    // Flags of 0 change the stream without showing the system volume UI.
                    manager?.setStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        currentVolume,
                        0
                    )
                } else if (direction < 0) {
                    currentVolume = maxOf(currentVolume - 1, 0)
                    down.invoke()
                    manager?.setStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        currentVolume,
                        0
                    )
                }
            }
        }

    }

    companion object {
        private const val TAG = "HardKey"

        /**
         * Holds one session at a time; calling createMediaSession again replaces the reference
         * without releasing the earlier session.
         */
        private var mediaSession: MediaSessionCompat? = null

        private fun createVolumeProvider(context: Context, up: () -> Unit, down: () -> Unit): VolumeProviderCompat {
            // If the audio service is absent, both levels fall back to 0, so every press leaves
            // the level at 0.
            val manager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
            val currentVolume = manager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0

            val maxVolume = manager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ?: 0
            return HardKeyVolumeProvider(context, up, manager, down, maxVolume, currentVolume)
        }

        fun createMediaSession(context: Context, up: () -> Unit, down: () -> Unit, tag: String) {
            AppLog.e(TAG, "createMediaSession")
            mediaSession = MediaSessionCompat(context, tag)
            mediaSession?.setFlags(
                MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                        or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
                        or MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS
            )
            // A playing state at position 0 and speed 1, together with activation below, is what
            // lets the system direct volume keys to this session.
            mediaSession?.setPlaybackState(
                PlaybackStateCompat.Builder().setState(
                    PlaybackStateCompat.STATE_PLAYING,
                    0L,
                    1f
                ).build()
            )
            // Remote playback sends volume keys to the provider instead of the local stream, and
            // the provider then sets the stream itself.
            mediaSession?.setPlaybackToRemote(createVolumeProvider(context, up, down))
            mediaSession?.isActive = true
        }

        /**
         * Does nothing when no session exists, and clears the reference so a new session can be
         * created.
         */
        fun releaseMediaSession() {
            mediaSession?.release()
            mediaSession = null
        }
    }
}
