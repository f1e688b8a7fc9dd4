/*
 * Checks small static helpers against the Robolectric application context: the client-id counter
 * and stored device id, Play Store link parsing, MD5 and URL helpers, connection-type and
 * carrier-code mapping, and the screen-size unit. Some tests set static state directly, such as
 * the idCounter AtomicInteger through reflection and ScreenUtils.minScreenDimension as a field, so
 * their expectations come from that setup rather than from what other tests left behind.
 */
package com.weltaren.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Pair;

import com.weltaren.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void clientIdsWrapAfter24BitsAndTheDeviceIdIsKept() throws Exception {
        Field counter = ClientIdUtils.class.getDeclaredField("idCounter");
        counter.setAccessible(true);
        ((AtomicInteger) counter.get(null)).set(0xFFFFFE);
        assertEquals(0xFFFFFE, ClientIdUtils.nextId());
        assertEquals(0xFFFFFF, ClientIdUtils.nextId());
        assertEquals(1, ClientIdUtils.nextId());
        assertEquals(2, ClientIdUtils.nextId());

        String id = ClientIdUtils.getClientId(context);
        // The id must be 1 to 16 lowercase hex digits; passing the id as the message shows it when
        // the pattern fails.
        assertTrue(id, id.matches("[0-9a-f]{1,16}"));
        assertEquals(id, ClientIdUtils.getClientId(context));
        // The id is kept under "client_id" in the preferences file named by AppConfig.prefsName,
        // which is why the repeated call above returns the same value.
        assertEquals(id, context.getSharedPreferences(AppConfig.prefsName.get(), Context.MODE_PRIVATE).getString("client_id", null));
        // A null context gives "NA" rather than throwing.
        assertEquals("NA", ClientIdUtils.getClientId(null));
    }

    @Test
    public void playStoreLinksAndTheirAppId() {
        assertEquals("com.app", PlayStoreUtils.getIdParam("https://play.google.com/store/apps/details?hl=en&id=com.app&x=1"));
        // A ref parameter with no value before id yields an empty string, not com.app.
        assertEquals("", PlayStoreUtils.getIdParam("https://play.google.com/store/apps/details?ref&id=com.app"));
        assertEquals("", PlayStoreUtils.getIdParam("https://play.google.com/store/apps/details?hl=en"));
        assertEquals("", PlayStoreUtils.getIdParam("market://details"));
        // A missing id, a market link without a query, and null all give the empty string, never
        // null.
        assertEquals("", PlayStoreUtils.getIdParam(null));
        assertTrue(PlayStoreUtils.isPlayStoreUrl("https://play.google.com/store/apps/details?id=com.app"));
        assertTrue(PlayStoreUtils.isPlayStoreUrl("market://details?id=com.app"));
        // "market" in the path of an ordinary https URL does not make it a Play Store link.
        assertFalse(PlayStoreUtils.isPlayStoreUrl("https://example.com/market"));
    }

    @Test
    public void hashesAndUrls() {
        // These are the known MD5 digests of "hello" and of the empty string, as 32 lowercase hex
        // digits.
        assertEquals("5d41402abc4b2a76b9719d911017c592", HashUtils.md5("hello"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", HashUtils.md5(""));
        // Everything from the first '?' is dropped, including the later "?y".
        assertEquals("http://a.b/c.apk", NetworkUtils.stripQuery("http://a.b/c.apk?x=1?y"));
        assertEquals("http://a.b/c", NetworkUtils.stripQuery("http://a.b/c"));
        // A protocol-relative URL gets "https:" in front; an explicit http scheme is left alone,
        // and null becomes "".
        assertEquals("https://cdn.x/a.png", NetworkUtils.applyUrlPrefix("//cdn.x/a.png"));
        assertEquals("http://cdn.x/a.png", NetworkUtils.applyUrlPrefix("http://cdn.x/a.png"));
        assertEquals("", NetworkUtils.applyUrlPrefix(null));
    }

    @Test
    public void connectionTypeCarrierCodesAndScreenPixels() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Wi-Fi maps to "1" and mobile to "0"; ethernet and no active network both give null.
        assertEquals("1", NetworkUtils.getConnectionType(context));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("0", NetworkUtils.getConnectionType(context));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        assertNull(NetworkUtils.getConnectionType(context));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(NetworkUtils.getConnectionType(context));

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkOperator("310260");
        // The operator string is split after three digits: "310260" gives 310 and 260, "310" has
        // no second code and gives -1 for it, and "31" is too short for either.
        assertEquals(new Pair<>(310, 260), DeviceInfo.getCarrierCodes(context));
        shadowOf(tm).setNetworkOperator("310");
        assertEquals(new Pair<>(310, -1), DeviceInfo.getCarrierCodes(context));
        shadowOf(tm).setNetworkOperator("31");
        assertEquals(new Pair<>(-1, -1), DeviceInfo.getCarrierCodes(context));
        assertEquals(new Pair<>(-1, -1), DeviceInfo.getCarrierCodes(null));

        // With minScreenDimension at -1, the value before any update, 2f converts to -2, which
        // matches multiplying the fraction by the stored dimension. After updateScreenDimensions
        // it holds the shorter side, so 0.1f gives shorter / 10, for example 48 for a 480-pixel
        // side.
        ScreenUtils.minScreenDimension = -1;
        assertEquals(-2, ScreenUtils.toIndependentPixels(2f));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScreenUtils.updateScreenDimensions(activity);
        int shorter = Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
        assertEquals(shorter, ScreenUtils.minScreenDimension);
        assertEquals(shorter / 10, ScreenUtils.toIndependentPixels(0.1f));
    }
}
