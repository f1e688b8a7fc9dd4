package ly.persona.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the Persona.ly offer wall SDK, which can't be had here: a() is the instance, a(userId) sets the user,
 * h() opens the wall's page through an Intent. The app hands it no context, so it uses the running application's.
 */
public class a_2 {

    private static final a_2 instance = new a_2();

    private String userId = "";

    public static a_2 a() {
        return instance;
    }

    public void a(String id) {
        userId = id;
    }

    public static void h() {
        try {
            Context context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://persona.ly/offerwall?userId=" + Uri.encode(instance.userId)))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
