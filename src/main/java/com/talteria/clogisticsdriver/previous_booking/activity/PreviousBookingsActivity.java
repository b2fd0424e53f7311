/*
 * Lists the driver's past bookings and reloads them when the list is pulled down at its top.
 * onCreate colours the status bar, creates the adapter over driverBookingArrayList and, when
 * online, starts a MyBookingList task for the "USERID" stored in SharedPref. onRefresh empties the
 * list and starts another task. Each task shows the progress dialog, posts the driver id as JSON
 * off the main thread, keeps the HTTP status in the activity's code field and parses the body
 * there. On the main thread it turns each entry of the "bookings" array into a
 * DriverBookingListModel, then shows either the list or the no-data layout.
 */
package com.talteria.clogisticsdriver.previous_booking.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.talteria.clogisticsdriver.BaseActivityDrawer;
import com.talteria.clogisticsdriver.Home.activity.HomeActivity;
import com.talteria.clogisticsdriver.R;
import com.talteria.clogisticsdriver.localstorage.SharedPref;
import com.talteria.clogisticsdriver.locationservice.GPSTracker;
import com.talteria.clogisticsdriver.previous_booking.adapter.DriverBookingListAdapter;
import com.talteria.clogisticsdriver.previous_booking.model.DriverBookingListModel;
import com.talteria.clogisticsdriver.utility.ConnectionDetector;
import com.talteria.clogisticsdriver.utility.CustomProgressDialog;
import com.talteria.clogisticsdriver.wshelper.Url;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreviousBookingsActivity extends BaseActivityDrawer implements SwipeRefreshLayout.OnRefreshListener {

    private ListView previousjob_list;
    /**
     * Handed to the adapter once in onCreate; every later load clears and refills this same object
     * rather than assigning a new list.
     */
    private ArrayList<DriverBookingListModel> driverBookingArrayList;
    private SharedPref sharedPref;
    private ConnectionDetector cd;
    /**
     * Status of the most recent request. Because it is an activity field, it keeps the previous
     * request's value until getResponseCode runs again.
     */
    private int code;
    private GPSTracker gpsTracker;
    private DriverBookingListAdapter listAdapter;
    private LinearLayout tv_nodata_LL;
    private SwipeRefreshLayout swipe_refresh;
    private CustomProgressDialog progressDialog;
    private Handler handler;
    private Runnable dismissRunnable;
    public boolean shouldChangeStatusBarTintToDark = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Translucent status has to be cleared and system bar backgrounds enabled for
        // setStatusBarColor to take effect. The colour call itself is guarded because it exists
        // only from Lollipop (API 21).
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(PreviousBookingsActivity.this,R.color.colorPrimary));
        }

        addContentView(R.layout.activity_previous_bookings);
        previousjob_list = findViewById(R.id.previousjob_list);
        tv_nodata_LL = findViewById(R.id.tv_nodata_LL);
        swipe_refresh = findViewById(R.id.swipe_refresh);


        sharedPref = new SharedPref(this);
        cd = new ConnectionDetector(this);
        gpsTracker = new GPSTracker(this);

        driverBookingArrayList = new ArrayList<>();
        // The adapter is only created here; it is attached to the ListView after the first
        // non-empty result in onPostExecute.
        listAdapter = new DriverBookingListAdapter(PreviousBookingsActivity.this, R.layout.row_prev_booking_list, driverBookingArrayList);

        // This must run before the task starts, since onPreExecute shows this dialog.
        customprogressdialog();
        if (cd.isConnectingToInternet()) {
            new MyBookingList(sharedPref.getString("USERID")).execute();
        } else {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }

        swipe_refresh.setOnRefreshListener(this);
        swipe_refresh.setColorSchemeColors(Color.GRAY, Color.GREEN, Color.BLUE, Color.RED, Color.CYAN);
        // The value is in pixels, so a short pull of 20 pixels is enough to start a refresh.
        swipe_refresh.setDistanceToTriggerSync(20);
        previousjob_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh only when the list is scrolled to the very top
                if (previousjob_list.getChildAt(0) != null) {
                    // Refresh is allowed only when the first row is fully at the top. For example,
                    // if the first child's top is -40, refresh is disabled and a downward drag
                    // scrolls the list instead. With no children the enabled state is left as it
                    // was.
                    swipe_refresh.setEnabled(previousjob_list.getFirstVisiblePosition() == 0 && previousjob_list.getChildAt(0).getTop() == 0);
                }
            }
        });
    }


    @Override
    public void onBackPressed() {

        // NEW_TASK combined with CLEAR_TASK removes every activity in the task, this one included,
        // so Home becomes the root. super.onBackPressed is not called; the task clear does the
        // closing.
        Intent intent_home = new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent_home);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

    }

    private void customprogressdialog() {

        handler = new Handler();

        progressDialog = new CustomProgressDialog(this, R.drawable.spinner);
        dismissRunnable = new Runnable() {
            public void run() {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            }
        };
    }

    @Override
    public String toolBarTitle() {
        return "Bookings";
    }

    private void showProgress() {

        if (progressDialog != null && !progressDialog.isShowing())

        {
            progressDialog.show();
        }

    }

    private void hideProgress() {

        if (progressDialog != null && progressDialog.isShowing())

        {
            progressDialog.cancel();
        }
    }

    @Override
    public void onRefresh() {
        // The swipe spinner stops at once; the progress dialog from onPreExecute shows the loading
        // state instead.
        swipe_refresh.setRefreshing(false);
        // Empties the rows and notifies the adapter so old bookings disappear while the new
        // request runs.
        driverBookingArrayList.clear();
        listAdapter.notifyDataSetChanged();
        if (cd.isConnectingToInternet()) {
            new MyBookingList(sharedPref.getString("USERID")).execute();
        } else {
            Url.showToast(PreviousBookingsActivity.this, getString(R.string.no_internet));
        }

    }

    private class MyBookingList extends AsyncTask<Void, Void, String> {

        String user_id = "";

        StringBuffer response;

        /**
         * Starts as an empty object, so if the request or the parse fails, doInBackground returns
         * "{}".
         */
        JSONObject jsonObject = new JSONObject();

        MyBookingList(String user_id) {
            this.user_id = user_id;

        }

        @Override
        protected String doInBackground(Void... params) {
            response = new StringBuffer();
            HttpURLConnection connection = null;
            try {

                URL url = new URL(Url.DRIVERBOOKINGLIST);
                connection = (HttpURLConnection) url
                        .openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type",
                        "application/json");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.connect();

                JSONObject jsonParam = new JSONObject();
                System.out.println("dev_PreviousBookingsActivity_MyBookingList_DriverId: "+user_id);
                jsonParam.put("driver_id", user_id);

                byte[] data = jsonParam.toString().getBytes("UTF-8");

                DataOutputStream printout = new DataOutputStream(
                        connection.getOutputStream());
                printout.write(data);
                printout.flush();
                printout.close();
                BufferedReader bufferResponse = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String inputline;
                while ((inputline = bufferResponse.readLine()) != null) {
                    response.append(inputline).append("\n");
                }
                bufferResponse.close();
                code = connection.getResponseCode();

                // Parsing happens on the background thread; if it fails, jsonObject keeps its
                // previous value.
                jsonObject = new JSONObject(response.toString());

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {

                e.printStackTrace();
            } finally {
                if (connection != null) connection.disconnect();
            }
            // Always returns the text of a JSON object, never null or an empty string.
            return jsonObject.toString();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // Since s always comes from JSONObject.toString, this parse succeeds. The
                // JSONException caught below comes from the booking loop.
                JSONObject jObjregister = new JSONObject(s);
                hideProgress();
                Log.e("PrevBooking_List", "***********" + s + " " + code);
                // With a stale 200 from an earlier request and a body of "{}", optJSONArray
                // returns null and the no-data layout is shown.
                if (code == HttpURLConnection.HTTP_OK) {
                    JSONArray jobarray = jObjregister.optJSONArray("bookings");

                    // Clearing here stops a second response from appending to rows that are
                    // already loaded.
                    if (driverBookingArrayList.size() > 0) {
                        driverBookingArrayList.clear();
                    }

                    if (jobarray != null && jobarray.length() > 0) {
                        for (int i = 0; i < jobarray.length(); i++) {
                            JSONObject jobobject = jobarray.getJSONObject(i);
                            DriverBookingListModel jobModel = new DriverBookingListModel();


                            // getString throws JSONException for a missing key. That ends the loop
                            // in the catch, leaving the rows added so far in the list without a
                            // notify and without any visibility change.
                            jobModel.setId(jobobject.getString("id"));
                            jobModel.setUserid(jobobject.getString("user_id"));
                            jobModel.setDriverid(jobobject.getString("driver_id"));
                            jobModel.setBookingtype(jobobject.getString("booking_type"));
                            // A missing weight gives the default "1", and a JSON null reads as
                            // "null" and is replaced by "1". For example, weight 25 is stored as
                            // "25", while null or "" becomes "1".
                            String wt = jobobject.optString("weight", "1");
                            if (wt.equals("null") || wt.equals("")) {
                                jobModel.setWeight("1");
                            } else {
                                jobModel.setWeight(wt);
                            }
                            jobModel.setHeight(jobobject.getString("height"));
                            jobModel.setWidth(jobobject.getString("width"));
                            jobModel.setQuantity(jobobject.getString("quantity"));
                            jobModel.setType(jobobject.getString("type"));
                            jobModel.setPickuplocation(jobobject.getString("pickup_location"));
                            jobModel.setDroplocation(jobobject.getString("drop_location"));
                            jobModel.setTotalprice(jobobject.getString("total_price"));
                            jobModel.setPickuplat(jobobject.getString("pickup_lat"));
                            jobModel.setPickuplang(jobobject.getString("pickup_lang"));
                            jobModel.setDroplat(jobobject.getString("drop_lat"));
                            jobModel.setDroplang(jobobject.getString("drop_lang"));
                            jobModel.setBookingdate(jobobject.getString("booking_date"));
                            jobModel.setStatus(jobobject.getString("status"));
                            jobModel.setRidestatus(jobobject.getString("ride_status"));
                            jobModel.setIspaid(jobobject.getString("is_paid"));
                            jobModel.setCartype(jobobject.getString("car_type"));
                            jobModel.setAsap(jobobject.getString("asap"));
                            jobModel.setFragiledelivery(jobobject.getString("fragile_delivery"));
                            jobModel.setIsaccepted(jobobject.getString("is_accepted"));
                            jobModel.setLocationdistance(jobobject.getString("location_distance"));

                            driverBookingArrayList.add(jobModel);
                        }
                        // The adapter is set on every successful load; notifyDataSetChanged then
                        // redraws the refilled rows.
                        previousjob_list.setAdapter(listAdapter);
                        listAdapter.notifyDataSetChanged();
                        previousjob_list.setVisibility(View.VISIBLE);
                        tv_nodata_LL.setVisibility(View.GONE);
                    } else {
                        // The dialog was already hidden right after parsing; this repeat is
                        // harmless because of the isShowing guard.
                        hideProgress();
                        System.out.println("dev_PreviousBookingsActivity_MyBookingList_Else_Part");
                        previousjob_list.setVisibility(View.GONE);
                        tv_nodata_LL.setVisibility(View.VISIBLE);
                    }
                } else {
                    hideProgress();
                    previousjob_list.setVisibility(View.GONE);
                    tv_nodata_LL.setVisibility(View.VISIBLE);
                }

            } catch (JSONException e) {
                // The progress dialog was hidden before the loop started, so a failed entry leaves
                // no spinner on screen.
                e.printStackTrace();
            }


        }
    }
}
