/*
 * Sends the booking id to the details service and fills the text views from the BookingDetails
 * object in the reply. The views are looked up first so that showBooking can set them when the
 * reply arrives. Volley delivers that reply later on the main thread, after onCreate has returned.
 */
package com.talteria.clogisticsdriver.booking.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talteria.clogisticsdriver.R;
import com.talteria.clogisticsdriver.utility.VolleyClass;
import com.talteria.clogisticsdriver.wshelper.Url;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one booking, fetched by the id passed in the "bookingid" extra.
 */
public class BookingDetailsActivity extends AppCompatActivity {
    /**
     * Found once in onCreate and written only by showBooking.
     */
    private TextView customer_name, pickup_location, drop_location, vehicle_name, size_weight, price_tv, distance_tv, status_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_details);
        customer_name = findViewById(R.id.customer_name);
        pickup_location = findViewById(R.id.pickup_location);
        drop_location = findViewById(R.id.drop_location);
        vehicle_name = findViewById(R.id.vehicle_name);
        size_weight = findViewById(R.id.size_weight);
        price_tv = findViewById(R.id.price_tv);
        distance_tv = findViewById(R.id.distance_tv);
        status_tv = findViewById(R.id.status_tv);

        // The request body has a single key, booking_id, holding the extra's value.
        JSONObject object = new JSONObject();
        try {
            object.put("booking_id", getIntent().getStringExtra("bookingid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new VolleyClass(this).addToRequestQueue(new JsonObjectRequest(Request.Method.POST, Url.BOOKINGDETAILS, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // optJSONObject returns null when the key is absent or does not hold an
                        // object.
                        JSONObject booking = response.optJSONObject("BookingDetails");
                        // Success needs both Ack equal to 1 and a BookingDetails object. Anything
                        // else shows the server's msg, which is "" when msg is absent.
                        if (response.optInt("Ack") == 1 && booking != null) {
                            showBooking(booking);
                        } else {
                            Url.showToast(BookingDetailsActivity.this, response.optString("msg"));
                        }
                    }
                }, null));
    }

    private void showBooking(JSONObject booking) {
        customer_name.setText(booking.optString("user_name"));
        pickup_location.setText(booking.optString("pickup_location"));
        drop_location.setText(booking.optString("drop_location"));
        vehicle_name.setText(booking.optString("vehicle_name"));
        // For example, height "2", width "3", weight "10" and quantity "4" display as "2 x 3, 10
        // Kg x 4". A missing key adds "" in its place.
        size_weight.setText(booking.optString("height") + " x " + booking.optString("width") + ", "
                + booking.optString("weight") + " Kg x " + booking.optString("quantity"));
        // The price text is shown as sent, with "$ " in front.
        price_tv.setText("$ " + booking.optString("total_price"));
        distance_tv.setText(booking.optString("distance") + " Km");
        String[] labels = {"Ordered", "Shipped", "Delivered"};
        // optInt yields 0 for a missing or non-numeric status.
        int status = booking.optInt("status");
        // Statuses 1 to 3 index the labels one lower, so status 2 gives labels[1], "Shipped".
        // Status 0, status 4 or a non-numeric value such as "x" falls back to the raw string.
        status_tv.setText(status >= 1 && status <= labels.length ? labels[status - 1] : booking.optString("status"));
    }
}
