/*
 * Shows the logged-in driver's notifications. onCreate colours the status bar, finds the views,
 * creates an empty list that it shares with the adapter, and, if a connection is available, starts
 * DriverNotificationList with the USERID stored in SharedPref. That task posts a JSON body holding
 * the user id to the notification endpoint on a background thread and keeps the raw body and the
 * HTTP status code. Back on the UI thread it parses the reply and then either fills the shared
 * list and attaches the adapter, or hides the list and shows the no-data layout. The progress
 * dialog is shown before the request and hidden on every result path.
 */
package com.talteria.clogisticsdriver.notification.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talteria.clogisticsdriver.BaseActivityDrawer;
import com.talteria.clogisticsdriver.Home.activity.HomeActivity;
import com.talteria.clogisticsdriver.R;
import com.talteria.clogisticsdriver.localstorage.SharedPref;
import com.talteria.clogisticsdriver.notification.adapter.NotificationListAdapter;
import com.talteria.clogisticsdriver.notification.model.NotificationListModel;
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

public class NotificationListActivity extends BaseActivityDrawer
{
    public boolean shouldChangeStatusBarTintToDark = true;

    /**
     * HTTP status of the last request. It is written in doInBackground and read in onPostExecute,
     * and keeps its earlier value (0 on the first run) when the request throws before the status
     * is read, which leads to the empty-state branch.
     */
    private int code;

    private Handler handler;
    /**
     * Dismisses the dialog only when it is showing, so running it twice does no harm.
     */
    private Runnable dismissRunnable;
    private CustomProgressDialog progressDialog;
    private SharedPref pref;
    private ConnectionDetector cd;

    /**
     * The same list instance is handed to the adapter, so rows added here become visible after
     * notifyDataSetChanged without building a new adapter.
     */
    private ArrayList<NotificationListModel> notificationarrayList;
    private NotificationListAdapter listAdapter;
    private ListView notification_list;

    private TextView tv_no_data;
    private LinearLayout tv_nodata_LL;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        Window window = this.getWindow();
        // Clearing the translucent flag and drawing system bar backgrounds lets the colour set
        // below take effect; setStatusBarColor exists only from API 21.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }

        addContentView(R.layout.activity_notification_list);

        notification_list = findViewById(R.id.notification_list);
        tv_nodata_LL = findViewById(R.id.tv_nodata_LL);
        tv_no_data = findViewById(R.id.tv_no_data);

        cd = new ConnectionDetector(NotificationListActivity.this);
        pref = new SharedPref(NotificationListActivity.this);

        notificationarrayList = new ArrayList<>();
        listAdapter = new NotificationListAdapter(NotificationListActivity.this, R.layout.notification_list_row, notificationarrayList);

        // The dialog must exist before the task's onPreExecute calls showProgress, so this has to
        // run before execute.
        customprogressdialog();
        if (cd.isConnectingToInternet())
        {
            new DriverNotificationList(pref.getString("USERID")).execute();
        }
        else
        {
            // When offline, no request is made and no empty-state view is shown, so the list
            // simply stays blank.
            Toast.makeText(NotificationListActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent(NotificationListActivity.this, HomeActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so Home becomes the only activity and
        // pressing back there cannot return here.
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    private void customprogressdialog()
    {
        handler = new Handler();
        progressDialog = new CustomProgressDialog(NotificationListActivity.this, R.drawable.spinner);
        dismissRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                if (progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
            }
        };
    }

    @Override
    public String toolBarTitle()
    {
        return "My Notification";
    }

    private void showProgress()
    {
        // The null and isShowing checks make repeated calls harmless.
        if (progressDialog != null && !progressDialog.isShowing())
        {
            progressDialog.show();
        }
    }

    private void hideProgress()
    {
        if (progressDialog != null && progressDialog.isShowing())
        {
            // cancel() also dismisses the dialog, and it is skipped when the dialog is not
            // showing.
            progressDialog.cancel();
        }
    }

    private class DriverNotificationList extends AsyncTask<Void, Void, String>
    {
        private String user_id;
        private String msg;
        StringBuffer response;

        DriverNotificationList(String user_id)
        {
            this.user_id = user_id;
        }

        @Override
        protected String doInBackground(Void... params)
        {
            response = new StringBuffer();
            HttpURLConnection connection = null;
            try
            {
                // The endpoint comes from Url.NOTIFICATION_LIST, and the body is sent as JSON to
                // match the Content-Type header.
                URL url = new URL(Url.NOTIFICATION_LIST);

                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");

                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.connect();

                JSONObject jsonParam = new JSONObject();
                jsonParam.put("user_id", user_id);

                // For a user id of "42", the bytes sent are {"user_id":"42"}.
                byte[] data = jsonParam.toString().getBytes("UTF-8");

                DataOutputStream printout = new DataOutputStream(connection.getOutputStream());
                printout.write(data);
                printout.flush();
                printout.close();

                String inputline;
                // readLine strips line endings, so each line is re-joined with '\r'. A body of
                // "a\nb" becomes "a\rb\r", which JSON parsing treats as whitespace.
                BufferedReader bufferResponse = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                while ((inputline = bufferResponse.readLine()) != null)
                {
                    response.append(inputline);
                    response.append('\r');
                }

                bufferResponse.close();

                // The status is read only after the body. getInputStream throws for error
                // statuses, so in that case this line is skipped and code keeps its earlier value.
                code = connection.getResponseCode();
            } catch (MalformedURLException e)
            {
                // Every failure is only logged, and whatever was read so far (possibly nothing) is
                // returned.
                e.printStackTrace();
            } catch (ProtocolException e)
            {
                e.printStackTrace();
            } catch (IOException e)
            {
                e.printStackTrace();
            } catch (JSONException e)
            {
                e.printStackTrace();
            } finally
            {
                // The connection is released on success and on every caught exception.
                if (connection != null) connection.disconnect();
            }
            // Never null: on failure this is an empty string, which the JSONObject constructor
            // rejects.
            return response.toString();
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, so the spinner appears
            // before the network call starts.
            showProgress();
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);

            JSONArray jobarray;

            // Only status 200 counts as success; any other value, including 0, goes to the else
            // branch.
            if (code == HttpURLConnection.HTTP_OK)
            {
                try
                {
                    // A body that is not JSON, or lacks "msg" or "Ack", throws here, and the empty
                    // state is shown.
                    JSONObject jObjregister = new JSONObject(s);

                    hideProgress();
                    // getString throws when "msg" is missing, so a body that has "Ack" but no
                    // "msg" ends in the catch block.
                    msg = jObjregister.getString("msg");
                    Log.e("Response_status", "***********" + s);
                    // For example, {"msg":"ok","Ack":1,"bookings":[{"msg":"Load
                    // assigned","date":"yyyy-MM-dd"}]} yields one row, while any other Ack value
                    // shows the empty state.
                    if (jObjregister.getInt("Ack") == 1)
                    {
                        // optJSONArray returns null when "bookings" is absent or not an array. The
                        // loop guard then skips the loop, and an empty list is attached.
                        jobarray = jObjregister.optJSONArray("bookings");

                        for (int i = 0; jobarray != null && i < jobarray.length(); i++)
                        {
                            // Each element must hold "msg" and "date". A missing key throws
                            // partway through, which leaves the earlier rows in the list but the
                            // adapter unattached, and the empty state is shown.
                            JSONObject jobobject = jobarray.getJSONObject(i);

                            NotificationListModel notificationmodel = new NotificationListModel();
                            notificationmodel.setNotificatn_msg(jobobject.getString("msg"));
                            notificationmodel.setNotifiactn_dt(jobobject.getString("date"));

                            notificationarrayList.add(notificationmodel);
                        }
                        // The adapter is attached only on this path, so the list view shows
                        // nothing on the other paths.
                        notification_list.setAdapter(listAdapter);
                        listAdapter.notifyDataSetChanged();

                    }
                    else
                    {
                        hideProgress();
                        Url.showToast(NotificationListActivity.this, "No notifications available");
                        notification_list.setVisibility(View.GONE);
                        tv_nodata_LL.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                    hideProgress();
                    notification_list.setVisibility(View.GONE);
                    tv_nodata_LL.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                // Reached on a non-200 status, or when no status was read because the request
                // failed.
                hideProgress();
                Url.showToast(NotificationListActivity.this, "No notifications available");
                notification_list.setVisibility(View.GONE);
                tv_nodata_LL.setVisibility(View.VISIBLE);
            }

        }
    }
}
