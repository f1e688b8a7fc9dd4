/*
 * Runs a profile editing form that is prefilled from stored preferences, checks the input, and
 * sends changes to a background update task. onCreateView binds the widgets, fills them from
 * PreferenceUtil, and wires the birth date picker and the update button. A click on the button
 * runs validateInputs first, then hasProfileChanged, and starts AppUtils.ProfileUpdateTask only
 * when both pass. onActivityCreated does the one-time toolbar and helper setup, guarded by the
 * dataLoaded flag.
 */
package com.galtarex;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ralsavia.AppUtils;
import com.ralsavia.PreferenceUtil;
import com.dd.processbutton.iml.ActionProcessButton;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class EditProfileFragment extends Fragment {

    private AppUtils profileHelper;

    private MaterialEditText firstNameInput, lastNameInput, paypalEmailInput, mobileInput, birthInput;

    private MaterialBetterSpinner genderSpinner;
    private ActionProcessButton updateButton;

    /**
     * Kept across onCreateView calls so the layout is inflated only once per fragment instance;
     * onActivityCreated later points it at getView().
     */
    private View rootView = null;
    /**
     * Reassigned on every onCreateView and used for preferences, the spinner adapter, the update
     * task and the toolbar cast to ActivityMain.
     */
    private Context context;
    private ArrayList<String> genderOptions;
    private boolean dataLoaded = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a later onCreateView the cached view is returned, so the lookups below bind the same
        // widgets again instead of new ones.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        }

        context = getContext();
        firstNameInput = (MaterialEditText) rootView.findViewById(R.id.f_name);
        lastNameInput = (MaterialEditText) rootView.findViewById(R.id.l_name);
        paypalEmailInput = (MaterialEditText) rootView.findViewById(R.id.paypal_email);
        mobileInput = (MaterialEditText) rootView.findViewById(R.id.mobile);
        birthInput = (MaterialEditText) rootView.findViewById(R.id.birth);

        updateButton = (ActionProcessButton) rootView.findViewById(R.id.btnUpdate);
        // With the endless mode, the setProgress(1) call in the click handler shows open-ended
        // progress rather than a percentage.
        updateButton.setMode(ActionProcessButton.Mode.ENDLESS);

        genderSpinner = (MaterialBetterSpinner) rootView.findViewById(R.id.genderSpinner);
        populateGenderSpinner();

        birthInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date.
                final Calendar c = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                String dayString = String.valueOf(dayOfMonth);
                                // monthOfYear is zero-based, so 1 is added; e.g. year 1990, month
                                // 0, day 5 pads to "05 - 01 - 1990", which formatDate turns into
                                // "05 Jan 1990" in an English locale.
                                String monthString = String.valueOf(monthOfYear + 1);
                                String yearString = String.valueOf(year);
                                String dob;
                                if (dayOfMonth < 10) {
                                    dayString = "0" + dayOfMonth;
                                }
                                if ((monthOfYear + 1) < 10) {
                                    monthString = "0" + (monthOfYear + 1);
                                }
                                dob = dayString + " - " + monthString + " - " + yearString;
                                birthInput.setText(formatDate(dob));
                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH));
                dpd.setAccentColor(Color.parseColor("#15262e"));
                dpd.setThemeDark(true);
                // Shown through the activity's framework FragmentManager, not this fragment's
                // support one.
                dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
            }
        });

        // Prefilling user details
        firstNameInput.setText(PreferenceUtil.getString(context, "first_name", ""));
        lastNameInput.setText(PreferenceUtil.getString(context, "last_name", ""));
        paypalEmailInput.setText(PreferenceUtil.getString(context, "paypal_account", ""));

        // With no stored mobile, the device number from AppUtils is used, and then
        // hasProfileChanged sees a difference because the stored value is empty.
        if (PreferenceUtil.getString(context, "mobile", "").isEmpty()) {
            mobileInput.setText(AppUtils.getPhoneNumber(context));
        } else {
            mobileInput.setText(PreferenceUtil.getString(context, "mobile", ""));
        }

        birthInput.setText(PreferenceUtil.getString(context, "userbirth", ""));
        // Upper-cased to match the spinner's MALE, FEMALE and OTHERS entries.
        genderSpinner.setText(PreferenceUtil.getString(context, "usergender", "").toUpperCase());

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Validation runs first so the field errors are shown; the change check then makes
                // sure a task starts only when something differs from the stored values.
                if (validateInputs()) {
                    if (hasProfileChanged()) {
                        updateButton.setProgress(1);
                        AppUtils.ProfileUpdateTask profileUpdateTask = new AppUtils.ProfileUpdateTask(
                                updateButton, context,
                                mobileInput.getText().toString(),
                                firstNameInput.getText().toString(),
                                lastNameInput.getText().toString(),
                                paypalEmailInput.getText().toString(),
                                birthInput.getText().toString(),
                                genderSpinner.getText().toString());

                        profileUpdateTask.execute();
                    } else {
                        // Nothing is sent when every field matches its stored value.
                        AppUtils.showMessage(getResources().getString(R.string.profile_make_changes), context);
                    }
                }
            }
        });
        return rootView;
    }

    /**
     * The order of adds sets the dropdown order.
     */
    private void populateGenderSpinner() {
        genderOptions = new ArrayList<>();
        genderOptions.add("MALE");
        genderOptions.add("FEMALE");
        genderOptions.add("OTHERS");
        ArrayAdapter<String> genderAdapter = new ArrayAdapter<>(context,
                android.R.layout.simple_dropdown_item_1line, genderOptions);
        genderSpinner.setAdapter(genderAdapter);
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, so a click flags one
     * field at most; e.g. an empty first name and a bad email flag only the first name. Returns
     * true only when all six trimmed fields pass.
     */
    public Boolean validateInputs() {
        boolean valid = false;
        String firstName, lastName, paypalAccount, mobile, birth, gender;
        firstName = firstNameInput.getText().toString().trim();
        lastName = lastNameInput.getText().toString().trim();
        paypalAccount = paypalEmailInput.getText().toString().trim();
        mobile = mobileInput.getText().toString().trim();
        birth = birthInput.getText().toString().trim();
        gender = genderSpinner.getText().toString().trim();

        if (firstName.isEmpty()) {
            firstNameInput.setError(getResources().getString(R.string.profile_first_name));
        } else if (lastName.isEmpty()) {
            lastNameInput.setError(getResources().getString(R.string.profile_last_name));
        } else if (paypalAccount.isEmpty()) {
            paypalEmailInput.setError(getResources().getString(R.string.profile_paypal_email));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(paypalAccount).matches()) {
            paypalEmailInput.setError(getResources().getString(R.string.invalid_email));
        } else if (mobile.isEmpty()) {
            mobileInput.setError(getResources().getString(R.string.mobile_enter_mobile));
        } else if (birth.isEmpty()) {
            birthInput.setError(getResources().getString(R.string.profile_dob));
        } else if (gender.isEmpty()) {
            genderSpinner.setError(getResources().getString(R.string.profile_gender));
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Returns true when any trimmed field differs from its stored preference, with missing
     * preferences read as "". The comparison is exact and case-sensitive, so "male" and "MALE"
     * count as different.
     */
    public Boolean hasProfileChanged() {

        String firstName, lastName, paypalAccount, mobile, birth, gender;

        firstName = firstNameInput.getText().toString().trim();
        lastName = lastNameInput.getText().toString().trim();
        paypalAccount = paypalEmailInput.getText().toString().trim();
        mobile = mobileInput.getText().toString().trim();
        birth = birthInput.getText().toString().trim();
        gender = genderSpinner.getText().toString().trim();

        return !(firstName.contentEquals(PreferenceUtil.getString(context, "first_name", "")) &&
                lastName.contentEquals(PreferenceUtil.getString(context, "last_name", "")) &&
                paypalAccount.contentEquals(PreferenceUtil.getString(context, "paypal_account", "")) &&
                mobile.contentEquals(PreferenceUtil.getString(context, "mobile", "")) &&
                birth.contentEquals(PreferenceUtil.getString(context, "userbirth", "")) &&
                gender.contentEquals(PreferenceUtil.getString(context, "usergender", "")));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once per instance, also when it is recreated from saved state. Repeat calls skip it.
        if (!dataLoaded) {
            // Set before the setup below, so a repeat call on this instance skips it.
            dataLoaded = true;
            rootView = getView();
            ((ActivityMain) context).setToolbarTitle(getResources().getString(R.string.default_screen_name));

            profileHelper = new AppUtils(context);

        }
    }

    /**
     * Turns the picker's "dd - MM - yyyy" string into "dd MMM yyyy", with month names in the
     * default locale. On a parse failure it returns null, so the birth field is set to null.
     */
    public String formatDate(String dob) {
        SimpleDateFormat inputDateFormat = new SimpleDateFormat("dd - MM - yyy");
        SimpleDateFormat outputDateFormat = new SimpleDateFormat("dd MMM yyyy");
        String resultDate = null;
        try {
            resultDate = outputDateFormat.format(inputDateFormat.parse(dob));
        } catch (ParseException e) {
            // On failure resultDate stays null, and the stack trace is only printed.
            e.printStackTrace();
        }
        return resultDate;
    }
}
