// Stand-in for the Firebase Realtime Database, which is not served here. A read GETs the database's REST form,
// <firebase.url>/<path>.json; the system property firebase.url names the server, and unset, reads fail as
// offline ones do.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import org.json.JSONTokener
import java.net.URL

class FirebaseDatabase private constructor() {
    val reference = DatabaseReference("")

    companion object {
        fun getInstance() = FirebaseDatabase()
    }
}

class DatabaseReference(private val path: String) {
    fun child(name: String) = DatabaseReference("$path/$name")

    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        val main = Handler(Looper.getMainLooper())
        Thread {
            try {
                val value = JSONTokener(URL(System.getProperty("firebase.url") + "$path.json").readText()).nextValue()
                main.post { listener.onDataChange(DataSnapshot(if (value == JSONObject.NULL) null else value)) }
            } catch (e: Exception) {
                main.post { listener.onCancelled(DatabaseError()) }
            }
        }.start()
    }
}

class DataSnapshot(private val value: Any?) {
    fun <T> getValue(type: Class<T>): T? = type.cast(value)
}

class DatabaseError

interface ValueEventListener {
    fun onDataChange(dataSnapshot: DataSnapshot)

    fun onCancelled(databaseError: DatabaseError)
}
