/*
 * Builds the invite screen around the user's wallet id. It shows the id and the invite bonus from
 * preferences and turns taps on each share row into a send action carrying that id. Setup runs
 * once in onActivityCreated and fills the fields that onClick later reads. onClick routes by view
 * id to the SDK share dialogs, to ActivityMain, or to the private share helpers. Text shares place
 * the wallet id between two string resources and append a store link built from this app's package
 * name. The helpers check that a target package is installed before addressing it directly.
 */
package com.galtarex;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsavia.PreferenceUtil;
import com.facebook.CallbackManager;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.view.RobotoTextView;

public class InviteFriendsFragment extends Fragment implements View.OnClickListener {
    private View rootView = null;
    /**
     * Ensures field setup and listener wiring happen once, even though the inflated view is
     * reused.
     */
    private boolean initialized = false;
    private Context activity;
    private RobotoTextView walletIdView;
    private TextView bonusView;
    private TextView descriptionView;
    private String walletId;
    CallbackManager callbackManager;
    ShareDialog shareDialog;
    private Uri playStoreUri;
    private String appLink;

    private LinearLayout fbInviteLayout;
    private LinearLayout fbShareLayout;
    private LinearLayout gpInviteLayout;
    private LinearLayout gpShareLayout;
    private LinearLayout whatsappLayout;
    private LinearLayout twitterLayout;
    private LinearLayout instaLayout;
    private LinearLayout smsLayout;
    /**
     * String resource used both as the image argument for the app invite and, parsed as a URI, as
     * the stream shared to the image app.
     */
    private String inviteImage;
    private LinearLayout topLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates once and reuses the tree so the references found in onActivityCreated stay
        // bound to it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_invite_friends, container, false);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!initialized) {
            initialized = true;
            activity = getActivity();
            rootView = getView();
            // Used both as the invite link and as the link of the shared content.
            appLink = "https://fb.me/APP_LINK_ID";
            // Built from the running app's package name and appended to the text shares through
            // Uri's string form.
            playStoreUri = Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName());
            inviteImage = getResources().getString(R.string.invite_image);
            walletId = PreferenceUtil.getString(activity, "walletid", "");
            ((ActivityMain) activity).setToolbarTitle((getResources().getString(R.string.default_screen_name)));
            walletIdView = (RobotoTextView) rootView.findViewById(R.id.tv_walletid);
            bonusView = (TextView) rootView.findViewById(R.id.text_invite_bonus);
            descriptionView = (TextView) rootView.findViewById(R.id.text_invite_desc);
            // Defaults to 50 when the preference is absent; the same number feeds both the bonus
            // label and the description sentence.
            String inviteBonus = String.valueOf(PreferenceUtil.getInt(activity, "invitebonus", 50));
            bonusView.setText(inviteBonus + getResources().getString(R.string.text_premium_coins_initspace));
            descriptionView.setText(getResources().getString(R.string.invite_pre_desc1) + inviteBonus + getResources().getString(R.string.invite_pre_desc2));
            topLayout = (LinearLayout) rootView.findViewById(R.id.toplayout);
            fbInviteLayout = (LinearLayout) rootView.findViewById(R.id.fb_invite);
            gpInviteLayout = (LinearLayout) rootView.findViewById(R.id.gp_invite);
            fbShareLayout = (LinearLayout) rootView.findViewById(R.id.fb_share);
            gpShareLayout = (LinearLayout) rootView.findViewById(R.id.gp_share);
            whatsappLayout = (LinearLayout) rootView.findViewById(R.id.whatsapp_share);
            twitterLayout = (LinearLayout) rootView.findViewById(R.id.twitter_share);
            instaLayout = (LinearLayout) rootView.findViewById(R.id.insta_share);
            smsLayout = (LinearLayout) rootView.findViewById(R.id.sms_share);
            walletIdView.setText(walletId);
            topLayout.setOnClickListener(this);
            fbInviteLayout.setOnClickListener(this);
            gpInviteLayout.setOnClickListener(this);
            fbShareLayout.setOnClickListener(this);
            gpShareLayout.setOnClickListener(this);
            whatsappLayout.setOnClickListener(this);
            twitterLayout.setOnClickListener(this);
            instaLayout.setOnClickListener(this);
            smsLayout.setOnClickListener(this);
            // Both are created once here; shareDialog is bound to this fragment and reused for
            // every share tap.
            callbackManager = CallbackManager.Factory.create();
            shareDialog = new ShareDialog(this);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fb_invite:
                // When the dialog cannot be shown, the tap does nothing.
                if (AppInviteDialog.canShow()) {
                    AppInviteContent content = new AppInviteContent.Builder()
                            .a(appLink)
                            .b(inviteImage)
                            .a();
                    AppInviteDialog.show(this, content);
                }
                break;
            case R.id.fb_share:
                // The same silent skip applies if link sharing is unavailable.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .e(getResources().getString(R.string.app_title))
                            .d(getResources().getString(R.string.fb_invite_description_1) + walletId
                                    + getResources().getString(R.string.fb_invite_description_2)
                                    + playStoreUri)
                            .a(Uri.parse(appLink))
                            .a();

                    // Hands the content to the ShareDialog created during setup.
                    shareDialog.a(linkContent);
                }
                break;
            case R.id.gp_invite:
                ((ActivityMain) activity).startGpInvite();
                break;
            case R.id.gp_share:
                // The text here puts the wallet id between two other string resources, and the
                // link is a fixed store address rather than playStoreUri.
                Intent shareIntent = new com.google.android.gms.b.a_2.a_3(activity).a("text/plain")
                        .a((CharSequence) (getResources().getString(R.string.invite_text_1) + walletId
                                + getResources().getString(R.string.invite_text_2)))
                        .a(Uri.parse("https://play.google.com/store/apps/details?id=com.galtarex"))
                        .a();
                // Request code 0; this fragment does not override onActivityResult, so the result
                // is not read here.
                startActivityForResult(shareIntent, 0);
                break;
            case R.id.whatsapp_share:
                shareToApp("com.whatsapp");
                break;
            case R.id.twitter_share:
                shareToApp("com.twitter.android");
                break;
            case R.id.insta_share:
                shareToInstagram();
                break;
            case R.id.sms_share:
                shareViaChooser();
                break;
            case R.id.toplayout:
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Re-reads the wallet id from preferences rather than using the field. The first
                // argument is only the clip's label.
                ClipData clip = ClipData.newPlainText("CashWallet", PreferenceUtil.getString(activity, "walletid", ""));
                clipboard.setPrimaryClip(clip);
                Toast.makeText(activity, getResources().getString(R.string.message_invite_id_copied), Toast.LENGTH_LONG).show();
                break;

        }
    }

    /**
     * Sends the invite text straight to one app. When that package is missing, a toast that starts
     * with the raw package name is shown instead.
     */
    public void shareToApp(String packageName) {
        PackageManager packageManager = activity.getPackageManager();
        if (isPackageInstalled(packageName, packageManager)) {

            Intent txtIntent = new Intent();
            txtIntent.setAction(Intent.ACTION_SEND);
            txtIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.fb_invite_description_1) + walletId + getResources().getString(R.string.fb_invite_description_2) + playStoreUri);
            txtIntent.setType("text/plain");
            // Restricting the intent to one package skips the chooser, which is why installation
            // is checked first.
            txtIntent.setPackage(packageName);
            startActivity(txtIntent);
        } else {
            Toast.makeText(activity, packageName + getResources().getString(R.string.sharing_app_not_installed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Presence is tested by lookup: getPackageInfo throws NameNotFoundException for an absent
     * package, which turns into false.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        boolean found = true;
        try {
            packageManager.getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;
    }

    private void shareToInstagram() {
        PackageManager packageManager = activity.getPackageManager();
        Uri uri = Uri.parse(inviteImage);
        if (isPackageInstalled("com.instagram.android", packageManager)) {

            Intent imageIntent = new Intent(Intent.ACTION_SEND);
            imageIntent.setType("image/*");
            imageIntent.putExtra(Intent.EXTRA_STREAM, uri);
            imageIntent.setPackage("com.instagram.android");
            startActivity(imageIntent);
        } else {
            Toast.makeText(activity, "Instagram " + getResources().getString(R.string.sharing_app_not_installed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Not tied to any package, so the chooser lists every app that takes plain-text sends. The app
     * title goes in as the subject for apps that use one.
     */
    private void shareViaChooser() {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String text = getResources().getString(R.string.fb_invite_description_1) + walletId + getResources().getString(R.string.fb_invite_description_2) + playStoreUri;
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_title));
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.sharing_via)));

    }

}
