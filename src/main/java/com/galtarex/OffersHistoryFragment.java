/*
 * Loads the user's offer credit history from the server and shows it in a swipe-to-refresh list.
 * onActivityCreated binds views once and starts LoadHistoryTask, and onRefresh empties the current
 * rows before starting another. The task builds a new historyItems list on its background thread.
 * Its onPostExecute then either installs a new HistoryAdapter over that list or shows the error
 * text, and it always stops the refresh spinner. HistoryAdapter converts each row's UTC creation
 * time to device-local time before showing it.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsavia.AppUtils;
import com.ralsavia.PreferenceUtil;
import com.model.OffersHistoryModel;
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

public class OffersHistoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    ListView historyList;
    private SwipeRefreshLayout refreshLayout;
    private HistoryAdapter adapter;
    private TextView errorText;
    /**
     * Keeps the setup in onActivityCreated, including the first load, from running again on the
     * same fragment instance.
     */
    private boolean loaded = false;
    private View rootView = null;
    private Context context;
    private ArrayList<OffersHistoryModel> historyItems;
    private Boolean adsEnabled;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns the same view tree on later calls, so a returning fragment keeps its list and
        // error text.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_offers_history, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!loaded) {
            loaded = true;
            context = getActivity();
            rootView = getView();
            adsEnabled = PreferenceUtil.getBoolean(context, "enableadmob", false);
            ((ActivityMain) context).setToolbarTitle("History");
            historyList = (ListView) rootView.findViewById(R.id.dynamic_listview);
            errorText = (TextView) rootView.findViewById(R.id.errorView);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
            refreshLayout.setOnRefreshListener(this);
            new LoadHistoryTask(context).execute();
        }
    }

    @Override
    public void onRefresh() {
        // The current adapter holds the same list object, so clearing it and notifying empties the
        // screen at once while the new load runs.
        if (historyItems != null) {
            historyItems.clear();
            if (adapter != null) adapter.notifyDataSetChanged();
        }
        new LoadHistoryTask(context).execute();
    }

    /**
     * The text set here can be replaced straight after by the connection-error text in
     * onPostExecute's status-0 branch.
     */
    public void showEmptyMessage() {
        errorText.setText(context.getResources().getString(R.string.fragmenthistory_no_history));
        if (errorText.getVisibility() == View.GONE) {
            errorText.setVisibility(View.VISIBLE);
        }
    }

    public void hideErrorMessage() {
        if (errorText.getVisibility() == View.VISIBLE) {
            errorText.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps a reference to the list it is given, so changes to that list show after
     * notifyDataSetChanged.
     */
    public class HistoryAdapter extends BaseAdapter {
        private final Activity activity;
        private ArrayList<OffersHistoryModel> items;

        public HistoryAdapter(Activity activity, ArrayList<OffersHistoryModel> items) {
            this.activity = activity;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is ignored, so the badge color
            // is picked again each time a row is shown.
            View view = this.activity.getLayoutInflater().inflate(R.layout.item_offers_history, null, true);
            RobotoTextView sdkName = (RobotoTextView) view.findViewById(R.id.sdk_name);
            TextView createdAt = (TextView) view.findViewById(R.id.created_at);
            LinearLayout roundTitleBg = (LinearLayout) view.findViewById(R.id.round_title_bg);
            TextView roundTitle = (TextView) view.findViewById(R.id.round_title);
            TextView credits = (TextView) view.findViewById(R.id.credits);

            // The badge shows the first character of the SDK name.
            roundTitle.setText(String.valueOf(this.items.get(position).getSdkName().charAt(0)));
            // Random background color for the round initial badge
            int[] colors = getResources().getIntArray(R.array.androidcolors);
            // nextInt gives an index from 0 to length-1, so any color in the array can come up.
            int color = colors[new Random().nextInt(colors.length)];
            ((GradientDrawable) roundTitleBg.getBackground()).setColor(color);
            createdAt.setText(formatCreatedDate(this.items.get(position).getCreated()));

            sdkName.setText(this.items.get(position).getSdkName());
            credits.setText("" + this.items.get(position).getCredits());
            createdAt.setText(formatCreatedDate(this.items.get(position).getCreated()));
            return view;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Parses the text as UTC and formats it in the default zone with the same pattern: a time
         * of 10:00:00 comes out as 15:30:00 on a device set to UTC+05:30, and the day rolls over
         * when needed.
         */
        public String convertToLocalTime(String time) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = null;
            try {
                date = simpleDateFormat.parse(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            simpleDateFormat.setTimeZone(TimeZone.getDefault());
            return simpleDateFormat.format(date);
        }

        /**
         * Parses in the default zone and reformats as day, short month name, year and time, with
         * the month name following the default locale; returns null if parsing fails.
         */
        public String formatDisplayDate(String time) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat displayFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
            String formatted = null;
            try {
                formatted = displayFormat.format(simpleDateFormat.parse(time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return formatted;
        }

        /**
         * The zone conversion must run first, because formatDisplayDate reads its input as local
         * time.
         */
        public String formatCreatedDate(String created) {
            return formatDisplayDate(convertToLocalTime(created));
        }
    }

    public class LoadHistoryTask extends AsyncTask<Void, Void, Void> {
        Context context;
        private String responseBody = null;
        private Boolean hasError = true;
        private Integer status = 0;

        public LoadHistoryTask(Context taskContext) {
            this.context = taskContext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the spinner and hides any old error before the request starts.
            refreshLayout.setRefreshing(true);
            OffersHistoryFragment.this.hideErrorMessage();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            try {
                // GET to /user/{walletid}/offershistory; the wallet id is read from preferences
                // when the task runs.
                Request request = new Request.Builder().addHeader("X-Authorization", AppUtils.getAuthToken(context)).url(AppUtils.API_URL + "/easyearn/api/v1/user/" + PreferenceUtil.getString(OffersHistoryFragment.this.context, "walletid", "") + "/offershistory").build();
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.connectTimeout(1, TimeUnit.MINUTES).writeTimeout(1, TimeUnit.MINUTES).readTimeout(1, TimeUnit.MINUTES);
                responseBody = builder.build().newCall(request).execute().body().string();
                System.out.println(responseBody);
            } catch (Exception e) {
                e.printStackTrace();
                status = 0;
            }
            if (responseBody != null) {
                try {
                    // A new list replaces the field for every response that arrives, including one
                    // that later fails to parse.
                    historyItems = new ArrayList<>();
                    JSONObject responseJson = new JSONObject(responseBody);
                    status = responseJson.getInt("status");
                    // Only status 1 reads the history array; any other status leaves the new list
                    // empty.
                    if (status == 1) {
                        JSONArray historyJson = responseJson.getJSONArray("history");
                        for (int i = 0; i < historyJson.length(); i++) {
                            OffersHistoryModel offersHistoryModel = new OffersHistoryModel();
                            JSONObject entry = historyJson.getJSONObject(i);
                            // An entry missing any of these keys throws, which sets status 0; the
                            // rows added before it are then never shown.
                            offersHistoryModel.setId(entry.getInt("id"));
                            offersHistoryModel.setSdkName(entry.getString("sdk_name"));
                            offersHistoryModel.setCredits(entry.getInt("credits"));
                            offersHistoryModel.setCreated(entry.getString("created"));
                            offersHistoryModel.setType(entry.getInt("type"));
                            historyItems.add(offersHistoryModel);
                        }
                    }
                } catch (JSONException e) {
                    status = 0;
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            switch (status) {
                // Status 0 covers both a failed request and a failed parse: a null body switches
                // the text to the connection error, while a body that failed to parse keeps the
                // "no history" text.
                case 0:
                    refreshLayout.setRefreshing(false);
                    showEmptyMessage();
                    if (responseBody == null) errorText.setText(context.getResources().getString(R.string.text_connection_error));
                    return;
                case 1:
                    if (historyItems.isEmpty()) {
                        refreshLayout.setRefreshing(false);
                        showEmptyMessage();
                        return;
                    } else {
                        // Each successful load installs a new adapter over the new list instead of
                        // updating the old one.
                        adapter = new HistoryAdapter(OffersHistoryFragment.this.getActivity(), historyItems);
                        historyList.setAdapter(adapter);
                        refreshLayout.setRefreshing(false);
                        return;
                    }
                // Any status other than 0 or 1 is shown as having no history.
                default:
                    refreshLayout.setRefreshing(false);
                    showEmptyMessage();
                    return;
            }
        }
    }
}
