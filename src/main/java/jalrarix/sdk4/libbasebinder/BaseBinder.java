package jalrarix.sdk4.libbasebinder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Binds once per process to the terminal's base service. The connection arrives on the main
 * thread, so getInstance waits for it (at most CONNECT_TIMEOUT_SECONDS) and must be called, with
 * the constructors of Core, Dock and IDCard, off the main thread.
 */
public class BaseBinder {

    public static final String SERVICE_ACTION = "jalrarix.sdk4.base.IBaseService";
    public static final String SERVICE_PACKAGE = "jalrarix.sdk4.base";
    static final long CONNECT_TIMEOUT_SECONDS = 5;

    private static final CountDownLatch sConnected = new CountDownLatch(1);
    private static volatile IBinder sBinder;
    private static boolean sBound;

    private static final ServiceConnection sConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            sBinder = service;
            sConnected.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            sBinder = null;
        }
    };

    public static void getInstance(Context context) {
        synchronized (BaseBinder.class) {
            if (!sBound) {
                Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
                sBound = context.getApplicationContext().bindService(intent, sConnection, Context.BIND_AUTO_CREATE);
            }
            if (!sBound) {
                return;
            }
        }
        try {
            sConnected.await(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The connected base service, or null when there is none. */
    public IBinder queryBinder(int binderCode) {
        return sBinder;
    }
}
