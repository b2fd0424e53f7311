/*
 * Drives the account screens under Robolectric against the base case's local server: My Account's
 * rows, deleting the account, editing the profile and changing the password. Each test signs a
 * driver in by id and waits for server-backed text or dialogs before asserting, because replies
 * arrive asynchronously. Screens opened by clicks are not built automatically, so a test takes the
 * started intent from opened and builds that screen itself when it needs it. The stored id, read
 * back through SharedPref, shows whether the login survived.
 */
package com.talteria.clogisticsdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talteria.clogisticsdriver.aftersplash.activity.AfterSplashActivity;
import com.talteria.clogisticsdriver.localstorage.SharedPref;
import com.talteria.clogisticsdriver.login.activity.LogInActivity;
import com.talteria.clogisticsdriver.profile.activity.ChangePasswordActivity;
import com.talteria.clogisticsdriver.profile.activity.EditProfileActivity;
import com.talteria.clogisticsdriver.profile.activity.MyAccountActivity;
import com.talteria.clogisticsdriver.profile.activity.PrivacyPolicy;
import com.talteria.clogisticsdriver.profile.activity.TermsAndConditionActivity;
import com.talteria.clogisticsdriver.profile.activity.VehicleInfoEditActivity;
import com.talteria.clogisticsdriver.utility.CustomProgressDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountTest extends AppTestCase {

    /**
     * Waiting until the name view shows the expected full name means the profile reply has arrived
     * and filled the screen. A null intent starts the screen with no extras.
     */
    private static Activity myAccount(Intent intent, String shownName) {
        final Activity account = Robolectric.buildActivity(MyAccountActivity.class, intent).setup().get();
        waitUntil(() -> shownName.equals(text(account, R.id.driver_name)));
        return account;
    }

    /**
     * The page screens set a bare WebView as their content, so child 0 of the content frame is
     * that WebView. Its shadow reports the last URL passed to loadUrl.
     */
    private static String pageUrl(Activity page) {
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void myAccountShowsTheProfileAndItsRowsOpenTheEditScreensAndPages() {
        // Driver id "1" is expected to load as Arjun Sen with phone 9830012345.
        signIn("1");
        Activity account = myAccount(null, "Arjun Sen");
        assertEquals("9830012345", text(account, R.id.driverphone_text));

        account.findViewById(R.id.pass_RL).performClick();
        opened(ChangePasswordActivity.class);

        account.findViewById(R.id.carinfo_RL).performClick();
        // The vehicle screen gets the profile's vehicle values as extras. An absent registration
        // paper arrives as "" rather than null.
        Intent vehicle = opened(VehicleInfoEditActivity.class);
        assertEquals("2", vehicle.getStringExtra("vehicle_type"));
        assertEquals("Car/Sedan", vehicle.getStringExtra("vehicle_name"));
        assertEquals("Maruti Dzire", vehicle.getStringExtra("vehicle_model"));
        assertEquals("WB-02-AB-1234", vehicle.getStringExtra("vehicle_regno"));
        assertEquals("WB0120190012345", vehicle.getStringExtra("driver_lncno"));
        assertEquals("INS-778812", vehicle.getStringExtra("insurance_no"));
        assertEquals("", vehicle.getStringExtra("vehicle_reg_paper"));

        account.findViewById(R.id.privacy_RL).performClick();
        Intent terms = opened(TermsAndConditionActivity.class);
        // Each page's URL is the server base plus a service path, so the page constants resolve
        // against the same server the tests use.
        assertEquals(server.baseUrl() + "service/terms.php",
                pageUrl(Robolectric.buildActivity(TermsAndConditionActivity.class, terms).setup().get()));

        account.findViewById(R.id.pp_RL).performClick();
        Intent privacy = opened(PrivacyPolicy.class);
        assertEquals(server.baseUrl() + "service/privacy.php",
                pageUrl(Robolectric.buildActivity(PrivacyPolicy.class, privacy).setup().get()));

        // My Account stays open while the other rows are tapped and finishes only when Edit opens,
        // so returning from Edit means a new account screen that loads again.
        assertFalse(account.isFinishing());
        account.findViewById(R.id.gi_RL).performClick();
        Intent edit = opened(EditProfileActivity.class);
        assertEquals("Arjun", edit.getStringExtra("driver_firstname"));
        assertEquals("Sen", edit.getStringExtra("driver_lastname"));
        assertEquals("9830012345", edit.getStringExtra("driver_phone"));
        // This profile has no image, so no image extra is passed.
        assertNull(edit.getStringExtra("driver_img"));
        assertTrue(account.isFinishing());
    }

    @Test
    public void deleteAccountAsksThenSignsOutAndTheLoginIsGone() {
        signIn("1");
        Activity account = myAccount(null, "Arjun Sen");
        account.findViewById(R.id.delete_RL).performClick();
        Dialog ask = latestDialog();
        assertEquals("Do you want to delete your account?", dialogMessage());
        // Cancelling closes the question and keeps the stored id "1".
        ask.findViewById(R.id.negative_button).performClick();
        assertFalse(ask.isShowing());
        assertEquals("1", new SharedPref(app).getString("USERID"));

        account.findViewById(R.id.delete_RL).performClick();
        latestDialog().findViewById(R.id.positive_button).performClick();
        // The delete confirmation first shows the loading dialog; the result dialog replaces it
        // once the server answers.
        waitUntil(() -> !(latestDialog() instanceof CustomProgressDialog));
        assertEquals("Account deleted successfully", dialogMessage());
        // Confirming the result opens the landing, finishes the account screen and leaves the
        // stored id as "".
        latestDialog().findViewById(R.id.positive_button).performClick();
        Intent landing = opened(AfterSplashActivity.class);
        assertTrue(account.isFinishing());
        assertEquals("", new SharedPref(app).getString("USERID"));

        // Logging in again with the deleted account's email and password now gets the server's
        // rejection.
        Activity afterSplash = Robolectric.buildActivity(AfterSplashActivity.class, landing).setup().get();
        afterSplash.findViewById(R.id.btn_login).performClick();
        Activity login = Robolectric.buildActivity(LogInActivity.class, opened(LogInActivity.class)).setup().get();
        type(login, R.id.et_email, "arjun.driver@example.com");
        type(login, R.id.et_password, "driver123");
        login.findViewById(R.id.btn_login).performClick();
        waitForToast("Invalid email or password");
    }

    @Test
    public void deleteAccountOfflineBeforeTheProfileOrFailingKeepsTheLogin() {
        signIn("1");
        // The screen is built without waiting for the profile. Offline, confirming the delete
        // keeps id "1" stored.
        setOnline(false);
        Activity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        account.findViewById(R.id.delete_RL).performClick();
        latestDialog().findViewById(R.id.positive_button).performClick();
        assertEquals("1", new SharedPref(app).getString("USERID"));
        // Back online, the delete succeeds even though the profile was never awaited.
        setOnline(true);
        account.findViewById(R.id.delete_RL).performClick();
        latestDialog().findViewById(R.id.positive_button).performClick();
        waitForDialog("Account deleted successfully");

        signIn("2");
        account = myAccount(null, "Priya Das");
        // With the server stopped, the request fails, the failure dialog shows, and id "2" stays
        // stored.
        server.stop();
        account.findViewById(R.id.delete_RL).performClick();
        latestDialog().findViewById(R.id.positive_button).performClick();
        waitForDialog("Failed to delete account");
        assertEquals("2", new SharedPref(app).getString("USERID"));
    }

    @Test
    public void editedNamesAndPhoneShowOnMyAccount() {
        signIn("1");
        myAccount(null, "Arjun Sen").findViewById(R.id.gi_RL).performClick();
        Activity edit = Robolectric.buildActivity(EditProfileActivity.class, opened(EditProfileActivity.class)).setup().get();
        assertEquals("Arjun", text(edit, R.id.et_firstname));
        assertEquals("9830012345", text(edit, R.id.et_phone));

        // An empty first name still reaches the server, whose message is shown; the edit screen
        // stays open and nothing is started.
        type(edit, R.id.et_firstname, "");
        edit.findViewById(R.id.submit_btn).performClick();
        waitForToast("First name is required");
        assertFalse(edit.isFinishing());
        assertNull(nextStarted());

        type(edit, R.id.et_firstname, "Arun");
        type(edit, R.id.et_lastname, "Sengupta");
        type(edit, R.id.et_phone, "9830099999");
        // Success finishes Edit and opens My Account, which must then show the new name and phone.
        edit.findViewById(R.id.submit_btn).performClick();
        waitForToast("Profile updated successfully");
        assertTrue(edit.isFinishing());
        Activity account = myAccount(opened(MyAccountActivity.class), "Arun Sengupta");
        assertEquals("9830099999", text(account, R.id.driverphone_text));
    }

    @Test
    public void changePasswordChecksTheFieldsAndTheOldPassword() {
        signIn("1");
        // Each row holds the old, new and confirm values and the expected message. The first four
        // rows are rejected on the form before any request. The fifth is rejected by the server
        // for a wrong old password. Row order matters: the sixth changes the password to
        // newpass789, so the seventh's old password driver123 is no longer accepted.
        String[][] cases = {
                {"", "newpass789", "newpass789", "Please Enter Old Password"},
                {"driver123", "", "newpass789", "Please Enter New Password"},
                {"driver123", "newpass789", "", "Please Confirm New Password"},
                {"driver123", "newpass789", "newpass788", "Password Does Not Match"},
                {"wrongpass", "newpass789", "newpass789", "Old password does not match"},
                {"driver123", "newpass789", "newpass789", "Password changed successfully"},
                {"driver123", "another1", "another1", "Old password does not match"},
        };
        for (String[] c : cases) {
            // A fresh screen for each case means no value typed in an earlier case is carried
            // over.
            Activity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
            type(screen, R.id.et_old_password, c[0]);
            type(screen, R.id.et_newpassword, c[1]);
            type(screen, R.id.et_cnfpassword, c[2]);
            screen.findViewById(R.id.submit_btn).performClick();
            // This screen uses a ProgressDialog, not CustomProgressDialog, so the wait looks for
            // that type.
            waitUntil(() -> !(latestDialog() instanceof ProgressDialog));
            assertEquals(c[3], dialogMessage());
            latestDialog().findViewById(R.id.positive_button).performClick();
            // Only the success case finishes the screen and opens My Account; every other case
            // starts nothing.
            boolean changed = c[3].equals("Password changed successfully");
            assertEquals(changed, screen.isFinishing());
            if (changed) opened(MyAccountActivity.class); else assertNull(nextStarted());
        }
    }
}
