package com.arcsoft.closeli.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds screens to the {@link CameraService} and hands the running service to the camera session.
 * Bindings are undone in the reverse order they were made.
 */
public class ServiceHelper {

    private static final class Binding {
        final Context context;
        final ServiceConnection connection;

        Binding(Context context, ServiceConnection connection) {
            this.context = context;
            this.connection = connection;
        }
    }

    private static final List<Binding> bindings = new ArrayList<Binding>();

    private ServiceHelper() {
    }

    /** The camera service while it runs, or null. */
    public static CameraService getService() {
        return CameraService.getRunning();
    }

    /**
     * Binds the context to the camera service (starting it when needed) and returns the service
     * if it already runs. The listener, if any, hears the connection too.
     */
    public static CameraService bindService(Context context, final ServiceConnection listener) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (listener != null) {
                    listener.onServiceConnected(name, service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                if (listener != null) {
                    listener.onServiceDisconnected(name);
                }
            }
        };
        if (context.bindService(new Intent(context, CameraService.class), connection, Context.BIND_AUTO_CREATE)) {
            synchronized (bindings) {
                bindings.add(new Binding(context, connection));
            }
        }
        return CameraService.getRunning();
    }

    /** Undoes the latest binding that bindService made. */
    public static void unbindService(CameraService service) {
        Binding binding = null;
        synchronized (bindings) {
            if (!bindings.isEmpty()) {
                binding = bindings.remove(bindings.size() - 1);
            }
        }
        if (binding != null) {
            try {
                binding.context.unbindService(binding.connection);
            } catch (IllegalArgumentException e) {
                // the context was already unbound by the system
            }
        }
    }
}
