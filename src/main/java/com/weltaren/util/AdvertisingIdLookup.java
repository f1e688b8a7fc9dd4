/*
 * Fetches the advertising id and the limit-ad-tracking flag by binding directly to the Google Play
 * Services identifier service and speaking its binder protocol by hand. getAdvertisingId starts a
 * worker thread that calls getAdvertisingIdInfo. That call blocks until
 * AdvertisingServiceConnection hands over the binder through a one-slot queue, then queries the
 * binder through AdvertisingIdServiceProxy and wraps both answers in AdvertisingIdInfo. The
 * outcome is posted back to the listener on the activity's UI thread. The lookup must not run on
 * the main thread, because the service connection callback it waits for is delivered there.
 */
package com.weltaren.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.weltaren.Logger;
import com.weltaren.WeltarenError;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public class AdvertisingIdLookup {

    /**
     * Gets one callback per getAdvertisingId call, on the UI thread: the id on success, or an
     * error when tracking is limited or the lookup throws.
     */
    public interface AdvertisingIdListener {
        public void onSuccess(String advertisingId);

        public void onError(WeltarenError error);
    }

    /**
     * Static-only holder; each lookup binds and unbinds its own service connection, so no state is
     * shared between calls.
     */
    public static final class AdvertisingIdClient {
        /**
         * Looks up the advertising id on a background thread and passes it to the listener on the UI thread.
         * <p>
         * If the user limits ad tracking, the listener gets {@link WeltarenError#API_ERROR_USER_OPT_OUT}
         * instead of the id.
         * </p>
         *
         * @param activity used for the lookup and for posting back to the UI thread
         * @param listener Listener to pass data back to
         */
        public static void getAdvertisingId(final Activity activity, final AdvertisingIdListener listener) {
            // A null listener is rejected on the caller's thread before any thread starts, since
            // every outcome is delivered only through it.
            if (listener == null) {
                throw new RuntimeException("You can't pass a null listener to AdvertisingIdClient.");
            }
            // A separate thread is needed because getAdvertisingIdInfo throws
            // IllegalStateException on the main thread and blocks until the service connects.
            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        final AdvertisingIdInfo adInfo = getAdvertisingIdInfo(activity);
                        final String weltarenUDID = adInfo.getId();
                        final boolean optOutEnabled = adInfo.isLimitAdTracking();

                        Logger.log("optOutEnabled: " + optOutEnabled, 0);
                        // Both values are captured as finals before posting. When tracking is
                        // limited the listener gets the opt-out error, and the id is not passed
                        // on.
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (optOutEnabled) {
                                    listener.onError(WeltarenError.API_ERROR_USER_OPT_OUT);
                                } else {
                                    listener.onSuccess(weltarenUDID);
                                }
                            }
                        });
                    } catch (Exception e) {
                        // Every failure maps to the same error code: a missing package, a refused
                        // bind, a remote error, an interrupt or the main-thread check. The inner
                        // runOnUiThread is already on the UI thread, so it runs its body at once.
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        listener.onError(WeltarenError.API_ERROR_PLAY_SERVICES_ADVERTISER_ID_EXCEPTION);
                                    }
                                });
                            }
                        });
                    }
                }
            });
            t.start();
        }

        /**
         * Retrieves the Advertising Id info.
         * <p>
         * <b>Cannot be called from the main thread</b>
         * </p>
         *
         * @throws Exception if the adId cannot be retrieved due to Google Play Services not
         *                   being available or not working properly on this device
         */
        public static AdvertisingIdInfo getAdvertisingIdInfo(Context context) throws Exception {
            // Comparing loopers detects the main thread. Blocking there would never end, because
            // onServiceConnected is delivered on the main thread and could not fill the queue.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new IllegalStateException("Cannot be called from the main thread");
            }
            PackageManager pm = context.getPackageManager();
            // Throws PackageManager.NameNotFoundException when the named package is not installed,
            // which ends the lookup before any bind. The returned info is not used.
            pm.getPackageInfo("com.android.vending", 0);

            AdvertisingServiceConnection connection = new AdvertisingServiceConnection();
            // setPackage pins the intent to one package, so only that package's service can answer
            // the bind.
            Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
            intent.setPackage("com.google.android.gms");
            // BIND_AUTO_CREATE starts the service if needed. A false result means no matching
            // service was bound, and it is reported as an IOException.
            boolean connectionStatus = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            if (!connectionStatus) {
                throw new IOException("Google Play connection failed");
            }
            // Once the bind has succeeded, the finally block unbinds whether the binder wait or
            // either remote call fails.
            try {
                AdvertisingIdServiceProxy proxy = new AdvertisingIdServiceProxy(connection.takeBinder());
                // The two remote calls run in order on the same binder; true is sent as the hint
                // for the tracking query.
                return new AdvertisingIdInfo(proxy.getAdvertisingId(), proxy.isLimitAdTrackingEnabled(true));
            } finally {
                context.unbindService(connection);
            }
        }

        /**
         * Bridges the asynchronous connect callback to the blocking caller. The callback puts the
         * binder into a queue of capacity 1, and takeBinder waits on that queue.
         */
        private static final class AdvertisingServiceConnection implements ServiceConnection {
            /**
             * takeBinder may run only once per connection object; a second call throws
             * IllegalStateException instead of waiting on the queue again.
             */
            boolean consumed = false;
            private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(1);

            /**
             * put waits while the single slot is occupied; if it is interrupted, the binder is not
             * queued.
             */
            public void onServiceConnected(ComponentName name, IBinder service) {
                try {
                    this.binderQueue.put(service);
                } catch (InterruptedException e) {}
            }

            /**
             * Disconnection is ignored; the binder is used only for the one lookup that follows
             * the connect.
             */
            public void onServiceDisconnected(ComponentName name) { }

            public IBinder takeBinder() throws InterruptedException {
                if (this.consumed) {
                    throw new IllegalStateException();
                } else {
                    this.consumed = true;
                    // take waits with no timeout until onServiceConnected delivers, and throws
                    // InterruptedException if the worker is interrupted.
                    return this.binderQueue.take();
                }
            }
        }

        /**
         * Binder proxy: each method writes the interface token, sends a numbered transaction and
         * reads the reply fields in order.
         */
        private static final class AdvertisingIdServiceProxy implements IInterface {
            private IBinder remote;

            public AdvertisingIdServiceProxy(IBinder binder) {
                this.remote = binder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public String getAdvertisingId() throws RemoteException {
                // The parcels come from a pool and are recycled in the finally block even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String id;
                try {
                    data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                    // Transaction 1 with flags 0 is a synchronous call; its reply carries the
                    // string that is read as the id.
                    this.remote.transact(1, data, reply, 0);
                    // readException rethrows any exception the service wrote into the reply,
                    // before the payload is read.
                    reply.readException();
                    id = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();

                }
                return id;
            }

            public boolean isLimitAdTrackingEnabled(boolean defaultHint) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean limitAdTracking;
                try {
                    data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                    // The boolean hint is sent as an int: 1 for true, 0 for false.
                    data.writeInt(defaultHint ? 1 : 0);
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                    // Any nonzero reply counts as limited tracking; for example, 0 gives false and
                    // 2 gives true.
                    limitAdTracking = 0 != reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return limitAdTracking;
            }
        }

        /**
         * Immutable pair holding the id and the tracking flag from one lookup.
         */
        private static final class AdvertisingIdInfo {
            private final String id;
            private final boolean limitAdTracking;

            AdvertisingIdInfo(String id, boolean limitAdTracking) {
                this.id = id;
                this.limitAdTracking = limitAdTracking;
            }

            public String getId() {
                return this.id;
            }

            public boolean isLimitAdTracking() {
                return this.limitAdTracking;
            }
        }
    }
}
