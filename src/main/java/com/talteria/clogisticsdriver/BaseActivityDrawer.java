/*
 * Gives every side-menu screen the same frame. onCreate builds the drawer, the toolbar and the
 * menu, and a subclass then places its own layout in the content frame through addContentView. A
 * tap on a menu item closes the drawer and maps the item's id to a screen class. That screen is
 * started unless it is the class already showing.
 */
package com.talteria.clogisticsdriver;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.talteria.clogisticsdriver.Home.activity.HomeActivity;
import com.talteria.clogisticsdriver.notification.activity.NotificationListActivity;
import com.talteria.clogisticsdriver.payment.PaymentActivity;
import com.talteria.clogisticsdriver.previous_booking.activity.PreviousBookingsActivity;
import com.talteria.clogisticsdriver.profile.activity.MyAccountActivity;
import com.talteria.clogisticsdriver.support_contact.SupportContactUsActivity;

/**
 * The screens reached from the side menu: a toolbar with the screen's title and the drawer's
 * toggle, the menu, and the screen's own layout below the toolbar.
 */
public abstract class BaseActivityDrawer extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Kept from onCreate so onNavigationItemSelected can close the drawer; it is null until
     * onCreate has run.
     */
    private DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses must call addContentView only after super.onCreate, because content_frame can
        // be found only once this layout is set.
        setContentView(R.layout.activity_base_drawer);
        mDrawerLayout = findViewById(R.id.mDrawerLayout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // toolBarTitle is called inside the base onCreate, before a subclass's own onCreate body
        // runs, so it must not depend on fields that body sets.
        getSupportActionBar().setTitle(toolBarTitle());
        // The toggle puts the hamburger button on the toolbar, and registering it as a drawer
        // listener lets it animate with the drawer.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(toggle);
        // Matches the button to the drawer's current open or closed state.
        toggle.syncState();
        NavigationView nav_view = findViewById(R.id.nav_view);
        nav_view.setNavigationItemSelectedListener(this);
    }

    /**
     * Puts the screen's layout in the content area below the toolbar.
     */
    public void addContentView(int layout) {
        getLayoutInflater().inflate(layout, (ViewGroup) findViewById(R.id.content_frame), true);
    }

    /**
     * Read once, in onCreate; changing what it returns later does not retitle the toolbar.
     */
    public abstract String toolBarTitle();

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer closes on every tap, even for an id that the switch does not handle.
        mDrawerLayout.closeDrawer(GravityCompat.START);
        Class<?> screen;
        switch (item.getItemId()) {
            case R.id.nav_home:
                screen = HomeActivity.class;
                break;
            case R.id.nav_bookings:
                screen = PreviousBookingsActivity.class;
                break;
            case R.id.nav_payment:
                screen = PaymentActivity.class;
                break;
            case R.id.nav_notifications:
                screen = NotificationListActivity.class;
                break;
            case R.id.nav_account:
                screen = MyAccountActivity.class;
                break;
            case R.id.nav_about:
                screen = SupportContactUsActivity.class;
                break;
            default:
                // An unknown id returns false, so the item is not shown as selected.
                return false;
        }
        // Tapping the screen already showing starts nothing, which avoids stacking a second copy
        // of it; the drawer still closes.
        if (screen != getClass()) {
            startActivity(new Intent(this, screen));
        }
        return true;
    }
}
