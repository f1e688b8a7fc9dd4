/*
 * Shows the signed-in user's referred friends in a pull-to-refresh list. onActivityCreated finds
 * the views and starts LoadReferralsTask, and each swipe starts another one. The task fetches the
 * user's referral JSON on a background thread and fills the shared referrals field. On status 1 it
 * builds a new ReferralsAdapter for the list; otherwise it shows the empty text. The adapter
 * builds each row from a name, a registration date shifted from UTC to local time and reformatted,
 * and either a loaded picture or a coloured initial.
 */
package com.galtarex;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsavia.AppUtils;
import com.ralsavia.PreferenceUtil;
import com.model.ReferralsModel;
import com.squareup.picasso.Picasso;
import com.view.RobotoTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferralsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Kept across view recreation so that onCreateView can hand back the same inflated tree and
     * the views found in onActivityCreated stay valid.
     */
    private View rootView=null;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Written by LoadReferralsTask on its background thread and read on the UI thread by onRefresh
     * and by the adapter built from it.
     */
    private ArrayList<ReferralsModel> referrals;
    private ReferralsAdapter adapter;
    ListView referralList;
    private TextView emptyView;
    private Boolean adminAdsEnabled;
    private Context context;
    /**
     * Guards the one-time setup in onActivityCreated; it is never reset to false.
     */
    private boolean loaded=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(rootView==null)
        rootView=inflater.inflate(R.layout.fragment_referrals,container,false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup runs once per instance, also when there is saved state, because loaded stays
        // true after the first run.
        if(!loaded){
            loaded=true;
            context=getActivity();
            rootView=getView();
            adminAdsEnabled=PreferenceUtil.getBoolean(context,"enableadmob",false);
            ((ActivityMain)context).setToolbarTitle("Friends");
            refreshLayout=(SwipeRefreshLayout)rootView.findViewById(R.id.swipe_refresh_layout);
            referralList=(ListView)rootView.findViewById(R.id.dynamic_listview);
            emptyView=(TextView)rootView.findViewById(R.id.errorView);
            refreshLayout.setOnRefreshListener(this);
            // First fetch; later fetches come only from onRefresh.
            new LoadReferralsTask(context).execute();
        }
    }

    @Override
    public void onRefresh(){
        // Empties the list the current adapter holds and tells the list view. The task then builds
        // a new list and a new adapter, and does not refill this one.
        if(referrals!=null){
            referrals.clear();
            if(adapter!=null)
                adapter.notifyDataSetChanged();
        }
        // The context field set in onActivityCreated is passed on, so a swipe before that setup
        // would hand the task a null context.
        new LoadReferralsTask(context).execute();
    }

    /**
     * The text is set on every call, but visibility changes only from GONE, so an INVISIBLE view
     * stays invisible.
     */
    public void showEmptyMessage() {
       emptyView.setText(context.getResources().getString(R.string.fragment_referrals_no_refer));
        if (emptyView.getVisibility()== View.GONE)
            emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Only a VISIBLE view is changed; GONE and INVISIBLE are left as they are.
     */
    public void hideEmptyMessage(){
        if(emptyView.getVisibility()==View.VISIBLE)
        emptyView.setVisibility(View.GONE);
    }

    public class LoadReferralsTask extends AsyncTask<Void,Void,Void>{
        Context context;
        private String response=null;
        private Boolean success=true;
        /**
         * Starts at 0, so a request that never yields a response falls into the empty-message
         * branch.
         */
        private Integer status=0;

        public LoadReferralsTask(Context context) {
            this.context = context;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the fetch: it shows the spinner and clears any earlier
            // empty message.
            refreshLayout.setRefreshing(true);
            hideEmptyMessage();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Raises the priority of the AsyncTask pool thread running this call.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            try{
                String userId= PreferenceUtil.getString(ReferralsFragment.this.context,"userid","");
                String url=AppUtils.API_URL + "/easyearn/api/v1/user/"+userId+"/referral";
                Request request = new Request.Builder()
                        .addHeader("X-Authorization", AppUtils.getAuthToken(this.context))
                        .url(url)
                        .build();
                // A new client is built for each task, with one-minute connect, write and read
                // timeouts.
                OkHttpClient.Builder client = new OkHttpClient.Builder();
                client.connectTimeout(1, TimeUnit.MINUTES).writeTimeout(1, TimeUnit.MINUTES).readTimeout(1, TimeUnit.MINUTES);
                // Any exception here, including a missing body, leaves response null and status 0.
                response=client.build().newCall(request).execute().body().string();
            }catch (Exception e){
                e.printStackTrace();
                status=0;
            }
            if(response!=null){
                try {
                    JSONObject responseJson=new JSONObject(response);
                    // If the status key is missing, the JSONException sets status 0 and the
                    // previous referrals list stays in place.
                    status=responseJson.getInt("status");
                    // The field gets a new empty list for any parsed status, so a status of 0 also
                    // leaves an empty list behind.
                    referrals=new ArrayList<>();
                    if(status==1){
                        JSONArray referrals_json=responseJson.getJSONArray("referrals");
                        // Every key is required; one missing key throws, status becomes 0, and
                        // referrals keeps only the items added before that one.
                        for (int i=0;i<referrals_json.length();i++){
                            ReferralsModel currentReferral=new ReferralsModel();
                            JSONObject currentReferral_json=referrals_json.getJSONObject(i);
                            currentReferral.setId(currentReferral_json.getInt("id"));
                            currentReferral.setWalletId(currentReferral_json.getString("wallet_id"));
                            currentReferral.setEmail(currentReferral_json.getString("email"));
                            currentReferral.setProfilePic(currentReferral_json.getString("profile_pic"));
                            currentReferral.setRegistrationDate(currentReferral_json.getString("registration_date"));
                            currentReferral.setFirstName(currentReferral_json.getString("f_name"));
                            currentReferral.setLastName(currentReferral_json.getString("l_name"));
                            referrals.add(currentReferral);
                        }
                    }
                } catch (JSONException e) {
                    status=0;
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Any status other than 1 is handled as 0.
            switch (status){
                default:
                case 0:refreshLayout.setRefreshing(false);
                    showEmptyMessage();
                    break;
                // A fresh adapter is built on the new list; a status of 1 with an empty array
                // gives an adapter with no rows and leaves the empty text hidden.
                case 1:   adapter=new ReferralsAdapter(getActivity(),referrals);
                    referralList.setAdapter(adapter);
                    refreshLayout.setRefreshing(false);
                    break;
            }
        }
    }

    /**
     * Builds list rows from the list reference it is given, which is the fragment's referrals list
     * at that moment, so onRefresh clearing that list empties this adapter.
     */
    public class ReferralsAdapter extends BaseAdapter{
        private final Activity activity;
        private ArrayList<ReferralsModel> referrals;

        public ReferralsAdapter(Activity mainActivity, ArrayList<ReferralsModel> referrals) {
            this.activity=mainActivity;
            this.referrals=referrals;
        }

        @Override
        public int getCount() {
            return referrals.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the model; rows read the model straight from
            // the list.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflator = activity.getLayoutInflater();
            // Each call inflates a new row, so picture and initial settings never carry over from
            // a row shown earlier at another position.
            View view=inflator.inflate(R.layout.item_referrals,null, true);
            ImageView refPic=(ImageView)view.findViewById(R.id.ref_pic);
            RobotoTextView refName=(RobotoTextView)view.findViewById(R.id.ref_name);
            TextView regDate=(TextView) view.findViewById(R.id.ref_regdate);
            TextView shortTitle=(TextView)view.findViewById(R.id.short_title);
            regDate.setText(formatTimestamp(referrals.get(position).getRegistrationDate()));
            // First and last name are joined by one space, so an empty last name leaves a trailing
            // space.
            refName.setText(referrals.get(position).getFirstName()+" "+referrals.get(position).getLastName());
            // Without a picture, the row shows an initial instead. An empty first name leaves the
            // initial blank.
            if(referrals.get(position).getProfilePic().isEmpty()){
                // No picture: show the first letter of the name on a random colour
                String title=referrals.get(position).getFirstName().isEmpty()?"":String.valueOf(referrals.get(position).getFirstName().charAt(0));
                // The colour is picked again on each getView call, so the same row can change
                // colour when it is redrawn.
                int[] androidColors = getResources().getIntArray(R.array.androidcolors);
                int randomAndroidColor = androidColors[new Random().nextInt(androidColors.length)];
                // The badge background must be a GradientDrawable, or this cast throws
                // ClassCastException.
                GradientDrawable gd = (GradientDrawable)shortTitle.getBackground();
                gd.setColor(randomAndroidColor);
                shortTitle.setText(title);
            }else {
                // Picasso loads the URL asynchronously into refPic and shows the placeholder
                // drawable if the load fails.
                Picasso.with(activity)
                        .load(referrals.get(position).getProfilePic())
                        .error(R.drawable.placeholder)
                        .into(refPic);

            }
            return view;
        }

        // Converts a UTC timestamp to the device's time zone
         public String toLocalTimestamp(String time) {
            // Parses the text as UTC, then prints the same instant in the device's default zone;
            // with a device at UTC+2, 10:00:00 becomes 12:00:00.
            SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date timestamp = null;
            try {
                timestamp = utcFormat.parse(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            localFormat.setTimeZone(TimeZone.getDefault());
            return(localFormat.format(timestamp));
        }

        // Reformats a timestamp as "dd MMM yyyy"
        public String formatDisplayDate(String time) {
            // Parses in the default zone, which matches what toLocalTimestamp prints, and outputs
            // a two-digit day, short month name and four-digit year; on a parse failure it returns
            // null.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");
            String newDateString = null;
            Date myDate = null;
            try {
                myDate = inputFormat.parse(time);
                newDateString = outputFormat.format(myDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return(newDateString);
        }

        /**
         * The UTC-to-local shift happens before the time is dropped, so near midnight the shown
         * day can differ from the UTC day.
         */
        public String formatTimestamp(String time){
            return formatDisplayDate(toLocalTimestamp(time));
        }
    }
}
