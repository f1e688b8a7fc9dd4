/*
 * Drives a VastWebView inside a RelativeLayout through sizing, content loading, its close button
 * and touch handling. Sizes are given in dp and turned into pixels with the display density, and
 * the view is aligned to the parent's bottom. HTML is loaded as base64 data. The close button is
 * the view's first child: it starts hidden, gets its image from the backend and shows only after
 * more main-looper time. A full down-up tap reports one click-through, and clicking close hides
 * the whole view.
 */
package com.weltaren.sourcekit.vast;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.galtarex.Session;
import com.weltaren.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VastWebViewTest extends Session.WithBackend {

    @Test
    public void loadsSizedShowsAClosingButtonAndReportsClickThrough() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout parent = new RelativeLayout(activity);
        activity.setContentView(parent);
        VastWebView web = new VastWebView(activity);
        parent.addView(web);

        web.loadUrlSized(b.origin() + "/ad.html", 320, 50);
        assertEquals(b.origin() + "/ad.html", shadowOf(web).getLastLoadedUrl());
        float density = activity.getResources().getDisplayMetrics().density;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) web.getLayoutParams();
        // The cast truncates rather than rounds; for example, at density 1.5, 320 dp gives 480
        // pixels.
        assertEquals((int) (320 * density), params.width);
        assertEquals((int) (50 * density), params.height);
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        String html = "<p style=\"color:#f00;width:50%\">Ad</p>";
        web.loadHtmlSized(html, 320, 50);
        ShadowWebView.LoadData data = shadowOf(web).getLastLoadData();
        assertEquals("base64", data.encoding);
        // Decoding the data back proves the HTML, with its '#' and '%', was passed unchanged as
        // base64.
        assertEquals(html, new String(Base64.decode(data.data, Base64.DEFAULT)));

        ImageButton close = (ImageButton) web.getChildAt(0);
        assertEquals(View.GONE, close.getVisibility());
        Await.until(() -> close.getDrawable() != null);
        // Advancing the main looper clock by 1200 ms runs the delayed step that makes the button
        // visible.
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, close.getVisibility());

        List<String> clicks = new ArrayList<>();
        web.setClickThroughUrl(() -> clicks.add("click"));
        long now = SystemClock.uptimeMillis();
        web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 30, 0));
        // ACTION_DOWN alone reports nothing; the click-through callback fires on the ACTION_UP at
        // the same point.
        assertTrue(clicks.isEmpty());
        web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200, 30, 0));
        assertEquals(1, clicks.size());

        close.performClick();
        assertEquals(View.GONE, web.getVisibility());
    }
}
