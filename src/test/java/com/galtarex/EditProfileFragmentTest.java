/*
 * Checks the edit-profile screen opened from the options menu. Fields are prefilled from the
 * signed-in user and the device's line number, and the date picker writes its date as dd MMM yyyy.
 * An update sends every field to the backend and stores the birth date in preferences, and a
 * second update with no changes is refused without any progress. The refusal test fills every
 * field with good values, then blanks or spoils one per case, so each case checks a single rule.
 */
package com.galtarex;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.dd.processbutton.iml.ActionProcessButton;
import com.ralsavia.PreferenceUtil;
import com.weltaren.Await;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.AppApi;

/** Edit profile, opened from the main screen's options menu: checks, the date picker and the update. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileFragmentTest extends Session.WithBackend {

    /**
     * Set by each test before field() is used; the views are looked up through the activity
     * because the fragment's layout is part of it.
     */
    private ActivityMain m;

    private TextView field(int id) {
        return m.findViewById(id);
    }

    @Test
    public void updateSendsTheProfileAndStoresIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The line number set on the shadow TelephonyManager is what the mobile field is prefilled
        // with.
        Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("5550100");
        m = Session.signIn("profile@y.com", "secret1");
        Session.openFromMenu(m, R.id.menu_edit_profile, EditProfileFragment.class);
        assertEquals("Test", field(R.id.f_name).getText().toString());
        assertEquals("5550100", field(R.id.mobile).getText().toString());
        field(R.id.paypal_email).setText("pay@y.com");
        field(R.id.birth).performClick();
        ShadowLooper.idleMainLooper();
        // The picker is shown through the platform FragmentManager, not the support one, under the
        // tag "Datepickerdialog".
        DatePickerDialog picker = (DatePickerDialog) m.getFragmentManager().findFragmentByTag("Datepickerdialog");
        // Months are zero-based, so 1990, 2, 5 means 5 March 1990 and shows as "05 Mar 1990".
        picker.onDayOfMonthSelected(1990, 2, 5);
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        assertEquals("05 Mar 1990", field(R.id.birth).getText().toString());
        field(R.id.genderSpinner).setText("FEMALE");
        field(R.id.btnUpdate).performClick();
        // The button text changes only when the update has finished, so that text is what the wait
        // polls.
        Await.until(() -> "Profile updated".equals(field(R.id.btnUpdate).getText().toString()));
        AppApi.User u = b.app.users.get("profile@y.com");
        // Joining the four stored fields into one string checks them all in a single assertion.
        assertEquals("pay@y.com 5550100 05 Mar 1990 FEMALE", u.paypal + " " + u.mobile + " " + u.birth + " " + u.sex);
        assertEquals("05 Mar 1990", PreferenceUtil.getString(app, "userbirth", ""));
        // Nothing has changed since the update, so the tap is refused with a toast and the
        // button's progress stays 0: no request ran.
        field(R.id.btnUpdate).performClick();
        assertEquals("Make changes to update", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ActionProcessButton) field(R.id.btnUpdate)).getProgress());
    }

    /** Each empty field, then a PayPal address that isn't an e-mail, is refused with its own error and sends nothing. */
    @Test
    public void refusalsShowTheFieldsError() throws Exception {
        m = Session.signIn("refused@y.com", "secret1");
        Session.openFromMenu(m, R.id.menu_edit_profile, EditProfileFragment.class);
        Object[][] cases = {
                {R.id.f_name, "", "Enter your first name"}, {R.id.l_name, "", "Enter your last name"},
                {R.id.paypal_email, "", "Enter your PayPal e-mail"}, {R.id.paypal_email, "pay.y.com", "Enter a valid e-mail address"},
                {R.id.mobile, "", "Enter your mobile number"}, {R.id.birth, "", "Enter your birth date"},
                {R.id.genderSpinner, "", "Select your gender"}};
        // good is in the same order as ids.
        String[] good = {"Ann", "Lee", "pay@y.com", "5550100", "05 Mar 1990", "MALE"};
        int[] ids = {R.id.f_name, R.id.l_name, R.id.paypal_email, R.id.mobile, R.id.birth, R.id.genderSpinner};
        for (Object[] c : cases) {
            // Every field is reset to a good value so that only the field named by the case is
            // wrong.
            for (int i = 0; i < ids.length; i++) field(ids[i]).setText(good[i]);
            field((Integer) c[0]).setText((String) c[1]);
            field(R.id.btnUpdate).performClick();
            assertEquals(c[2], String.valueOf(field((Integer) c[0]).getError()));
        }
        assertEquals(0, ((ActionProcessButton) field(R.id.btnUpdate)).getProgress());
        // paypal is still empty on the backend, so none of the refused updates reached it.
        assertEquals("", b.app.users.get("refused@y.com").paypal);
    }
}
