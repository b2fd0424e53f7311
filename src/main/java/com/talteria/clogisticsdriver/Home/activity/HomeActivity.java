/*
 * Shows a driver the nearest jobs from a server and lets them refresh the list. On creation, if
 * the device is online, Dexter asks for location permission. A grant starts LocationService and a
 * GPSTracker, and the first non-zero fix calls nearestJobList, which posts the user id and
 * coordinates in a NearestJobListing task. If no fix is stored yet, the coordinates saved at login
 * in SharedPref are sent instead. The result fills the shared list model or shows the no-data
 * layout; swipe-to-refresh reruns the load, and a scroll listener allows it only when the list is
 * at its top.
 */
package com.talteria.clogisticsdriver.Home.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.talteria.clogisticsdriver.BaseActivityDrawer;
import com.talteria.clogisticsdriver.Home.adapter.NearestJobListAdapter;
import com.talteria.clogisticsdriver.Home.model.NearestJobModel;
import com.talteria.clogisticsdriver.R;
import com.talteria.clogisticsdriver.localstorage.SharedPref;
import com.talteria.clogisticsdriver.locationservice.GPSTracker;
import com.talteria.clogisticsdriver.locationservice.LocationService;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivityDrawer implements
        NavigationView.OnNavigationItemSelectedListener,
        SwipeRefreshLayout.OnRefreshListener {

    private GPSTracker gpsTracker;
    /**
     * One-shot gate: only the first non-zero fix in getLocation starts a load; nothing in this
     * class sets it back to true, so later loads come only from onRefresh.
     */
    private boolean isLocation = true;

    public boolean shouldChangeStatusBarTintToDark =  true;

    private DrawerLayout mDrawerLayout;
    private Toolbar toolbar;
    private SharedPref sharedPref;
    private ConnectionDetector connectionDetector;
    private SwipeRefreshLayout swipe_refresh;
    private ListView nearestjob_list;
    private LinearLayout tv_nodata_LL;
    private ArrayList<NearestJobModel> nearestJobModelArrayList;
    private NearestJobListAdapter listAdapter;
    private String cust_name, cust_img;
    /**
     * HTTP status of the latest NearestJobListing, written on the background thread in
     * doInBackground and read on the UI thread in onPostExecute; 0 means no response status was
     * read.
     */
    private  int code;
    private NavigationView nav_view;
    private ActionBarDrawerToggle mDrawerToggle;
    ProgressBar pb_progress;

    private CustomProgressDialog progressDialog;
    private Handler handler;
    private Runnable dismissRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Clearing the translucent flag and asking the window to draw system bar backgrounds is
        // what lets setStatusBarColor take effect; that call exists only from API 21, hence the
        // version check.
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }

        // Every findViewById below depends on this layout being added first.
        addContentView(R.layout.activity_home);

        nav_view = findViewById(R.id.nav_view);
        mDrawerLayout = findViewById(R.id.mDrawerLayout);
        toolbar = findViewById(R.id.toolbar);

        nearestjob_list = findViewById(R.id.nearestjob_list);
        tv_nodata_LL = findViewById(R.id.tv_nodata_LL);
        swipe_refresh = findViewById(R.id.swipe_refresh);
        sharedPref = new SharedPref(this);
        connectionDetector = new ConnectionDetector(this);
        gpsTracker = new GPSTracker(this);

        swipe_refresh.setOnRefreshListener(this);
        swipe_refresh.setColorSchemeColors(Color.GRAY, Color.GREEN, Color.BLUE, Color.RED, Color.CYAN);
        // A short pull of 20 pixels is enough to start a refresh.
        swipe_refresh.setDistanceToTriggerSync(20);

        nearestJobModelArrayList = new ArrayList<NearestJobModel>();
        // The adapter holds this same ArrayList instance; onPostExecute and onRefresh change it in
        // place and then call notifyDataSetChanged, so the list must not be swapped for a new one.
        listAdapter = new NearestJobListAdapter(this, R.layout.row_nearest_job_list, nearestJobModelArrayList);

        // Permission, location and the first load start only when online at creation; an offline
        // start leaves the list empty until the user pulls to refresh.
        if (connectionDetector.isConnectingToInternet()) {
            updateLocation();
        }

        // The progress dialog is created here; showProgress and hideProgress check it for null, so
        // a load that starts before this line would simply run without a dialog.
        customprogressdialog();

        nearestjob_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // Example: first visible position 0 but its top at -15 means the first row is partly
            // scrolled off, so the swipe is disabled and a pull scrolls the list instead.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Check if the first item is already reached top to enable swipe refresh layout.
                if (nearestjob_list.getChildAt(0) != null)
                    swipe_refresh.setEnabled(nearestjob_list.getFirstVisiblePosition() == 0
                            && nearestjob_list.getChildAt(0).getTop() == 0);
            }
        });
    }

    private  void customprogressdialog() {
        //create the progress dialog and a runnable that dismisses it
        handler = new Handler();
        progressDialog = new CustomProgressDialog(this, R.drawable.spinner);

        dismissRunnable = new Runnable() {
            @Override
            public void run() {
                // The isShowing check keeps a dismiss from running on a dialog that is already
                // hidden.
                if (progressDialog.isShowing()) progressDialog.dismiss();

            }
        };
    }

    @Override
    public void onBackPressed() {
        //Exit application
        final Dialog dialog = new Dialog(HomeActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.app_close);
        // Back key and outside touches cannot close this dialog; only its two buttons can.
        dialog.setCancelable(false);

        TextView message = dialog.findViewById(R.id.message);
        ImageView alert_image = dialog.findViewById(R.id.alert_image);
        Button positive_button = dialog.findViewById(R.id.positive_button);
        Button negative_button = dialog.findViewById(R.id.negative_button);

        positive_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog is dismissed before finish so its window does not outlive the
                // activity; moveTaskToBack then sends the task behind other apps.
                dialog.dismiss();
                HomeActivity.this.finish();
                HomeActivity.this.moveTaskToBack(true);

            }
        });

        negative_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void getLocation() {
        //get current location
        final GPSTracker gpsTracker = new GPSTracker(this);
        gpsTracker.detectLocation(new GPSTracker.GetLocation() {
            @Override
            public void onLocationChange(double lat, double lang) {

                // The coordinates go into static fields, which nearestJobList reads to decide
                // between live and login coordinates.
                GPSTracker.currLat = lat;
                GPSTracker.currLong = lang;

                // Example: a fix of (0.0, 0.0) is ignored; a first fix of (12.97, 77.59) clears
                // isLocation, loads the list and stops the tracker, and any callback that still
                // arrives only updates the static coordinates.
                if (isLocation && lat != 0.0 && lang != 0.0) {
                    isLocation = false;
                    nearestJobList();
                    gpsTracker.onDestroy();
                }

                System.out.println("lee_onChange LAT: " + lat + "\t LANG: " + lang);
            }

            @Override
            public void onLocationDetected(double lat, double lang) {
                // Stores the coordinates but never starts a load; only onLocationChange does that.
                GPSTracker.currLat = lat;
                GPSTracker.currLong = lang;

                if (lat != 0.0 && lang != 0.0) {

                    System.out.println("lee_onDetected LAT: " + lat + "\t LANG: " + lang);
                }
            }

            @Override
            public void onLocationDetectFailed() {
            }
        });
    }

    public void updateLocation() {
        //for location permission
        Dexter.withActivity(HomeActivity.this)
                .withPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {

                        // Both fine and coarse location must be granted; otherwise only a toast
                        // appears and no location is tracked, so no load starts by itself.
                        if (report.areAllPermissionsGranted()) {

                            startService(new Intent(HomeActivity.this, LocationService.class));
                            getLocation();

                        } else {
                            Url.showToast(HomeActivity.this, "Please allow all permission");
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues straight to the system permission prompt without showing any
                        // extra explanation.
                        token.continuePermissionRequest();
                    }

                }).check();
    }

    private void nearestJobList(){
        if (connectionDetector.isConnectingToInternet()) {


            System.out.println("HomeActivity_Latitude_And_Longitude " + GPSTracker.currLat+" "+GPSTracker.currLong);

            // Both coordinates at zero mean no fix has been stored yet, so the login coordinates
            // from SharedPref are used; a stored value that is not a number makes Double.valueOf
            // throw NumberFormatException.
            if(GPSTracker.currLat == 0.0 && GPSTracker.currLong == 0.0) {

                String user_id = sharedPref.getString("USERID");
                Double lat =  Double.valueOf(sharedPref.getString("LOGIN_LAT"));
                Double lang =  Double.valueOf(sharedPref.getString("LOGIN_LANG"));
                new NearestJobListing(user_id,lat,lang).execute();

            } else {

                String user_id = sharedPref.getString("USERID");
                Double lat =  GPSTracker.currLat;
                Double lang =  GPSTracker.currLong;
                new NearestJobListing(user_id,lat,lang).execute();
            }

        } else {
            Url.showToast(this, getString(R.string.no_internet));

        }
    }

    /**
     * Sends one POST per instance, since an AsyncTask can execute only once; nearestJobList and
     * onRefresh each create a new one.
     */
    private class NearestJobListing extends AsyncTask<Void, Void, String> {
        String user_id = "";
        StringBuffer response;
        /**
         * Starts as an empty object, so a failed request still returns valid JSON text to
         * onPostExecute.
         */
        JSONObject jsonObject = new JSONObject();
        Double lat,lang;

        NearestJobListing(String user_id,Double lat,Double lang) {
            this.user_id = user_id;
            this.lat = lat;
            this.lang = lang;
        }

        @Override
        protected String doInBackground(Void... voids) {

            response = new StringBuffer();
            // The status of an earlier load must not stand for this one.
            code = 0;
            HttpURLConnection conn = null;
            try {

                URL url = new URL(Url.NEARESTBOOKING);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("user_id", user_id);

                System.out.println("HomeActivity_NearestJobListAsyncTask Latitude: " +lat+ " Longitude: " +lang);

                // equals compares the boxed Double with an autoboxed 0.0; when both are zero the
                // body carries only user_id, and the toast is posted to the UI thread because
                // doInBackground runs off it.
                if(lat.equals(0.0) && lang.equals(0.0)){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Url.showToast(HomeActivity.this, "Please on your gps services");
                        }
                    });

                } else {
                    jsonParam.put("lat", String.valueOf(lat));
                    jsonParam.put("lang", String.valueOf(lang));

                }

                // Example body: {"user_id":"42","lat":"12.97","lang":"77.59"}; coordinates are
                // sent as strings through String.valueOf.
                byte[] data = jsonParam.toString().getBytes("UTF-8");
                DataOutputStream printout = new DataOutputStream(conn.getOutputStream());
                printout.write(data);
                printout.flush();
                printout.close();

                BufferedReader bufferResponse = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine;

                // Each line gets a newline appended, which the JSON parser later treats as
                // whitespace.
                while ((inputLine = bufferResponse.readLine()) != null) {
                    response.append(inputLine).append("\n");
                }
                bufferResponse.close();
                // Read after the body: for a status of 400 or higher, getInputStream throws
                // IOException first, so code stays 0.
                code = conn.getResponseCode();

                // If any step above throws, jsonObject keeps the empty object it was created with,
                // so "{}" is returned. A failed request leaves code at 0, which shows the no-data
                // layout; after a 200, reading "Ack" from "{}" throws a JSONException, which is
                // caught in onPostExecute.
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
                // Runs on every path, including failures, so the connection is always released.
                if (conn != null) conn.disconnect();
            }

            return jsonObject.toString();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A failure to show the dialog is caught so it cannot stop the request from starting.
            try {
                showProgress();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            hideProgress();

            // Only a 200 is parsed; any other status, including 0 from a failed request, shows the
            // no-data layout.
            if (code == HttpURLConnection.HTTP_OK) {

                try {

                    JSONObject jObjregister = new JSONObject(s);
                    Log.e("Nearest_List", "***********" + s);
                    // getInt throws JSONException when Ack is missing; an Ack other than 1 leaves
                    // the list and both layouts as they were.
                    if (jObjregister.getInt("Ack") == 1) {
                        JSONArray jobarray = jObjregister.optJSONArray("NearestJob");
                        // Old rows are removed before new ones are added, so a reload does not
                        // duplicate jobs.
                        if (nearestJobModelArrayList.size() > 0) {
                            nearestJobModelArrayList.clear();
                        }
                        if (jobarray != null && jobarray.length() > 0) {
                            for (int i = 0; i < jobarray.length(); i++) {
                                JSONObject jobobject = jobarray.getJSONObject(i);
                                // Written once per row, so after the loop JOBID holds the id of
                                // the last job in the array.
                                sharedPref.setString("JOBID",jobobject.getString("id"));
                                NearestJobModel nearestJobModel = new NearestJobModel();
                                // Each getString throws JSONException when its key is missing,
                                // which jumps to the catch and leaves the visibility of both
                                // layouts unchanged.
                                nearestJobModel.setJobid(jobobject.getString("id"));
                                nearestJobModel.setUserid(jobobject.getString("user_id"));
                                nearestJobModel.setCartype(jobobject.getString("vehicle_name"));
                                nearestJobModel.setCustomer_name(jobobject.getString("user_name"));
                                nearestJobModel.setCustomer_img(jobobject.getString("image"));
                                nearestJobModel.setWeight(jobobject.getString("weight"));
                                nearestJobModel.setHeight(jobobject.getString("height"));
                                nearestJobModel.setWidth(jobobject.getString("width"));
                                nearestJobModel.setQuantity(jobobject.getString("quantity"));
                                nearestJobModel.setPickuplocation(jobobject.getString("pickup_location"));
                                nearestJobModel.setDroplocation(jobobject.getString("drop_location"));
                                nearestJobModel.setTotal_price(jobobject.getString("total_price"));
                                nearestJobModel.setDistance(jobobject.getString("distance"));
                                nearestJobModelArrayList.add(nearestJobModel);

                            }

                            // The adapter is attached only here, after a non-empty result, and
                            // then told the data changed so the rows redraw.
                            nearestjob_list.setAdapter(listAdapter);
                            listAdapter.notifyDataSetChanged();
                            nearestjob_list.setVisibility(View.VISIBLE);
                            tv_nodata_LL.setVisibility(View.GONE);
                        } else {
                            hideProgress();
                            nearestjob_list.setVisibility(View.GONE);
                            tv_nodata_LL.setVisibility(View.VISIBLE);
                        }

                    }
                } catch (JSONException e) {
                    hideProgress();
                    e.printStackTrace();
                }

            } else {

                hideProgress();
                nearestjob_list.setVisibility(View.GONE);
                tv_nodata_LL.setVisibility(View.VISIBLE);

            }
        }
    }

    @Override
    public void onRefresh() {
        // The swipe spinner stops at once, because the progress dialog covers the load; clearing
        // and notifying empties the screen before the new result arrives.
        swipe_refresh.setRefreshing(false);
        nearestJobModelArrayList.clear();
        listAdapter.notifyDataSetChanged();
        // nearestJobList checks connectivity again itself, so this check only decides which path
        // shows the no-internet toast.
        if (connectionDetector.isConnectingToInternet()) {
            nearestJobList();
        } else {
            Url.showToast(this, getString(R.string.no_internet));
        }
    }

    @Override
    public String toolBarTitle() {
        // The newline splits the title over two lines.
        return "Home \n Current Bookings";
    }

    /**
     * Shows the dialog only when it exists and is hidden, so repeated calls do not stack dialogs.
     */
    private void showProgress() {
        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();

    }

    /**
     * Cancels only a dialog that is showing, so the repeated calls in onPostExecute have no
     * further effect.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.cancel();
    }
}
