/*
 * Settings screen with a notification switch and an update check. The switch state is kept as the
 * "alert" flag in the "CASHWALLET" preferences, which default to on. Each toggle writes the flag,
 * calls OneSignal with the new state, updates the label and shows a toast. Tapping the update row
 * compares the installed versionCode with the "app_version" preference, then either reports that
 * the app is current or shows a dialog whose button opens the app's store page.
 */
package com.galtarex;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsavia.AppUtils;
import com.ralsavia.PreferenceUtil;
import com.onesignal.OneSignal;

public class SettingsFragment extends Fragment implements View.OnClickListener{

    private View rootView = null;
    /**
     * Ensures the toolbar title and the helper are set up only once per instance.
     */
    private boolean initialized = false;
    private Context context;
    private Boolean alertsEnabled;
    private SwitchCompat alertsSwitch;
    private TextView alertsLabel;
    /**
     * Built in onActivityCreated, so it is null until that runs.
     */
    private AppUtils helper;
    private LinearLayout updateLayout;

    public SettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        // context must be set here, before the preference read and the listeners below use it.
        context = getContext();

        alertsLabel = (TextView) rootView.findViewById(R.id.roboto_alerts);
        alertsSwitch = (SwitchCompat) rootView.findViewById(R.id.switch_alerts);
        updateLayout = (LinearLayout) rootView.findViewById(R.id.update);

        SharedPreferences shared = this.context.getSharedPreferences("CASHWALLET", Context.MODE_PRIVATE);
        alertsEnabled = shared.getBoolean("alert", true);

        // These initial setChecked calls run before the listener is attached, so restoring the
        // state does not write preferences or show a toast.
        if(alertsEnabled){
            alertsSwitch.setChecked(true);
            // The label names the action the switch would take next: "disable" while alerts are
            // on, "enable" while they are off.
            alertsLabel.setText(getResources().getString(R.string.settings_disable_notif));
        } else{
            alertsSwitch.setChecked(false);
            alertsLabel.setText(getResources().getString(R.string.settings_enable_notif));
        }

        alertsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked){
                    // Enabling alerts
                    alertsSwitch.setChecked(true);
                    OneSignal.c(true);
                    SharedPreferences shared = context.getSharedPreferences("CASHWALLET", Context.MODE_PRIVATE);
                    shared.edit().putBoolean("alert", true).apply();
                    alertsLabel.setText(getResources().getString(R.string.settings_disable_notif));
                    Toast.makeText(context, "Notifications Enabled", Toast.LENGTH_SHORT).show();
                } else {
                    // Disabling Alerts
                    OneSignal.c(false);
                    alertsSwitch.setChecked(false);
                    SharedPreferences shared = context.getSharedPreferences("CASHWALLET", Context.MODE_PRIVATE);
                    shared.edit().putBoolean("alert", false).apply();
                    alertsLabel.setText(getResources().getString(R.string.settings_enable_notif));
                    Toast.makeText(context, "Notifications Disabled", Toast.LENGTH_SHORT).show();
                }

            }
        });

        updateLayout.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs once per instance, also when restored from saved state. context was already set in
        // onCreateView, which runs before this.
        if(!initialized) {
            initialized = true;
            rootView = this.getView();

            ((ActivityMain)context).setToolbarTitle(getResources().getString(R.string.default_screen_name));
            helper = new AppUtils(context);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.update:
                checkForUpdate();
                break;
        }
    }

    public void checkForUpdate(){

        PackageManager pm = context.getPackageManager();
        PackageInfo pInfo = null;

        try {
            pInfo = pm.getPackageInfo(context.getPackageName(), 0);
            int currentVersion = pInfo.versionCode;
            // The stored version is text parsed as a float, and versionCode is widened to match.
            // For example, code 12 against "13" shows the dialog; with no stored value the default
            // "1" reports any code of 1 or more as current.
            if(currentVersion < Float.parseFloat(PreferenceUtil.getString(context,"app_version","1"))){
                // The same stored text is then shown as the dialog's HTML description.
                showUpdateDialog(PreferenceUtil.getString(context,"app_version","1"));
            }else{
                Toast.makeText(context,"Latest Version Installed",Toast.LENGTH_LONG).show();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void showUpdateDialog(String updateString) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.prompt_dialog_update);

        TextView title = (TextView) dialog.findViewById(R.id.title);
        TextView description = (TextView) dialog.findViewById(R.id.description);
        TextView laterBtn = (TextView) dialog.findViewById(R.id.btnCancel);
        TextView updateBtn = (TextView) dialog.findViewById(R.id.btnOk);

        title.setText(getResources().getString(R.string.update_dialog_title));
        description.setText(Html.fromHtml(updateString));
        updateBtn.setText(getResources().getString(R.string.text_update));
        updateBtn.setAllCaps(true);

        laterBtn.setText(getResources().getString(R.string.update_dialog_btn_cancel));
        laterBtn.setAllCaps(true);

        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayStore();
                dialog.dismiss();
            }
        });
        laterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void openPlayStore(){
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // These flags open the store in a separate task that is left out of this app's back stack
        // history.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // If no app handles the market: scheme, the web page for the same package is tried
            // instead.
            Intent intent = new Intent();

            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="
                    + context.getPackageName()));
            // The web intent is started only if something can handle it; otherwise a toast is
            // shown rather than a second exception.
            if (intent.resolveActivity(context.getPackageManager()) != null){
                startActivity(intent);
            }else{
                Toast.makeText(context,getResources().getString(R.string.no_app_to_handle_request),Toast.LENGTH_SHORT).show();
            }

        }
    }
}
