/*
 * Custom FrameLayout that plays one video through a MediaPlayer onto a TextureView, with a seek
 * bar, elapsed and total time labels, a play icon and a zoom icon. init inflates the layout and
 * creates the player, then a caller loads a source with setVideoURI, setVideoSeekToURI or
 * setDataSource. Once the source is prepared, onPrepared fits the texture view to the video's
 * aspect ratio, fills the labels and starts playback. While playing, updateProgress reposts itself
 * on the seek bar to move the bar and time label; pause and onCompletion cancel it and start posts
 * it again. When the texture is destroyed the player is released and set to null, so later player
 * calls go through the null-safe paths.
 */
package com.peltatia.recordbackground.module.video

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.MediaPlayer.OnBufferingUpdateListener
import android.media.MediaPlayer.OnCompletionListener
import android.media.MediaPlayer.OnPreparedListener
import android.media.MediaPlayer.OnVideoSizeChangedListener
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.TextureView.SurfaceTextureListener
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatSeekBar

import com.peltatia.recordbackground.R

import java.io.IOException
import java.util.Formatter

class VideoPlayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), SurfaceTextureListener,
        OnBufferingUpdateListener, OnCompletionListener,
    OnPreparedListener, OnVideoSizeChangedListener {

    private var mMediaPlayer: MediaPlayer? = null
    private var surface: Surface? = null
    private var mTextureView: TextureView
    private var mUrlVideo: String? = null
    private var timeBar: AppCompatSeekBar? = null
    private var cVideoView: RelativeLayout? = null
    private var tvTime: TextView? = null
    private var tvTimeTotal: TextView? = null
    private var icPlay:ImageView? = null
    private var icZoom:ImageView? = null
    private var btZoom:RelativeLayout? = null
    /**
     * Duration in ms, set in onPrepared. It stays 0 until then, so any updateProgress tick before
     * preparation clamps the position to 0.
     */
    private var timeTotal = 0


    /**
     * Receives View.VISIBLE whenever the play icon is shown (pause, completion) and View.GONE when
     * updateProgress hides it, so a caller can mirror the icon's state.
     */
    private var startAndStopListener: ((Int) -> Unit)? = null

    init {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.video_player, this, true)
            mTextureView = view.findViewById(R.id.textureView)
            timeBar = view.findViewById(R.id.seekBar)
            cVideoView = view.findViewById(R.id.cVideoView)
            tvTime = view.findViewById(R.id.tvTime)
            tvTimeTotal = view.findViewById(R.id.tvTimeTotal)
            icPlay = view.findViewById(R.id.icPlay)
            icZoom = view.findViewById(R.id.icZoom)
            btZoom = view.findViewById(R.id.btZoom)
            mTextureView.surfaceTextureListener = this
            // The player exists from construction, and every listener points back at this view, so
            // MediaPlayer callbacks drive the UI below.
            mMediaPlayer = MediaPlayer()
            mMediaPlayer!!.setOnBufferingUpdateListener(this)
            mMediaPlayer?.setOnCompletionListener(this)
            mMediaPlayer?.setOnPreparedListener(this)
            mMediaPlayer?.setOnVideoSizeChangedListener(this)
            // Marks audio as music; before Lollipop only the deprecated stream-type call is
            // available.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val attributes = AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build()
                mMediaPlayer?.setAudioAttributes(attributes)
            } else {
                @Suppress("DEPRECATION")
                mMediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
            }

        // Tapping the video toggles between pause and playback.
        mTextureView.setOnClickListener {
            if (isPlaying()) pause()
            else {
                start()
                timeBar?.post(updateProgress)
            }
        }

        timeBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags seek. Progress set by updateProgress arrives with fromUser false,
                // so it cannot cause a seek loop. A drag leaves playback paused until the view is
                // tapped.
                if (fromUser) {
                    pause()
                    seekTo(progress)
                }
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {

            }

            override fun onStopTrackingTouch(p0: SeekBar?) {

            }


        })

    }


    /**
     * Loads uri, prepares it and seeks to seekToPosition in ms. A null uri or any exception only
     * shows a "Not found" toast, and no error reaches the caller. MediaPlayer accepts a data
     * source only in its idle state, so a second load on the same view ends in the toast.
     */
    fun setVideoSeekToURI(uri: Uri?, seekToPosition: Int) {
        if (uri != null) {
            try {
                mMediaPlayer?.setDataSource(context, uri)
                mMediaPlayer?.prepare()
                seekTo(seekToPosition)
            } catch (ex: Exception) {
                Toast.makeText(context, "Not found", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(context, "Not found", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Same as setVideoSeekToURI without the seek, so playback starts from the beginning.
     */
    fun setVideoURI(uri: Uri?) {
        if (uri != null) {
            try {
                mMediaPlayer?.setDataSource(context, uri)
                mMediaPlayer?.prepare()
            } catch (ex: Exception) {
                Toast.makeText(context, "Not found", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(context, "Not found", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onBufferingUpdate(p0: MediaPlayer?, p1: Int) {
    }

    /**
     * At the end of the media the play icon reappears and the progress runnable is cancelled,
     * leaving the bar where the last tick put it.
     */
    override fun onCompletion(p0: MediaPlayer?) {
        icPlay?.visibility = View.VISIBLE
        startAndStopListener?.invoke(View.VISIBLE)
        timeBar?.removeCallbacks(updateProgress)
    }
    /**
     * Runs every 100 ms while it is posted. pause() and onCompletion remove it.
     */
    private val updateProgress = object : Runnable {
        // Clamps the position to timeTotal so the bar and label never pass the total. For example,
        // 10,050 ms in a 10,000 ms video shows 10,000. The animated setProgress overload exists
        // only from Android N.
        override fun run() {
            var currentProgress: Int = currentPosition()
            if (currentProgress >= timeTotal) {
                currentProgress = timeTotal
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    timeBar?.setProgress(timeTotal, true)
                } else {
                    timeBar?.progress = timeTotal
                }
            } else
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    timeBar?.setProgress(currentProgress, true)
                } else {
                    timeBar?.progress = currentProgress
                }

            // Hides the icon only once playback is confirmed running and the icon is still
            // visible, so the listener hears GONE once per change rather than on every tick.
            if (isPlaying() && icPlay?.visibility == View.VISIBLE) {
                icPlay?.setVisibility(View.GONE)
                startAndStopListener?.invoke(View.GONE)
            }
            tvTime?.setText(stringForTime(currentProgress))

            timeBar?.postDelayed(this, 100)
        }
    }

    /**
     * Records the duration, letterboxes the texture view inside cVideoView, sets the total label
     * and the bar range to the duration in ms, then starts playback, so loading a source also
     * starts it.
     */
    override fun onPrepared(mediaPlayer: MediaPlayer) {
        timeTotal = mediaPlayer.duration
        // Width over height; a 1920x1080 video gives about 1.78.
        val videoProportion = mediaPlayer.videoWidth.toFloat() / mediaPlayer.videoHeight.toFloat()
        cVideoView?.let {
            // Only a container that is laid out with no layout pending reports its final size.
            // Otherwise the sizing waits for the next layout pass.
            if (it.isLaidOut && !it.isLayoutRequested) {
                val screenWidth = it.width
                val screenHeight = it.height
                val screenProportion = screenWidth.toFloat() / screenHeight.toFloat()
                val lp: ViewGroup.LayoutParams? = mTextureView.layoutParams

                // A video relatively wider than the container keeps the full width and gets a
                // smaller height; otherwise it gets the full height and a smaller width. For
                // example, a 1.78 video in a 1080x1920 container (0.5625) becomes 1080x607.
                if (videoProportion > screenProportion) {
                    lp?.width = screenWidth
                    lp?.height = (screenWidth.toFloat() / videoProportion).toInt()
                } else {
                    lp?.width = (videoProportion * screenHeight.toFloat()).toInt()
                    lp?.height = screenHeight
                }
                mTextureView.layoutParams = lp
            } else {
                // Size the texture view once the container has been laid out
                it.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                            view: View,
                            left: Int,
                            top: Int,
                            right: Int,
                            bottom: Int,
                            oldLeft: Int,
                            oldTop: Int,
                            oldRight: Int,
                            oldBottom: Int
                    ) {
                        // Removed first so the sizing runs on a single layout pass only, using the
                        // same rule as the branch above.
                        view.removeOnLayoutChangeListener(this)
                        val screenWidth = view.width
                        val screenHeight = view.height
                        val screenProportion = screenWidth.toFloat() / screenHeight.toFloat()
                        val lp: ViewGroup.LayoutParams? = mTextureView.layoutParams
                        if (videoProportion > screenProportion) {
                            lp?.width = screenWidth
                            lp?.height = (screenWidth.toFloat() / videoProportion).toInt()
                        } else {
                            lp?.width = (videoProportion * screenHeight.toFloat()).toInt()
                            lp?.height = screenHeight
                        }
                        mTextureView.layoutParams = lp
                    }
                })
            }
        }
        // Seek bar units are milliseconds, so progress values map directly to player positions.
        tvTimeTotal?.setText(stringForTime(mediaPlayer.duration))
        timeBar?.max = mediaPlayer.duration
        start()
    }

    /**
     * Video frames render only after the player has this surface. A RuntimeException here is
     * printed and swallowed.
     */
    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        try {
            surface = Surface(surfaceTexture)
            mMediaPlayer?.setSurface(surface)
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
    }

    /**
     * Stops and releases the player, then releases the texture and surface; after this the view
     * cannot play again. Returning false tells TextureView not to release the SurfaceTexture
     * itself.
     */
    override fun onSurfaceTextureDestroyed(p0: SurfaceTexture): Boolean {
        mMediaPlayer?.stop()
        mMediaPlayer?.release()
        mMediaPlayer = null
        mTextureView.surfaceTexture?.release()
        surface?.release()
        return false
    }

    override fun onSurfaceTextureSizeChanged(p0: SurfaceTexture, p1: Int, p2: Int) {
    }

    override fun onSurfaceTextureUpdated(p0: SurfaceTexture) {
    }

    override fun onVideoSizeChanged(p0: MediaPlayer?, p1: Int, p2: Int) {
    }

    /**
     * Returns 0 after release instead of reading a null player; duration() below follows the same
     * rule.
     */
    fun currentPosition(): Int {
        return if (mMediaPlayer != null) {
            mMediaPlayer!!.currentPosition
        } else 0

    }

    fun duration(): Int {
        return if (mMediaPlayer != null) {
            mMediaPlayer!!.duration
        } else 0

    }

    /**
     * False after release as well as when paused or stopped.
     */
    fun isPlaying(): Boolean {
        return mMediaPlayer != null && mMediaPlayer!!.isPlaying
    }

    /**
     * Pauses, shows the play icon, sends View.VISIBLE to the listener and removes every pending
     * progress update.
     */
    fun pause() {
        mMediaPlayer?.pause()
        icPlay?.visibility = View.VISIBLE
        startAndStopListener?.invoke(View.VISIBLE)
        timeBar?.removeCallbacks(updateProgress)
    }

    /**
     * position is in ms. From Android O, SEEK_CLOSEST moves to the nearest frame; older versions
     * use the default seek mode.
     */
    fun seekTo(position: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mMediaPlayer?.seekTo(position.toLong(), MediaPlayer.SEEK_CLOSEST)
        } else {
            mMediaPlayer?.seekTo(position)
        }
    }

    /**
     * Unlike the URI loaders, failures here are thrown to the caller rather than shown as a toast.
     */
    @Throws(IOException::class)
    fun setDataSource(urlVideo: String) {
        mUrlVideo = urlVideo
        mMediaPlayer?.setDataSource(urlVideo)
        mMediaPlayer?.prepare()
    }

    fun setOnStartAndStopListener(listener: (Int) -> Unit) {
        this.startAndStopListener = listener
    }

    /**
     * Only taps on icZoom reach onClick; btZoom gets no listener here.
     */
    fun setOnZoomListener(onClick: () -> Unit) {

        icZoom?.setOnClickListener { onClick() }
    }

    /**
     * Posting updateProgress restarts the periodic UI refresh that pause and onCompletion
     * cancelled.
     */
    fun start() {
        mMediaPlayer?.start()
        timeBar?.post(updateProgress)
    }

    /**
     * Unlike pause, this leaves the progress runnable posted and the play icon as it is. A stopped
     * MediaPlayer must be prepared again before start can play.
     */
    fun stop() {
        mMediaPlayer?.stop()
    }


    /**
     * Formats ms as mm:ss, or h:mm:ss from one hour up. For example, 3,725,000 ms is 3725 s,
     * giving 1:02:05, and 65,000 ms gives 01:05.
     */
    fun stringForTime(timeMs: Int): String {
        val totalSeconds = timeMs / 1000
        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60 % 60
        val hours = totalSeconds / 3600
        val formatter = Formatter()
        return if (hours > 0) {
             formatter.format(
                    "%d:%02d:%02d",
                    hours,
                    minutes,
                    seconds
            ).toString()
        } else  formatter.format("%02d:%02d", minutes, seconds).toString()

    }

    fun updateIconZoom(resId:Int) {
        icZoom?.setImageResource(resId)
    }
}
