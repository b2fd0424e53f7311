/*
 * Shows the logged-in driver's income for today, income for the month and amount due. onCreate
 * finds the three labels and builds the progress dialog. If a connection is available, it then
 * starts one GetPaymentDetails task with the user id stored under "USERID" in SharedPref. The task
 * shows the dialog, posts the id as JSON from a background thread and records the HTTP status in
 * the activity's code field. Back on the main thread it writes the returned amounts into the
 * labels or shows a "No Data Found" toast.
 */
package com.talteria.clogisticsdriver.payment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.talteria.clogisticsdriver.BaseActivityDrawer;
import com.talteria.clogisticsdriver.R;
import com.talteria.clogisticsdriver.localstorage.SharedPref;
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

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends BaseActivityDrawer {
    private TextView daily_income_tv, monthly_income_tv,
            paymentdue_tv;
    private CustomProgressDialog progressDialog;
    private ConnectionDetector cd;
    private SharedPref pref;
    /**
     * HTTP status of the request, written by the background task and read in onPostExecute. It
     * stays 0 until a response code has been read, and 0 sends the result to the "No Data Found"
     * branch.
     */
    private int code;
    private Handler handler;
    private Runnable dismissRunnable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_payment);
        daily_income_tv = findViewById(R.id.daily_income_tv);
        monthly_income_tv = findViewById(R.id.monthly_income_tv);
        paymentdue_tv = findViewById(R.id.paymentdue_tv);

        cd = new ConnectionDetector(this);
        pref = new SharedPref(this);
        // The dialog has to exist before the task starts, because onPreExecute calls showProgress,
        // which does nothing while progressDialog is null.
        customprogressdialog();

        if (cd.isConnectingToInternet()) {
            new GetPaymentDetails(pref.getString("USERID")).execute();
        } else {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds the spinner dialog used by showProgress and hideProgress, plus a Runnable that
     * dismisses it only while it is showing.
     */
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
        return "Payment Details";
    }

    private void showProgress() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

    }

    /**
     * The isShowing guard makes repeated calls harmless, which matters because onPostExecute may
     * call this more than once on the same path.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    private class GetPaymentDetails extends AsyncTask<Void, Void, String> {
        private String userid;
        private StringBuffer response;

        GetPaymentDetails(String user_id) {
            userid = user_id;
        }


        @Override
        protected String doInBackground(Void... params) {
            response = new StringBuffer();
            HttpURLConnection connection = null;
            try {

                URL url = new URL(Url.PAYMENT_DETAILS);
                connection = (HttpURLConnection) url
                        .openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type",
                        "application/json");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.connect();

                JSONObject jsonParam = new JSONObject();
                // The body is a single-field object, for example {"driver_id":"42"}, sent as UTF-8
                // bytes.
                jsonParam.put("driver_id", userid);

                byte[] data = jsonParam.toString().getBytes("UTF-8");

                DataOutputStream printout = new DataOutputStream(
                        connection.getOutputStream());
                printout.write(data);
                printout.flush();
                printout.close();
                // HttpURLConnection throws IOException from getInputStream for error statuses, so
                // the status line below is skipped and code keeps its earlier value.
                BufferedReader bufferResponse = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String inputline;
                while ((inputline = bufferResponse.readLine()) != null) {
                    response.append(inputline);
                    // Each line is followed by '\r', which JSON parsing treats as whitespace.
                    response.append('\r');
                }
                bufferResponse.close();
                code = connection.getResponseCode();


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

            // After any caught exception this returns whatever was read so far, possibly an empty
            // string.
            return response.toString();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (code == HttpURLConnection.HTTP_OK) {
                try {
                    // Every path of this method ends up hiding the dialog: here after a successful
                    // parse, or in the catch or the else branches.
                    JSONObject jObj = new JSONObject(s);
                    hideProgress();
                    Log.e("Payment_Details", "***********" + s);
                    System.out.println("PaymentActivity_Payment_Details_Response "+s);
                    // A missing "Ack" makes getInt throw JSONException, which falls into the catch
                    // and shows the same toast as a failed request.
                    int acknowledgement = jObj.getInt("Ack");
                    if (acknowledgement == 1) {

                        // optString gives "" for a missing key, so an absent amount leaves the
                        // label's layout text unchanged. For example, "monthly_income":"250"
                        // displays "$ 250".
                        if (!TextUtils.isEmpty(jObj.optString("monthly_income"))) {
                            monthly_income_tv.setText("$ " + jObj.optString("monthly_income"));
                        }

                        if (!TextUtils.isEmpty(jObj.optString("todayincome"))) {
                            daily_income_tv.setText("$ " + jObj.optString("todayincome"));
                        }

                        if (!TextUtils.isEmpty(jObj.optString("dueamount"))) {
                            paymentdue_tv.setText("$ " + jObj.optString("dueamount"));
                        }

                    } else {
                        hideProgress();
                        Url.showToast(PaymentActivity.this, "No Data Found");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgress();
                    Url.showToast(PaymentActivity.this, "No Data Found");
                }

            } else {
                hideProgress();
                Url.showToast(PaymentActivity.this, "No Data Found");
            }
        }
    }
}
