/*
 * Tests AdvertisingIdClient.getAdvertisingId by binding a fake advertising-id service through
 * Robolectric for the Google Play services start intent. Each lookup clears the shared answers
 * list, waits until the listener writes either an id string or a WeltarenError, and returns the
 * first entry. Without the com.android.vending package installed, the lookup answers the Play
 * services error even though a service is bound. Once that package is installed, the id arrives,
 * or the opt-out error when limit tracking is on.
 */
package com.weltaren.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Parcel;

import com.weltaren.Await;
import com.weltaren.WeltarenError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdLookupTest {

    private final List<Object> answers = new ArrayList<>();
    private final AdvertisingIdLookup.AdvertisingIdListener listener = new AdvertisingIdLookup.AdvertisingIdListener() {
        @Override
        public void onSuccess(String advertisingId) {
            answers.add(advertisingId);
        }

        @Override
        public void onError(WeltarenError error) {
            answers.add(error);
        }
    };

    /** The device's advertising id service, answering the two calls of its binder protocol. */
    private static Binder service(final String id, final boolean limitTracking) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // A client that writes another interface token makes enforceInterface throw, so
                // this also checks the token the lookup sends.
                data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                reply.writeNoException();
                // Code 1 writes the id string, and every other code writes 1 or 0 for limit
                // tracking, so the client must read the matching type after writeNoException.
                if (code == 1) reply.writeString(id);
                else reply.writeInt(limitTracking ? 1 : 0);
                return true;
            }
        };
    }

    private Object lookUp(Activity activity, Binder binder) throws Exception {
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), binder);
        answers.clear();
        AdvertisingIdLookup.AdvertisingIdClient.getAdvertisingId(activity, listener);
        Await.until(() -> !answers.isEmpty());
        return answers.get(0);
    }

    @Test
    public void answersTheIdTheOptOutOrThePlayServicesError() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The store package is not installed yet, so the error comes even though a working service
        // is bound.
        assertEquals(WeltarenError.API_ERROR_PLAY_SERVICES_ADVERTISER_ID_EXCEPTION, lookUp(activity, service("ad-1", false)));

        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(activity.getPackageManager()).installPackage(store);
        assertEquals("ad-1", lookUp(activity, service("ad-1", false)));
        assertEquals(WeltarenError.API_ERROR_USER_OPT_OUT, lookUp(activity, service("ad-1", true)));
    }
}
