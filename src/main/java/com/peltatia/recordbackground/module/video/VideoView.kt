/*
 * Plays a video inside a FrameLayout by rendering a MediaPlayer into a TextureView taken from an
 * inflated layout. The init block creates the player and registers this view for its buffering,
 * completion, prepared and size-change events, which are all empty handlers, and sets music audio
 * attributes. Callers set a data source, which prepares the player at once, and then start, pause
 * or seek it. The player gets its output surface only when the texture becomes available. When the
 * texture is destroyed the player is released and nulled, so from then on every call does nothing
 * or returns 0 or false.
 */
package com.peltatia.recordbackground.module.video

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.widget.FrameLayout

import com.peltatia.recordbackground.R

import java.io.IOException

@Suppress("DEPRECATION")
class VideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), TextureView.SurfaceTextureListener,
    MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
    MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener {
    /**
     * Set to null once the surface texture is destroyed; each method below uses a safe call, so
     * they all do nothing after that.
     */
    private var mMediaPlayer: MediaPlayer?
    private var mUrlVideo: String? = null
    private var mUri: Uri? = null
    private val mTextureView: TextureView

    fun seekTo(milliseconds: Int) {
        // SEEK_CLOSEST exists from API 26 and moves to the frame nearest the requested time even
        // if it is not a sync frame; older releases use the default one-argument seek.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mMediaPlayer?.seekTo(milliseconds.toLong(), MediaPlayer.SEEK_CLOSEST)
        } else {
            mMediaPlayer?.seekTo(milliseconds)
        }
    }

    fun currentPosition(): Int = mMediaPlayer?.currentPosition ?: 0

    fun pause() {
        mMediaPlayer?.pause()
    }

    fun duration(): Int = mMediaPlayer?.duration ?: 0

    /**
     * Replaces the listener registered in init, so the empty onCompletion of this view no longer
     * runs; it has no effect once the player is released.
     */
    fun setOnCompletionListener(onCompletionListener: () -> Unit) {
        mMediaPlayer?.setOnCompletionListener { onCompletionListener.invoke() }
    }

    fun setOnPreparedListener(onPreparedListener: (mp: MediaPlayer) -> Unit) {
        mMediaPlayer?.setOnPreparedListener {
            onPreparedListener.invoke(it)
        }
    }

    fun setOnErrorListener(onErrorListener: (what: Int) -> Unit) {
        mMediaPlayer?.setOnErrorListener { _, what, _ ->
            onErrorListener.invoke(what)
            // Returning false reports the error as unhandled, so MediaPlayer then calls the
            // completion listener as well.
            false
        }
    }

    fun isPlaying(): Boolean = mMediaPlayer?.isPlaying ?: false

    fun start() {
        mMediaPlayer?.start()
    }

    fun stop() {
        mMediaPlayer?.stop()
    }

    /**
     * prepare() is synchronous, so this blocks the calling thread until the source is ready or
     * throws.
     */
    @Throws(IOException::class)
    fun setDataSource(urlVideo: String) {
        mUrlVideo = urlVideo
        mMediaPlayer?.setDataSource(urlVideo)
        mMediaPlayer?.prepare()
    }

    @Throws(IOException::class)
    fun setVideoURI(uri: Uri) {
        mUri = uri
        // The !! cannot fail because mUri was assigned on the line above.
        mMediaPlayer?.setDataSource(context, mUri!!)
        mMediaPlayer?.prepare()
    }

    override fun onPrepared(mp: MediaPlayer?) {}
    override fun onCompletion(mp: MediaPlayer?) {}
    override fun onVideoSizeChanged(mp: MediaPlayer?, width: Int, height: Int) {}
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        try {
            // A failure is only printed, leaving the player without an output surface.
            mMediaPlayer?.setSurface(Surface(surface))
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        mMediaPlayer?.stop()
        mMediaPlayer?.release()
        mMediaPlayer = null
        mTextureView.surfaceTexture?.release()
        // Returning false leaves releasing the SurfaceTexture to this listener, which the line
        // above does.
        return false
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
    override fun onBufferingUpdate(mp: MediaPlayer?, percent: Int) {}

    /**
     * The player is created here, before any surface exists; it receives one later in
     * onSurfaceTextureAvailable.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.video_view, this, true)
        mTextureView = findViewById(R.id.textureView)
        mTextureView.surfaceTextureListener = this
        mMediaPlayer = MediaPlayer()
        mMediaPlayer?.setOnBufferingUpdateListener(this)
        mMediaPlayer?.setOnCompletionListener(this)
        mMediaPlayer?.setOnPreparedListener(this)
        mMediaPlayer?.setOnVideoSizeChangedListener(this)
        // AudioAttributes needs API 21; older releases select the music stream type instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mMediaPlayer?.setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
            )
        } else {
            mMediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
        }
    }
}
