/*
 * Plays one stream at a time: play stops the current one, starts the service, prepares a new
 * MediaPlayer asynchronously and, once it is prepared, starts playback and opens a second HTTP
 * connection that a worker thread reads for metadata. stop releases the player, disconnects that
 * reader and clears the title and art; fail sends ERROR after it. The worker posts its results to
 * the main looper, and every status change goes to listeners through Tools.dispatch.
 */
package com.selvito.lavozdelcaribefm.services

import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Binder
import android.os.Handler
import android.os.Looper
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import com.selvito.lavozdelcaribefm.helper.Tools
import com.selvito.lavozdelcaribefm.services.metadata.Metadata
import java.io.DataInputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Plays the radio stream with MediaPlayer and reads the stream's ICY metadata, telling Tools' listeners the
 * status ("PlaybackStatus_" + LOADING, PLAYING, PAUSED, STOPPED or ERROR). It is started while it plays, so
 * the stream outlives the screens, and it pauses while a phone call rings or is active.
 */
class RadioService : Service() {
    inner class LocalBinder : Binder() {
        val service get() = this@RadioService
    }

    private var player: MediaPlayer? = null
    private var status = STOPPED
    private var metadataConnection: HttpURLConnection? = null
    var streamUrl: String? = null
        private set
    var metaData: Metadata? = null
        private set
    var albumArt: Bitmap? = null
        private set
    val audioSessionId get() = player?.audioSessionId ?: 0
    val isPlaying get() = status == PLAYING

    private val phoneStateListener = object : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, phoneNumber: String?) {
            // Ringing and off-hook are both non-idle, so playback pauses when a call rings and
            // stays paused through it.
            if (state != TelephonyManager.CALL_STATE_IDLE && isPlaying) {
                player?.pause()
                setStatus(PAUSED)
            } else if (state == TelephonyManager.CALL_STATE_IDLE && status == PAUSED) {
                player?.start()
                setStatus(PLAYING)
            }
        }
    }

    override fun onBind(intent: Intent) = LocalBinder()

    override fun onDestroy() {
        stop()
        super.onDestroy()
    }

    /** Stops the stream that plays when it is this one; else plays this one. */
    fun playOrPause(url: String) {
        // The same URL while loading, paused or stopped, or any other URL, restarts from scratch
        // through play.
        if (isPlaying && url == streamUrl) stop() else play(url)
    }

    private fun play(url: String) {
        stop()
        // Being started, not only bound, keeps the service alive after every client unbinds; it
        // comes after stop, whose stopSelf ended the started state.
        startService(Intent(this, RadioService::class.java))
        (getSystemService(TELEPHONY_SERVICE) as TelephonyManager).listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
        streamUrl = url
        setStatus(LOADING)
        val player = MediaPlayer()
        this.player = player
        player.setAudioStreamType(AudioManager.STREAM_MUSIC)
        player.setOnPreparedListener {
            it.start()
            setStatus(PLAYING)
            val sessionId = it.audioSessionId
            Tools.dispatch { listener -> listener.onAudioSessionId(sessionId) }
            readMetadata(url)
        }
        player.setOnErrorListener { _, _, _ ->
            fail()
            true
        }
        try {
            player.setDataSource(url)
            player.prepareAsync()
        } catch (e: Exception) {
            fail()
        }
    }

    private fun fail() {
        stop()
        setStatus(ERROR)
    }

    fun stop() {
        player?.release()
        player = null
        // Disconnecting closes the connection under the reader, whose read then fails and ends its
        // thread; nulling the field fails the identity check for any result already posted.
        metadataConnection?.disconnect()
        metadataConnection = null
        metaData = null
        albumArt = null
        setStatus(STOPPED)
        stopSelf()
    }

    private fun setStatus(status: String) {
        this.status = status
        Tools.dispatch { it.onEvent(status) }
    }

    /** Reads the metadata block that follows every icy-metaint bytes of audio, until the stream stops. */
    private fun readMetadata(url: String) {
        val connection = URL(url).openConnection() as? HttpURLConnection ?: return
        metadataConnection = connection
        val main = Handler(Looper.getMainLooper())
        Thread {
            try {
                // Must precede getHeaderFieldInt, which sends the request; set afterwards it would
                // throw IllegalStateException.
                connection.setRequestProperty("Icy-MetaData", "1")
                // The count of audio bytes between metadata blocks; a missing or non-numeric
                // header gives 0, and the loop never runs.
                val interval = connection.getHeaderFieldInt("icy-metaint", 0)
                val input = DataInputStream(connection.inputStream)
                val audio = ByteArray(interval)
                while (interval > 0) {
                    input.readFully(audio)
                    // The length byte counts 16-byte units, so 5 gives 80 bytes. At end of stream
                    // read returns -1, and the negative size throws, ending the thread.
                    val block = ByteArray(input.read() * 16)
                    input.readFully(block)
                    val fields = STREAM_FIELDS.findAll(String(block)).associate { it.groupValues[1] to it.groupValues[2] }
                    val title = fields["StreamTitle"] ?: continue
                    // 'Artist - Song' gives artist 'Artist' and song 'Song'; 'A - B - C' gives 'A'
                    // and 'B - C'; a title without ' - ' gives a null artist and the whole title
                    // as song.
                    val meta = Metadata(title.substringBefore(" - ", "").ifEmpty { null }, title.substringAfter(" - "))
                    // Fetched on the worker; an exception or undecodable data leaves art null
                    // without ending the loop.
                    val art = fields["StreamUrl"]?.let { runCatching { BitmapFactory.decodeStream(URL(it).openStream()) }.getOrNull() }
                    main.post {
                        // Discards results from a reader that stop or a newer play has since
                        // replaced.
                        if (metadataConnection === connection) {
                            metaData = meta
                            albumArt = art
                            Tools.dispatch { it.onMetaDataReceived(meta, art) }
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }.start()
    }

    companion object {
        private const val LOADING = "PlaybackStatus_LOADING"
        private const val PLAYING = "PlaybackStatus_PLAYING"
        private const val PAUSED = "PlaybackStatus_PAUSED"
        private const val STOPPED = "PlaybackStatus_STOPPED"
        private const val ERROR = "PlaybackStatus_ERROR"
        private val STREAM_FIELDS = Regex("(\\w+)='(.*?)';")
    }
}
