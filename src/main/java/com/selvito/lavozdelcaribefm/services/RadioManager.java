/*
 * One lazily created instance holds a ServiceConnection that stores the bound RadioService in a
 * static field, so every caller sees the same reference. playOrPause calls the service unchecked
 * and needs bind to have connected first; stopServices and isPlaying treat an unbound service as
 * stopped.
 */
package com.selvito.lavozdelcaribefm.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/** The screens' one handle on the radio service: binds to it and passes play, pause and stop on. */
public class RadioManager {
    private static RadioManager instance;
    private static RadioService service;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((RadioService.LocalBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this when the service's process is lost, not on unbind, so service
            // keeps its value after unbind.
            service = null;
        }
    };

    public static RadioManager with() {
        if (instance == null) {
            instance = new RadioManager();
        }
        return instance;
    }

    /** Null until the service is bound. */
    public static RadioService getService() {
        return service;
    }

    public void playOrPause(String streamUrl) {
        service.playOrPause(streamUrl);
    }

    public void stopServices() {
        if (service != null) {
            service.stop();
        }
    }

    public boolean isPlaying() {
        return service != null && service.isPlaying();
    }

    public void bind(Context context) {
        context.bindService(new Intent(context, RadioService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public void unbind(Context context) {
        // Throws IllegalArgumentException if this connection is not bound to the context.
        context.unbindService(connection);
    }
}
