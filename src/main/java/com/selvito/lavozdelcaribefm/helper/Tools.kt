/*
 * The listener list lives in the companion, so it is shared process-wide and instances of the
 * class add nothing; RadioService sends its events to it through dispatch.
 */
package com.selvito.lavozdelcaribefm.helper

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import com.selvito.lavozdelcaribefm.services.metadata.Metadata

/** Passes the radio service's events to the registered screens, on the main thread. */
class Tools(context: Context) {
    interface EventListener {
        fun onEvent(status: String)

        fun onAudioSessionId(audioSessionId: Int?)

        fun onMetaDataReceived(meta: Metadata?, image: Bitmap?)
    }

    companion object {
        private val listeners = ArrayList<EventListener>()

        fun registerAsListener(listener: EventListener) {
            listeners.add(listener)
        }

        fun unregisterAsListener(listener: EventListener) {
            listeners.remove(listener)
        }

        fun dispatch(event: (EventListener) -> Unit) {
            // Posts to the main looper and iterates a copy, so a listener may unregister while
            // being called without a ConcurrentModificationException.
            Handler(Looper.getMainLooper()).post { ArrayList(listeners).forEach(event) }
        }
    }
}
