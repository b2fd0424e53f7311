/*
 * Walks the navigation drawer from the home screen. Each menu item must start its screen, whose
 * toolbar shows the expected title. Pressing back on that screen returns home, except on Payment,
 * which finishes instead. Each screen is built from the intent the menu started, as the system
 * would do.
 */
package com.talteria.clogisticsdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;

import com.talteria.clogisticsdriver.Home.activity.HomeActivity;
import com.talteria.clogisticsdriver.notification.activity.NotificationListActivity;
import com.talteria.clogisticsdriver.payment.PaymentActivity;
import com.talteria.clogisticsdriver.previous_booking.activity.PreviousBookingsActivity;
import com.talteria.clogisticsdriver.profile.activity.MyAccountActivity;
import com.talteria.clogisticsdriver.support_contact.SupportContactUsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DrawerTest extends AppTestCase {

    private static String title(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    private Activity open(Activity from, int item, Class<? extends Activity> screen) {
        NavigationView nav = from.findViewById(R.id.nav_view);
        // Fires the menu item as a tap would, without opening the drawer.
        nav.getMenu().performIdentifierAction(item, 0);
        Intent intent = opened(screen);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void menuOpensEachScreenWithItsTitleAndBackReturnsHome() {
        signIn("1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home asks for location permission when it starts, and consuming that request here lets
        // opened() see the screen the menu starts next.
        nextStarted(); // the location permission request
        assertEquals("Home \n Current Bookings", title(home));

        int[] items = {R.id.nav_bookings, R.id.nav_payment, R.id.nav_notifications, R.id.nav_account, R.id.nav_about};
        Class<?>[] screens = {PreviousBookingsActivity.class, PaymentActivity.class, NotificationListActivity.class,
                MyAccountActivity.class, SupportContactUsActivity.class};
        String[] titles = {"Bookings", "Payment Details", "My Notification", "My Account", "About us"};
        for (int i = 0; i < items.length; i++) {
            @SuppressWarnings("unchecked")
            Activity screen = open(home, items[i], (Class<? extends Activity>) screens[i]);
            assertEquals(titles[i], title(screen));
            screen.onBackPressed();
            // Payment finishes on back instead of starting home, so there is no home intent to
            // consume.
            if (screen instanceof PaymentActivity) {
                assertTrue(screen.isFinishing());
            } else {
                opened(HomeActivity.class);
            }
        }

        // Home is also reachable from Payment's own drawer.
        Activity payment = open(home, R.id.nav_payment, PaymentActivity.class);
        assertEquals("Home \n Current Bookings", title(open(payment, R.id.nav_home, HomeActivity.class)));
    }
}
