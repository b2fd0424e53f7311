/*
 * Exercises the drawer screens against the seeded server: the payment totals, the notification
 * list and its empty case, and the about-us contact details with the dial intent. It also checks
 * that each data screen shows a progress dialog while its first request is in flight. The expected
 * numbers come from the seed, and the monthly total is worked out from today's date.
 */
package com.talteria.clogisticsdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.talteria.clogisticsdriver.notification.activity.NotificationListActivity;
import com.talteria.clogisticsdriver.payment.PaymentActivity;
import com.talteria.clogisticsdriver.previous_booking.activity.PreviousBookingsActivity;
import com.talteria.clogisticsdriver.profile.activity.MyAccountActivity;
import com.talteria.clogisticsdriver.support_contact.SupportContactUsActivity;
import com.talteria.clogisticsdriver.utility.CustomProgressDialog;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class DrawerScreensTest extends AppTestCase {

    @Test
    public void paymentShowsTodaysMonthlyAndDueAmounts() {
        signIn("1");
        final Activity payment = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        // The field stays empty until the reply fills it, so non-empty means the totals have
        // arrived.
        waitUntil(() -> !text(payment, R.id.daily_income_tv).isEmpty());
        assertEquals("$ 695.50", text(payment, R.id.daily_income_tv));
        assertEquals("$ 980.75", text(payment, R.id.paymentdue_tv));
        // Bookings 203 and 205 were made 3 and 12 days ago: this month's only from those days on.
        int day = LocalDate.now().getDayOfMonth();
        // Example: on day 10 the total is 695.50 + 610.00 = 1305.50, because booking 205 from 12
        // days ago falls in the previous month. On day 20 all three count, giving 1400.75.
        double monthly = 695.50 + (day > 3 ? 610.00 : 0) + (day > 12 ? 95.25 : 0);
        // Locale.US keeps the decimal separator a dot whatever the default locale is.
        assertEquals(String.format(java.util.Locale.US, "$ %.2f", monthly), text(payment, R.id.monthly_income_tv));
    }

    @Test
    public void paymentForAnUnknownDriverSaysNoData() {
        // The seed has no driver 99, and the screen reports this with a toast.
        signIn("99");
        Robolectric.buildActivity(PaymentActivity.class).setup();
        waitForToast("No Data Found");
    }

    @Test
    public void notificationsListMessageAndDate() {
        signIn("1");
        Activity screen = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
        final ListView list = screen.findViewById(R.id.notification_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Booking #201 delivered and paid. Thank you!", text(first, R.id.notificatn_msg));
        // Notification dates use the abbreviated month, two-digit day and year format, and the
        // first one is expected to be today.
        assertEquals(new SimpleDateFormat("MMM dd, yyyy").format(new Date()), text(first, R.id.bookng_dt));
    }

    @Test
    public void noNotificationsSaysSoAndShowsTheEmptyView() {
        // The seed gives driver 2 no notifications.
        signIn("2");
        Activity screen = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
        waitForToast("No notifications available");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_nodata_LL).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.notification_list).getVisibility());
    }

    @Test
    public void aboutUsShowsTheContactAndThePhoneOpensTheDialer() {
        final Activity about = Robolectric.buildActivity(SupportContactUsActivity.class).setup().get();
        // A filled phone field is taken as the sign that the contact reply has been shown.
        waitUntil(() -> !text(about, R.id.phone_tv).isEmpty());
        assertEquals("12 Park Street, Kolkata 700016, India", text(about, R.id.address_tv));
        assertEquals("support@clogistics.example", text(about, R.id.email_tv));
        assertEquals("https://clogistics.example", text(about, R.id.web_tv));
        // Tapping the phone must open the dialer with the number as a tel: URI, not place the
        // call.
        about.findViewById(R.id.phone_tv).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+91 33 4000 1234", dial.getDataString());
    }

    @Test
    public void firstLoadOfEachScreenShowsProgressUntilTheReply() {
        signIn("1");
        Class<?>[] screens = {PaymentActivity.class, PreviousBookingsActivity.class, MyAccountActivity.class,
                NotificationListActivity.class};
        for (Class<?> screen : screens) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) screen;
            // Reset for each screen so that index 0 is this screen's first dialog rather than the
            // previous screen's.
            ShadowDialog.reset();
            Robolectric.buildActivity(type).setup();
            // Checked straight after setup, before waitUntil lets any reply in, so the dialog must
            // already be shown while the request is pending.
            assertTrue(screen.getSimpleName(), !ShadowDialog.getShownDialogs().isEmpty()
                    && ShadowDialog.getShownDialogs().get(0) instanceof CustomProgressDialog);
            final Dialog progress = ShadowDialog.getShownDialogs().get(0);
            // The dialog must be dismissed once the reply has been handled.
            waitUntil(() -> !progress.isShowing());
        }
    }
}
