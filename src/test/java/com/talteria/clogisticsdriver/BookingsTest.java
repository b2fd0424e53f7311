/*
 * Checks the previous-bookings list for driver 1 against the seed data. It looks at the five rows
 * in order and the formatted fields of the top row, then opens that row's details. It also checks
 * how refresh behaves while offline, with an empty reply and with data again. Every check waits on
 * the adapter or the empty view, because rows arrive from the server asynchronously.
 */
package com.talteria.clogisticsdriver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.talteria.clogisticsdriver.previous_booking.activity.PreviousBookingDetailsActivity;
import com.talteria.clogisticsdriver.previous_booking.activity.PreviousBookingsActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BookingsTest extends AppTestCase {

    @Test
    public void driversBookingsNewestFirstOpenDetailsAndRefreshToNone() throws Exception {
        signIn("1");
        PreviousBookingsActivity bookings = Robolectric.buildActivity(PreviousBookingsActivity.class).setup().get();
        final ListView list = bookings.findViewById(R.id.previousjob_list);
        // The seed gives driver 1 five bookings, so waiting on the count means the whole reply has
        // been shown.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Shipped", text(first, R.id.booking_status));
        assertEquals("$ 275.50", text(first, R.id.booking_price));
        assertEquals("Shyambazar, Kolkata", text(first, R.id.address));
        assertEquals("3", text(first, R.id.total_quantity));
        assertEquals("9.21 Km", text(first, R.id.total_distance));
        // The top booking is expected to carry today's date in the short month, day and year
        // format.
        assertEquals(new SimpleDateFormat("MMM dd, yyyy").format(new Date()), text(first, R.id.booking_date));
        assertEquals("60.0 Kg", text(first, R.id.booking_product_weight));
        assertEquals("Delivered", text(list.getAdapter().getView(1, null, list), R.id.booking_status));
        assertEquals("Ordered", text(list.getAdapter().getView(4, null, list), R.id.booking_status));

        // Tapping the card must start the details screen with the booking id as a string extra.
        first.findViewById(R.id.card_view).performClick();
        Intent open = opened(PreviousBookingDetailsActivity.class);
        assertEquals("202", open.getStringExtra("bookingid"));
        final Activity details = Robolectric.buildActivity(PreviousBookingDetailsActivity.class, open).setup().get();
        waitUntil(() -> "Ananya Ghosh".equals(text(details, R.id.customer_name)));
        assertEquals("Shyambazar, Kolkata", text(details, R.id.drop_location));
        assertEquals("Shipped", text(details, R.id.status_tv));

        // Another driver's screen, opened while this one is kept, leaves this one's rows alone.
        signIn("2");
        // Driver 2 has no bookings, so its screen shows the empty view, and the first screen's
        // adapter must keep its five rows.
        final View againEmpty = Robolectric.buildActivity(PreviousBookingsActivity.class).setup().get()
                .findViewById(R.id.tv_nodata_LL);
        waitUntil(() -> againEmpty.getVisibility() == View.VISIBLE);
        assertEquals(5, list.getAdapter().getCount());
        // Back to driver 1 so that the refreshes below load driver 1's bookings again.
        signIn("1");

        setOnline(false);
        bookings.onRefresh();
        // While offline, a refresh leaves the list with no child rows once the looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getChildCount());
        setOnline(true);

        // With this seed the reply holds no bookings, so the empty view must replace the list.
        restartServer("src/test/resources/no-open-jobs.txt");
        bookings.onRefresh();
        final View empty = bookings.findViewById(R.id.tv_nodata_LL);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());

        // With the normal seed restored, both views must switch back.
        restartServer("stubs/server/drivers.txt");
        bookings.onRefresh();
        waitUntil(() -> list.getAdapter().getCount() == 5);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
    }
}
