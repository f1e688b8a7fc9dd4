package com.galtarex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.LinearLayout;

import com.ralsavia.AppUtils;
import com.ralsavia.BaseActivity;
import com.ralsavia.PreferenceUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.view.CircularProgressView;

import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRegister extends BaseActivity implements View.OnClickListener
{

    private MaterialEditText firstNameField, lastNameField, emailField, passwordField;

    private LinearLayout  forgotButton, registerButton;

    private String response = null;

    /**
     * Starts as true and changes only when a response is parsed. The result branches below read
     * status, not this flag.
     */
    private Boolean error = true;

    private String message = null;                                                                      //message from the response

    /**
     * Written on the background thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground returns. 0 means failure, 1 success and 2 an email already registered.
     */
    private Integer status = 0;                                                                         //status from the response

    private FirebaseAnalytics analytics;                                                                //Firebase analytics instance

    private CircularProgressView progressView;                                                          //For showing the progress bar

    private Context context;                                                                            //Create a global Context

    private AppUtils helper;                                                                            //A instance of a utility class which will be used to access common functions

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);                                                             //Invoke the parent class for initialisation

        setContentView(R.layout.login_activity_email);

        analytics = FirebaseAnalytics.getInstance(this);                                                //Startup Firebase analytics when the activity is created

        context=this;                                                                                   //set the context of the main activity

        helper = new AppUtils(context);                                                              //create an instance of the utility class

        helper.init();



        progressView = (CircularProgressView) findViewById(R.id.progress_view);                                     //Initialise the spinning progress bar element from the layout

        firstNameField = (MaterialEditText) findViewById(R.id.text_fn);

        lastNameField = (MaterialEditText) findViewById(R.id.text_ln);

        emailField = (MaterialEditText) findViewById(R.id.text_email);

        passwordField = (MaterialEditText) findViewById(R.id.text_password);

        registerButton = (LinearLayout) findViewById(R.id.button_register);                                               //Initialise the Register email button element from the layout

        forgotButton = (LinearLayout) findViewById(R.id.button_forgot);                                                   //Initialise the Forgot Password button element from the XML

        registerButton.setOnClickListener(this);
        forgotButton.setOnClickListener(this);                                                                       //Add click listeners to the register and forgot buttons


    }

    @Override
    public void onClick(View v)                                                                         //Click Listener
    {

        switch (v.getId())
        {

            // Only the register button is handled here. Clicks from any other view that uses this
            // listener fall through with no action.
            case R.id.button_register:
                attemptRegister();
                break;
        }
    }

    /*

        This function validates the input and registers the user on the platform
     */
    public void attemptRegister()
    {

        String firstName = firstNameField.getText().toString().trim();

        String lastName = lastNameField.getText().toString().trim();

        String email = emailField.getText().toString().trim();                                                      //get the email from the UI element

        // The password is trimmed before the length check, so surrounding spaces are neither sent
        // nor counted toward the six-character minimum.
        String password = passwordField.getText().toString().trim();                                                //get the password from the UI element

        // Checks run in screen order and stop at the first failure, so only one field shows an
        // error at a time and no request is sent until every check passes.
        if(firstName.isEmpty())
        {

            firstNameField.setError(getResources().getString(R.string.profile_first_name));                                               //Show error if first name field is empty

            return;

        }  else if(lastName.isEmpty())
        {

            lastNameField.setError(getResources().getString(R.string.profile_last_name));                                                 //show error if last name is empty

            return;

        }else if (email.isEmpty())
        {

            emailField.setError(getResources().getString(R.string.email_empty));                                                            //show error if email is empty

            return;

        } else if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()){

            emailField.setError(getResources().getString(R.string.error_login_invalid_email));                                            //show error if email is not valid

            return;

        }else if (password.isEmpty()){

            passwordField.setError("Enter Password");                                                   //show error if password is empty

            return;

        } else if(password.length() < 6 )
        {

            // The length is counted after trimming, so "  abc  " has length 3 and is rejected.
            passwordField.setError("Minimum 6 Characters");

            return;

        }else
        {

            // The registration type is always "email" from this screen, and a new task is built
            // for every attempt because an AsyncTask can be executed only once.
            new RegisterTask(firstName, lastName, email, password,"email").execute();                                                                 //call the Async Task for API call and registration

        }

    }

    @Override
    public void onResume()                                                                  //Handle the event when activity is resumed
    {

        super.onResume();                                                                           //call the parent class to do its specific functions

    }

    @Override
    protected void initialize() {

    }

    @Override
    public void onPause()                                                                   //Handle the event when activity is paused
    {

        super.onPause();                                                                           //call the parent class to do its specific functions

    }

    @Override
    protected void onStop()
    {

        super.onStop();                                                                             //call the parent class to do its specific functions

    }


    @Override
    protected void onDestroy()
    {

        super.onDestroy();                                                                         //call the parent class to do its specific functions

    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {

        super.onSaveInstanceState(savedInstanceState);

    }

    /**
     * Logs a SELECT_CONTENT event whose item name and value are the two arguments. This screen
     * uses it to record failed registrations along with the raw response.
     */
    public void logSelectContent(String contentName, String contentValue)
    {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, contentName);
        bundle.putString(FirebaseAnalytics.Param.VALUE, contentValue);
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    public class RegisterTask extends AsyncTask<Void, Void, Void>
    {

        String type,firstName, lastName, email, password;

        public RegisterTask(String fname, String lname, String email, String password, String type)
        {

            this.type = type;

            this.firstName = fname;

            this.lastName = lname;

            this.email = email;

            this.password = password;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Both branches call startAnimation() on the progress view. The only difference is that a hidden
            // view is made visible first.
            if(progressView.getVisibility() == View.GONE) {
                progressView.setVisibility(View.VISIBLE);
                progressView.startAnimation();
            } else {

                progressView.startAnimation();
            }

        }

        @Override
        protected Void doInBackground(Void... arg0)
        {

            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);                            //Make this thread with most priority

            // Without this reset, a failed request could leave the previous attempt's body in
            // place, and it would be parsed again below.
            response = null;                                                                    //Clear the response of an earlier attempt

            try
            {

                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.connectTimeout(1, TimeUnit.MINUTES)                                                          //Set the client timeouts to one minute each
                        .writeTimeout(1, TimeUnit.MINUTES)
                        .readTimeout(1, TimeUnit.MINUTES);
                OkHttpClient client = builder.build();
                FormBody formBody = new FormBody.Builder().add("type", type)
                        .add("first_name", firstName)
                        .add("last_name", lastName)
                        .add("email", email)
                        .add("password", password)
                        .add("gcm_id", PreferenceUtil.getString(context,"gcmid",""))
                        .add("device_id", AppUtils.getDeviceId(ActivityRegister.this))
                        .add("country",AppUtils.getCountry(context))
                        .add("pic","http://vignette1.wikia.nocookie.net/cutemariobro/images/5/59/Person-placeholder.jpg")
                        .build();
                // The X-Authorization header carries the stored auth token, and the body is sent
                // as a form built from formBody.
                Response httpResponse = client.newCall(new Request.Builder().url(AppUtils.API_URL + "/easyearn/api/v1/register").post(formBody).addHeader("X-Authorization", AppUtils.getAuthToken(context)).build()).execute();                             //Make rest client call with the data and auth token

                response = httpResponse.body().string();                                                                                //Get the response as string

                System.out.println(response);

            }
            catch (Exception e)
            {                                                                          //Catch Errors from connection

                e.printStackTrace();                                                                        //Show the underlying cause

                // When the call throws, response stays null, so the JSON block is skipped and this
                // "Connection Error" message is what gets shown.
                status = 0;                                                                         //Make the status 0 indicating error

                message = "Connection Error";                                                       //Make the message Connection Error

                // response is usually still null here, so the logged value may be null.
                logSelectContent("ERROR_REGISTRATION", response);
            }

            // A missing or mistyped "error", "message" or "status" key throws JSONException, which
            // also ends as status 0 with "Connection Error".
            if(response != null) {

                try
                {

                    JSONObject jsonObject = new JSONObject(response);               //Convert the string to JSON

                    error = jsonObject.getBoolean("error");                         //Parse the parameters if the response is not NULL

                    message = jsonObject.getString("message");

                    status = jsonObject.getInt("status");

                } catch (JSONException je) {

                    je.printStackTrace();                                                       //Show the underlying cause

                    status = 0;                                                                 //Make the status 0 indicating error

                    message = "Connection Error";                                               //Make the message "Connection Error"

                    logSelectContent("ERROR_REGISTRATION", response);

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            showResult(result);
        }

        protected void showResult(Void result){

            // Only status values 0, 1 and 2 have a branch. Any other value hides nothing and shows
            // no message, so the progress view stays as onPreExecute left it.
            switch (status){

                case 0:
                    progressView.setVisibility(View.GONE);
                    AppUtils.showMessage(message, context);
                    break;

                case 1:

                    progressView.setVisibility(View.GONE);

                    AppUtils.showMessage(getResources().getString(R.string.text_success), context);

                    // These flags are set only after a successful registration: e-mail takes over from an earlier Facebook or Google sign-in.
                    PreferenceUtil.setBoolean(context,"isemaillogin",true);
                    PreferenceUtil.setBoolean(context,"isfacebooklogin",false);
                    PreferenceUtil.setBoolean(context,"isgooglepluslogin",false);
                    PreferenceUtil.setString(context,"username",email);
                    PreferenceUtil.setString(context,"password",password);
                    PreferenceUtil.setString(context,"first_name",firstName);
                    PreferenceUtil.setString(context,"last_name",lastName);

                    // The calling activity receives result code 4 before this screen closes.
                    setResult(4);

                    finish();
                    break;

                case 2:

                    progressView.setVisibility(View.GONE);

                    AppUtils.showMessage("Email Already Registered", context);
                    break;
            }

        }
    }

}
