/*
 * Shows the signed-in user's reward history in a list with pull-to-refresh, and opens a status
 * dialog when a row is tapped. LoadRewardsTask fetches the history from the server in the
 * background, fills the shared rewardsHistory list, and on the UI thread either attaches a new
 * RewardsHistoryAdapter or shows the empty view. A refresh clears the list and starts the same
 * task again. Dates are stored by the server as UTC text; the helper methods convert them to local
 * short dates, add three days for a due date, and compare that with the current time to choose the
 * dialog text.
 */
package com.galtarex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsavia.AppUtils;
import com.ralsavia.PreferenceUtil;
import com.model.RewardsHistoryModel;
import com.view.RobotoTextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own refresh listener, so a swipe on swipeRefresh calls onRefresh.
 */
public class RewardsHistoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * The inflated view is kept so that a later onCreateView returns the same view instead of
     * inflating again.
     */
    private View rootView = null;
    /**
     * Guards the one-time setup in onActivityCreated, which can run again for the same instance
     * when its view is attached again.
     */
    private boolean loaded = false;
    private Context context;
    private Boolean adsEnabled;

    /**
     * Filled by LoadRewardsTask on its worker thread and read by the adapter and the row click
     * handler, so row positions index into it directly.
     */
    private ArrayList<RewardsHistoryModel> rewardsHistory;
    private RewardsHistoryAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    ListView historyList;
    private TextView emptyView;

    public RewardsHistoryFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_rewards_history, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

            // Lookups, listeners and the first load happen once per instance; later calls reuse
            // the kept view and list.
            if(!loaded) {
                loaded = true;
                context = getActivity();
                rootView = this.getView();
                adsEnabled = PreferenceUtil.getBoolean(context,"enableadmob",false);

                ((ActivityMain)context).setToolbarTitle("Rewards History");

                swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
                historyList = (ListView) rootView.findViewById(R.id.dynamic_listview);
                emptyView = (TextView) rootView.findViewById(R.id.errorView);

                swipeRefresh.setOnRefreshListener(this);

                // Picks dialog text from the row's is_active code: "D", "N" and "Y" each have
                // their own strings. Any other code leaves both strings null and the dialog still
                // opens with only the reward title filled.
                historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String dialogTitle = null;
                        String dialogDesc = null;

                        RewardsHistoryModel reward = rewardsHistory.get(position);
                        switch (reward.getIsActive()){
                            case "D":
                                dialogTitle = getResources().getString(R.string.fragment_rewardshis_dec);

                                dialogDesc = getResources().getString(R.string.fragment_rewardshis_dec_desc);
                                break;
                            case "N":
                                // The due date is the created time in local short form plus three
                                // days.
                                String dueDate = getDueDate(formatRawDate(reward.getCreated()));

                                // Once that day has begun, the text is split around the due date;
                                // before then, the due date is appended to a single string.
                                if(isDatePassed(dueDate)){
                                    dialogTitle = getResources().getString(R.string.fragment_rewardshis_pend);

                                    dialogDesc = getResources().getString(R.string.fragment_rewardshis_pend_desc2a)
                                            + getDueDate(formatRawDate(reward.getCreated()))
                                            + getResources().getString(R.string.fragment_rewardshis_pend_desc2b);
                                }else {
                                    dialogTitle = getResources().getString(R.string.fragment_rewardshis_pend);

                                    dialogDesc = getResources().getString(R.string.fragment_rewardshis_pend_desc3)
                                            + getDueDate(formatRawDate(reward.getCreated()));
                                }
                                break;
                            case "Y":
                                dialogTitle = getResources().getString(R.string.fragment_rewardshis_app);

                                dialogDesc = getResources().getString(R.string.fragment_rewardshis_app_desc1)
                                        + getDueDate(formatRawDate(reward.getCreated()));

                                break;
                        }

                        showDetailDialog(reward.getTitle(), dialogTitle, dialogDesc);
                    }
                });

                // First load; later loads come only from onRefresh.
                new LoadRewardsTask(context).execute();
            }
    }

    @Override
    public void onRefresh() {
        // The old list is cleared before the reload, and the list view is told. If the request
        // then fails, the adapter is left holding an empty list.
        if (rewardsHistory != null) {
            rewardsHistory.clear();
            if (adapter != null) adapter.notifyDataSetChanged();
        }
        new LoadRewardsTask(context).execute();
    }

    /**
     * Runs one request per execute call: onPreExecute shows the spinner, doInBackground fetches
     * and parses, and onPostExecute picks the view from status.
     */
    public class LoadRewardsTask extends AsyncTask<Void,Void,Void> {
        Context context;
        private String responseBody = null;
        private Boolean success = true;
        /**
         * 0 means failure, 1 means the server sent a history; any other value is whatever the
         * server put in its status field.
         */
        private Integer status = 0;

        public LoadRewardsTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            swipeRefresh.setRefreshing(true);
            hideEmptyView();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            try {
                String userid = PreferenceUtil.getString(RewardsHistoryFragment.this.context,"userid", "");

                // The user id read from preferences goes into the path, and the auth token is sent
                // in the X-Authorization header.
                Request request = new Request.Builder()
                        .addHeader("X-Authorization", AppUtils.getAuthToken(context))
                        .url(AppUtils.API_URL + "/easyearn/api/v1/user/" + userid + "/rewardsnew")
                        .build();

                OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
                // Connect, write and read each get one minute, so a stalled server can keep the
                // spinner going for minutes before the failure branch runs.
                okBuilder.connectTimeout(1, TimeUnit.MINUTES);
                okBuilder.writeTimeout(1, TimeUnit.MINUTES);
                okBuilder.readTimeout(1, TimeUnit.MINUTES);

                OkHttpClient client = okBuilder.build();
                responseBody = client.newCall(request).execute().body().string();
                System.out.println(responseBody);
            } catch (Exception e) {
                e.printStackTrace();
                status = 0;
            }

            // If the request threw, responseBody is still null. Parsing is skipped and status stays 0.
            if(responseBody != null){

                try {

                    // A new list replaces the field on every response, even when status is not 1,
                    // so in that case the list is empty.
                    rewardsHistory = new ArrayList<>();

                    JSONObject responseJson = new JSONObject(responseBody);
                    status = responseJson.getInt("status");

                    if(status == 1) {
                        JSONArray jsonArray = responseJson.getJSONArray("history");
                        // Each history entry needs id, created, title, is_active and amount. One
                        // missing or mistyped key throws, which sets status to 0 and drops the
                        // whole response.
                        for(int i=0; i < jsonArray.length(); i++){
                            RewardsHistoryModel model = new RewardsHistoryModel();
                            JSONObject jsonRewardItem = jsonArray.getJSONObject(i);
                            model.setId(jsonRewardItem.getInt("id"));
                            model.setCreated(jsonRewardItem.getString("created"));
                            model.setTitle(jsonRewardItem.getString("title"));
                            model.setIsActive(jsonRewardItem.getString("is_active"));
                            model.setAmount(jsonRewardItem.getInt("amount"));
                            rewardsHistory.add(model);
                        }
                    }

                } catch (JSONException e) {
                    status = 0;
                    e.printStackTrace();
                }
            }
            return null;
        }

        protected void onPostExecute(Void var) {

            switch (status) {
                case 0:
                    // Request or parsing failed, show the empty view
                    swipeRefresh.setRefreshing(false);
                    showEmptyView();
                    break;
                case 1:
                    // A success with no entries is shown the same way as a failure.
                    if(rewardsHistory.isEmpty()){
                        swipeRefresh.setRefreshing(false);
                        showEmptyView();
                    }else{
                        // A new adapter is built each time, since the field now holds a different
                        // list object.
                        adapter = new RewardsHistoryAdapter(getActivity(),rewardsHistory);
                        historyList.setAdapter(adapter);
                        swipeRefresh.setRefreshing(false);
                    }

                    break;
                // Any other server status shows the empty view, as 0 does.
                default:
                    swipeRefresh.setRefreshing(false);
                    showEmptyView();
                    break;
            }
        }
    }

    /**
     * Rows come from the list it was given, so it shows the current items only while that is the
     * same object as rewardsHistory.
     */
    public class RewardsHistoryAdapter extends BaseAdapter {
        private final Activity activity;
        private ArrayList<RewardsHistoryModel> rewards;

        public RewardsHistoryAdapter(Activity activity,ArrayList<RewardsHistoryModel> rewards) {
            this.activity = activity;
            this.rewards = rewards;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A new row is inflated on every call and the recycled view passed in is not reused.
            view = activity.getLayoutInflater().inflate(R.layout.item_rewards_history, null, true);
            LinearLayout roundTitleBg = (LinearLayout) view.findViewById(R.id.round_title_bg);
            TextView roundTitle = (TextView) view.findViewById(R.id.round_title);
            RobotoTextView title = (RobotoTextView) view.findViewById(R.id.title);
            TextView createdAt = (TextView) view.findViewById(R.id.created_at);

            // The circle shows the title's first character.
            roundTitle.setText(String.valueOf(rewards.get(position).getTitle().charAt(0)));
            int colors[] = getResources().getIntArray(R.array.androidcolors);
            // The color is picked at random on each call, so a row can change color whenever it is
            // drawn again.
            int color = colors[new Random().nextInt(colors.length)];
            // The row layout's background must be a GradientDrawable or the cast fails.
            GradientDrawable drawable = (GradientDrawable) roundTitleBg.getBackground();
            drawable.setColor(color);
            createdAt.setText(formatRawDate(rewards.get(position).getCreated()));
            title.setText(rewards.get(position).getTitle());
            return view;
        }

        @Override
        public int getCount() {
            return rewards.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * The text is set on every call; visibility is changed only from GONE.
     */
    public void showEmptyView(){

        emptyView.setText(context.getResources().getString(R.string.fragment_rewardshis_no_history));

        if(emptyView.getVisibility() == View.GONE){
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only a VISIBLE view is hidden; an INVISIBLE one is left as it is.
     */
    public void hideEmptyView(){

        if(emptyView.getVisibility() == View.VISIBLE){
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The three strings go into the title, status and due text views of the redemption detail
     * layout; null values show as blank text.
     */
    private void showDetailDialog(String rewardTitle, String rewardStatus, String rewardDue) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setContentView(R.layout.dialog_redemption_detail);

        TextView rewardTitleTv = (TextView) dialog.findViewById(R.id.title);
        TextView rewardStatusTv = (TextView) dialog.findViewById(R.id.reward_status);
        TextView rewardDueTv = (TextView) dialog.findViewById(R.id.reward_due);

        rewardTitleTv.setText(rewardTitle);
        rewardStatusTv.setText(rewardStatus);
        rewardDueTv.setText(rewardDue);

        dialog.show();
    }

    /**
     * Reads the text as UTC and writes it in the device's time zone with the same pattern. For
     * example, on a device at UTC+2, a time of 23:30:00 becomes 01:30:00 on the next day.
     */
    public String toLocalTime(String time) {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date date = null;

        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            date = format.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        format.setTimeZone(TimeZone.getDefault());
        return format.format(date);
    }

    /**
     * Turns the full timestamp into day, short month name and year. If parsing fails, it returns
     * null.
     */
    public String formatShortDate(String longFormatDate){
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");
        Date date = null;
        String shortFormatDate = null;
        try {
            date = inputFormat.parse(longFormatDate);
            shortFormatDate = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return shortFormatDate;
    }

    /**
     * Gives the local calendar day of a server timestamp; it is used both for the row text and as
     * the input to getDueDate.
     */
    public String formatRawDate(String rawDate){

        return formatShortDate(toLocalTime(rawDate));
    }

    /**
     * Adds three calendar days, with month and year carry handled by Calendar; day 29 of a 30-day
     * month becomes day 2 of the next month. If parsing fails, it formats the current date
     * instead.
     */
    public String getDueDate(String input){

        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy");

        Calendar c = Calendar.getInstance();

        try {
            c.setTime(format.parse(input));
            c.add(Calendar.DATE,3);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return format.format(c.getTime());
    }

    /**
     * The parsed day is midnight at the start of that day, so the result is true for the whole due
     * day itself as well as later days. If parsing fails, it returns false.
     */
    public Boolean isDatePassed(String date) {
        Boolean isPassed = false;
        DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
        try {
            Date day = dateFormat.parse(date);
            Date now = new Date();
            if (day.after(now)) {
                isPassed = false;
            } else {
                isPassed = true;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isPassed;
    }

}
