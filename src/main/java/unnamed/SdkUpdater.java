/*
 * Reads the aid from the same file and key that AyetSdk.getUserAid writes and posts it to
 * Users/sdk_balance through ServerRequestTask. The answer's message is stored in the callback,
 * which runs on the main thread.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.selnetia.publishersdk.callbacks.MessageCallback;

/**
 * Refreshes the user's cached balance: asks the SDK's server for the balance of the stored aid and
 * keeps it in the "default" preferences as "cached_balance". Without an aid there is no user yet
 * and nothing to refresh.
 */
public class SdkUpdater {

    public void update(Context context) {
        final SharedPreferences pref = context.getApplicationContext().getSharedPreferences("default", Context.MODE_PRIVATE);
        String aid = pref.getString("shared_user_aid", "");
        if(aid.length() == 0)
            return;
        // The callback is passed to execute, not to the constructor; only a successful answer
        // overwrites cached_balance, so a failure keeps the old value.
        new ServerRequestTask(context, "Users/sdk_balance", RequestParams.of("aid", aid))
                .execute(new MessageCallback() {
                    @Override
                    public void onMessage(boolean success, String message) {
                        // The message of a balance answer is the balance.
                        if(success)
                            pref.edit().putString("cached_balance", message).apply();
                    }
                });
    }
}
