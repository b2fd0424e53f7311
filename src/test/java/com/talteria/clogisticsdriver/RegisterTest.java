/*
 * Drives the two-step driver sign-up under Robolectric. The first screen's five fields lead to
 * RegisterFinalActivity, whose vehicle type, four text fields and three paper uploads must all be
 * filled before Submit sends the form to the server. The helpers build on each other.
 * startFinalStep fills step one and builds step two from the Intent it started. finalStepFills
 * returns the eight step-two fills in the order the screen checks them. fillBothSteps runs
 * everything. The tests cover a successful sign-up, the message for each empty field, a taken
 * email and an unreachable server.
 */
package com.talteria.clogisticsdriver;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nbsp.materialfilepicker.ui.FilePickerActivity;
import com.talteria.clogisticsdriver.localstorage.SharedPref;
import com.talteria.clogisticsdriver.login.activity.LogInActivity;
import com.talteria.clogisticsdriver.register.activity.RegisterActivity;
import com.talteria.clogisticsdriver.register.activity.RegisterFinalActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RegisterTest extends AppTestCase {
    /**
     * Parallel to FIRST_MESSAGES by index: leaving field i empty must produce message i. The order
     * is the order in which the Next button checks the fields.
     */
    private static final int[] FIRST_FIELDS = {R.id.et_firstname, R.id.et_lastname, R.id.et_email, R.id.et_phone, R.id.et_password};
    private static final String[] FIRST_MESSAGES = {"Enter First Name", "Enter Last Name", "Enter Email", "Enter Phone Number", "Enter Password"};
    /**
     * One message per entry of finalStepFills, in the same order, so running fill i is what moves
     * Submit on to message i+1.
     */
    private static final String[] FINAL_MESSAGES = {"Select Vehicle Type", "Enter Vehicle Model", "Enter Vehicle Registration Number",
            "Enter Driver License", "Enter Insurance Policy Number", "Select Registration Paper", "Select License Paper", "Select Insurance Paper"};

    private RegisterFinalActivity startFinalStep(RegisterActivity first, String email) {
        // These values line up with FIRST_FIELDS by index; only the email varies, so a caller can
        // choose a fresh address or one the server already has.
        String[] values = {"Ravi", "Kumar", email, "9830055555", "ravi789"};
        for (int i = 0; i < FIRST_FIELDS.length; i++) type(first, FIRST_FIELDS[i], values[i]);
        first.findViewById(R.id.btn_next).performClick();
        // Step two is built from the very Intent the Next click started, so whatever step one put
        // into that Intent reaches the new screen.
        Intent next = opened(RegisterFinalActivity.class);
        return Robolectric.buildActivity(RegisterFinalActivity.class, next).setup().get();
    }

    private void chooseVehicleType(final RegisterFinalActivity reg, String name) {
        final AlertDialog[] picker = new AlertDialog[1];
        // The type list may not be filled yet when the picker first opens. The picker is therefore
        // reopened, and any list with fewer than four entries dismissed, until waitUntil sees all
        // four.
        waitUntil(() -> {
            reg.findViewById(R.id.vtype_RL).performClick();
            picker[0] = (AlertDialog) latestDialog();
            if (picker[0].getListView().getCount() == 4) return true;
            picker[0].dismiss();
            return false;
        });
        ListView list = picker[0].getListView();
        String[] names = new String[4];
        for (int i = 0; i < 4; i++) names[i] = list.getItemAtPosition(i).toString();
        // This pins both the names and their order, because the item below is clicked by its
        // index.
        assertEquals("[Motorbike, Car/Sedan, Van, Light Truck]", Arrays.toString(names));
        // For "Van" this gives position 2, and that same number is used as the clicked position
        // and the row id.
        int position = Arrays.asList(names).indexOf(name);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertEquals(name, text(reg, R.id.tv_vtype));
    }

    private void pickDocument(RegisterFinalActivity reg, int uploadId, String fileName, int labelId) {
        // A real 4x4 PNG is written into external storage, the folder the file picker lists first,
        // so the file shows up there under its own name.
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        File file = new File(storage, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        reg.findViewById(uploadId).performClick();
        // The upload tap first asks for storage read access; only after that request is answered
        // does the screen start the file picker.
        answerPermissions(READ_EXTERNAL_STORAGE);
        Intent pickerIntent = opened(FilePickerActivity.class);
        Activity picker = Robolectric.buildActivity(FilePickerActivity.class, pickerIntent).setup().get();
        // The picker's content view is a bare ListView, so it is the first child of
        // android.R.id.content.
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        int position = -1;
        // Files are listed by plain name and folders with a trailing slash, so only an exact name
        // match finds the file. If no entry matches, position stays -1.
        for (int i = 0; i < list.getCount(); i++) if (fileName.equals(list.getItemAtPosition(i))) position = i;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertTrue(picker.isFinishing());
        // Robolectric does not carry a finished activity's result back on its own, so the picker's
        // result Intent is delivered to the register screen by hand.
        shadowOf(reg).receiveResult(pickerIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The label must show the full path that the picker returned.
        assertEquals(file.getPath(), text(reg, labelId));
    }

    /**
     * Entry i is the fill that clears FINAL_MESSAGES[i]; eachEmptyFieldOfBothStepsHasItsMessage
     * depends on this order.
     */
    private Runnable[] finalStepFills(final RegisterFinalActivity reg) {
        return new Runnable[]{
                () -> chooseVehicleType(reg, "Van"),
                () -> type(reg, R.id.et_vmodel, "Tata Ace"),
                () -> type(reg, R.id.et_vnumber, "WB-04-EF-9012"),
                () -> type(reg, R.id.et_dlicense, "WB0420210054321"),
                () -> type(reg, R.id.et_insurance, "INS-990011"),
                () -> pickDocument(reg, R.id.upload_vpaper, "vpaper.png", R.id.tv_vpaper),
                () -> pickDocument(reg, R.id.upload_dlicense, "license.png", R.id.tv_dlicensepaper),
                () -> pickDocument(reg, R.id.upload_insurance, "insurance.png", R.id.tv_insurancepaper),
        };
    }

    private RegisterFinalActivity fillBothSteps(String email) {
        RegisterActivity first = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        RegisterFinalActivity reg = startFinalStep(first, email);
        for (Runnable fill : finalStepFills(reg)) fill.run();
        return reg;
    }

    @Test
    public void newDriverSignsUpWithPapersAndGoesToLogIn() {
        RegisterFinalActivity reg = fillBothSteps("ravi.driver@example.com");
        // A real tap on Submit while no text box has focus.
        View submit = reg.findViewById(R.id.btn_submit);
        // A DOWN and then an UP at (1,1) inside the button go through the view's own touch
        // handling, unlike performClick, which calls the click listener directly.
        submit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        submit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        waitForDialog("Registration successful");
        // After a successful sign-up, the id the server gave the new driver is stored under
        // USERID.
        assertEquals("3", new SharedPref(app).getString("USERID"));
        latestDialog().findViewById(R.id.positive_button).performClick();
        opened(LogInActivity.class);
        // Confirming the success dialog opens log-in and finishes the register screen.
        assertTrue(reg.isFinishing());
    }

    @Test
    public void eachEmptyFieldOfBothStepsHasItsMessage() {
        RegisterActivity first = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each round clicks Next with field i still empty and expects its toast and no new
        // activity. It then types into field i, so the next round reaches field i+1.
        for (int i = 0; i < FIRST_FIELDS.length; i++) {
            first.findViewById(R.id.btn_next).performClick();
            assertEquals(FIRST_MESSAGES[i], latestToast());
            assertNull(nextStarted());
            type(first, FIRST_FIELDS[i], "x");
        }
        RegisterFinalActivity reg = startFinalStep(first, "ravi.driver@example.com");
        Runnable[] fills = finalStepFills(reg);
        // The same scheme runs for step two, but here each message comes in a dialog that must be
        // closed before the next Submit.
        for (int i = 0; i < FINAL_MESSAGES.length; i++) {
            reg.findViewById(R.id.btn_submit).performClick();
            assertEquals(FINAL_MESSAGES[i], dialogMessage());
            latestDialog().findViewById(R.id.positive_button).performClick();
            // Only fills 0 to 6 run. After message 7 ("Select Insurance Paper") the loop ends, so
            // Submit never passes validation and no activity starts.
            if (i < fills.length - 1) fills[i].run();
        }
        assertNull(nextStarted());
    }

    @Test
    public void takenEmailShowsTheServerMessageAndKeepsTheStoredDriver() {
        // Driver "1" is signed in first, so the test can show that a refused sign-up leaves the
        // stored USERID as it was.
        signIn("1");
        RegisterFinalActivity reg = fillBothSteps("arjun.driver@example.com");
        reg.findViewById(R.id.btn_submit).performClick();
        // The server already has a driver with this email and refuses the sign-up with this
        // message.
        waitForDialog("Email already exists");
        assertEquals("1", new SharedPref(app).getString("USERID"));
        latestDialog().findViewById(R.id.positive_button).performClick();
        assertNull(nextStarted());
        assertFalse(reg.isFinishing());
    }

    @Test
    public void signUpThatCannotReachTheServerTellsTheUser() {
        RegisterFinalActivity reg = fillBothSteps("ravi.driver@example.com");
        // The server is stopped only after the form has been filled, so only the Submit request
        // fails.
        server.stop();
        reg.findViewById(R.id.btn_submit).performClick();
        waitForToast("No internet connection");
        assertNull(nextStarted());
    }
}
