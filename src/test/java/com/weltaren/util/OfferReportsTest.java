/*
 * Checks two reports sent to the test backend and observes them through the Robolectric log under
 * the tag "Weltaren". Each test clears the log first and resets the error listener afterwards,
 * since both are static and would otherwise carry over between tests. The closed-offer report is
 * checked by the JSON fragment in the logged "Result" line. A server failure is produced by
 * pointing AppConfig.closeOfferEndpoint at an unknown path. The APK check reads the package name
 * from a real resources file and reports only a mismatch.
 */
package com.weltaren.util;

import android.content.Context;
import android.net.Uri;

import com.galtarex.Session;
import com.weltaren.AppConfig;
import com.weltaren.Await;
import com.weltaren.ErrorListenerHolder;
import com.weltaren.WeltarenError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The reports the SDK sends to its server: a closed offer, and an installed APK of another package. */
@RunWith(RobolectricTestRunner.class)
public class OfferReportsTest extends Session.WithBackend {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        ErrorListenerHolder.setErrorListener(null);
    }

    /**
     * Returns the first message under the tag that starts with the prefix, or null; later matching
     * messages are ignored.
     */
    private static String logged(String prefix) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Weltaren")) {
            if (item.msg.startsWith(prefix)) return item.msg;
        }
        return null;
    }

    @Test
    public void closedOfferReachesTheServerAndAServerErrorTheListener() throws Exception {
        List<WeltarenError> errors = new ArrayList<>();
        ErrorListenerHolder.setErrorListener(errors::add);
        OfferCloser.reportClosedOffer(context, "42", "7", 30);
        Await.until(() -> logged("Result") != null);
        // The fragment is matched as one string, so offer_id, campaign_id, duration and closed
        // must appear in exactly this order and form.
        assertTrue(logged("Result"), logged("Result").contains("\"offer_id\":\"42\",\"campaign_id\":\"7\",\"duration\":30,\"closed\":1"));

        String endpoint = AppConfig.closeOfferEndpoint;
        AppConfig.closeOfferEndpoint = "/offer/unknown";
        // The endpoint is a static field: the finally block restores it even when the wait times
        // out, so later tests use the real path.
        try {
            OfferCloser.reportClosedOffer(context, "42", "7", 30);
            Await.until(() -> !errors.isEmpty());
        } finally {
            AppConfig.closeOfferEndpoint = endpoint;
        }
        assertEquals(WeltarenError.API_ERROR_SERVER, errors.get(0));
    }

    @Test
    public void apkOfAnotherPackageIsReportedAndAMatchIsNot() throws Exception {
        // The app's own resource package, as aapt made it, is an APK of package com.galtarex.
        Uri apk = Uri.fromFile(new File("target/resources.ap_").getAbsoluteFile());
        ApkUtils.verifyApkPackageName(context, apk, "com.galtarex", 5);
        // The prefix "package mismatch" also matches the later "package mismatch reported" line,
        // so null here means no mismatch message of either kind was logged.
        assertEquals(null, logged("package mismatch"));

        ApkUtils.verifyApkPackageName(context, apk, "com.intended", 5);
        Await.until(() -> logged("package mismatch reported") != null);
        assertTrue(logged("package mismatch reported").contains("\"offer_id\":\"5\",\"actual_package\":\"com.galtarex\",\"reports\":1"));
    }
}
