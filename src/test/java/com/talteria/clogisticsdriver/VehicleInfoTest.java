/*
 * Tests the vehicle-details edit screen reached from My Account: its prefilled values, choosing a
 * type, uploading papers from the camera and the gallery, and submitting. Media is a content
 * provider under the authority "media" that resolves a content URI ending in N to the cache file
 * N.png, which photo writes. upload returns such URIs as the camera or gallery result and checks
 * the preview. After a submit, the test reopens the screen from My Account and compares the Intent
 * extras and the files downloaded from the server with what was uploaded. Two more tests cover a
 * gallery URI with no file and a submit without a vehicle type.
 */
package com.talteria.clogisticsdriver;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.ListView;

import com.talteria.clogisticsdriver.profile.activity.MyAccountActivity;
import com.talteria.clogisticsdriver.profile.activity.VehicleInfoEditActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

public class VehicleInfoTest extends AppTestCase {

    /**
     * The phone's media store: content://media/.../N resolves to the file N.png in the cache dir,
     * or to no file path while there is no such file.
     */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever projection is asked for, the cursor has only the DATA column and exactly
            // one row. A null path in that row is the case
            // galleryPicksWithNoFilePathLeaveTheScreenOpen exercises.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            File file = new File(getContext().getCacheDir(), uri.getLastPathSegment() + ".png");
            cursor.addRow(new Object[]{file.exists() ? file.getPath() : null});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private File photo(int mediaId, int color) throws Exception {
        File file = new File(app.getCacheDir(), mediaId + ".png");
        // The bitmap is a solid 40x20 color, so any pixel of a scaled copy still shows that color.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private Intent openVehicleInfoFromMyAccount(Intent start) {
        final Activity account = Robolectric.buildActivity(MyAccountActivity.class, start).setup().get();
        // My Account shows the driver's name only after the details have loaded, so the tap waits
        // for it; tapping earlier could open the editor without those details.
        waitUntil(() -> "Arjun Sen".equals(text(account, R.id.driver_name)));
        account.findViewById(R.id.carinfo_RL).performClick();
        // The caller builds the edit screen from this Intent, so the values My Account put into it
        // are what the screen is prefilled with.
        return opened(VehicleInfoEditActivity.class);
    }

    private static Bitmap bitmapOf(ImageView view) {
        // Gives null when the view has no drawable or a drawable that is not a bitmap.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    private static void choose(ListView list, int position) {
        // The adapter's own item id is passed along with the position, as a real click would pass
        // it.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    /**
     * Uploads one document from the camera or the gallery, checks its preview opens full size and
     * returns the preview bitmap. Dexter asks only while a permission is still missing.
     */
    private Bitmap upload(Activity screen, int uploadId, int previewId, int source, String action, int mediaId,
            boolean asksForPermissions) {
        screen.findViewById(uploadId).performClick();
        if (asksForPermissions) answerPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, CAMERA);
        // Position 0 of the source dialog is the camera and position 1 the gallery; the action
        // check below confirms which picker was started.
        choose(((android.app.AlertDialog) latestDialog()).getListView(), source);
        Intent picker = nextStarted();
        assertEquals(action, picker.getAction());
        // The chosen image comes back as a media URI that Media resolves to mediaId.png in the
        // cache dir.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/" + mediaId)));
        Bitmap preview = bitmapOf(screen.findViewById(previewId));
        assertNotNull(preview);
        screen.findViewById(previewId).performClick();
        // The full-size dialog must show the very same bitmap object as the preview, not another
        // decode of some other image.
        assertSame(preview, bitmapOf(latestDialog().findViewById(R.id.delivery_proof)));
        latestDialog().dismiss();
        return preview;
    }

    // Tapping the camera capture's preview used to reopen the old server copy instead of the capture.
    @Test
    public void editPrefilledVehiclePickTypeUploadPapersSubmitAndMyAccountPassesTheNewValues() throws Exception {
        signIn("1");
        Robolectric.buildContentProvider(Media.class).create("media");
        // Red for the camera (id 7) and blue for the gallery (id 8), so each preview can be told
        // apart by color.
        File captured = photo(7, Color.RED);
        File picked = photo(8, Color.BLUE);

        final Activity screen = Robolectric.buildActivity(VehicleInfoEditActivity.class,
                openVehicleInfoFromMyAccount(null)).setup().get();
        // These prefilled values belong to driver "1", who is signed in above.
        assertEquals("Maruti Dzire", text(screen, R.id.et_vmodel));
        assertEquals("WB-02-AB-1234", text(screen, R.id.et_vnumber));
        assertEquals("WB0120190012345", text(screen, R.id.et_dlicense));
        assertEquals("INS-778812", text(screen, R.id.et_insurance));
        assertEquals("Car/Sedan", text(screen, R.id.tv_vtype));

        final AlertDialog[] types = new AlertDialog[1];
        // Retries until the type list holds four entries, closing the previous try's dialog first
        // so that only one stays open.
        waitUntil(() -> {
            if (types[0] != null) types[0].dismiss();
            screen.findViewById(R.id.vtype_RL).performClick();
            types[0] = (AlertDialog) latestDialog();
            return types[0].getListView().getCount() == 4;
        });
        ListView typeList = types[0].getListView();
        assertEquals("Motorbike", typeList.getItemAtPosition(0).toString());
        assertEquals("Car/Sedan", typeList.getItemAtPosition(1).toString());
        assertEquals("Van", typeList.getItemAtPosition(2).toString());
        assertEquals("Light Truck", typeList.getItemAtPosition(3).toString());
        choose(typeList, 2);
        assertEquals("Van", text(screen, R.id.tv_vtype));
        type(screen, R.id.et_vmodel, "Tata Ace");

        Bitmap capture = upload(screen, R.id.rpaper_upload, R.id.rpaper_iv, 0, MediaStore.ACTION_IMAGE_CAPTURE, 7, true);
        // A 40x20 photo has no pixel (150, 150), so the preview must be a scaled-up copy.
        assertEquals(Color.RED, capture.getPixel(150, 150));
        // false here: the permissions granted during the first upload are not asked for again.
        Bitmap pick = upload(screen, R.id.dlcpaper_upload, R.id.dlcpaper_iv, 1, Intent.ACTION_PICK, 8, false);
        assertEquals(Color.BLUE, pick.getPixel(150, 150));

        screen.findViewById(R.id.submit_btn).performClick();
        final Dialog progress = latestDialog();
        // The progress dialog closing marks the end of the update request.
        waitUntil(() -> !progress.isShowing());
        assertEquals("Vehicle details updated successfully", dialogMessage());
        latestDialog().findViewById(R.id.positive_button).performClick();
        Intent account = opened(MyAccountActivity.class);
        assertTrue(screen.isFinishing());

        Intent again = openVehicleInfoFromMyAccount(account);
        // "3" is the type id sent for "Van". The registration number was never edited and keeps
        // its prefilled value.
        assertEquals("3", again.getStringExtra("vehicle_type"));
        assertEquals("Van", again.getStringExtra("vehicle_name"));
        assertEquals("Tata Ace", again.getStringExtra("vehicle_model"));
        assertEquals("WB-02-AB-1234", again.getStringExtra("vehicle_regno"));
        // Stored names take the form driver<id>_<field>_<n>.png, where n counts uploads: 1 for the
        // capture and 2 for the pick.
        assertEquals(server.baseUrl() + "uploads/driver1_vpaper_img_1.png", again.getStringExtra("vehicle_reg_paper"));
        assertEquals(server.baseUrl() + "uploads/driver1_license_paper_img_2.png", again.getStringExtra("driver_lnc_paper"));
        // No insurance paper was uploaded, so its URL comes back empty.
        assertEquals("", again.getStringExtra("insurance_paper"));
        // The downloaded bytes must equal the photo file byte for byte, so the server received the
        // file itself and not a scaled or re-encoded copy.
        try (InputStream in = new URL(again.getStringExtra("vehicle_reg_paper")).openStream()) {
            assertArrayEquals(Files.readAllBytes(captured.toPath()), in.readAllBytes());
        }
        try (InputStream in = new URL(again.getStringExtra("driver_lnc_paper")).openStream()) {
            assertArrayEquals(Files.readAllBytes(picked.toPath()), in.readAllBytes());
        }
    }

    // A gallery pick whose file path resolves to null used to crash the screen.
    @Test
    public void galleryPicksWithNoFilePathLeaveTheScreenOpen() {
        signIn("1");
        Robolectric.buildContentProvider(Media.class).create("media");
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as the phone's: no file decodes to no bitmap
        Activity screen = Robolectric.buildActivity(VehicleInfoEditActivity.class).setup().get();
        // Each row pairs an upload button with its preview image.
        int[][] papers = {{R.id.rpaper_upload, R.id.rpaper_iv}, {R.id.dlcpaper_upload, R.id.dlcpaper_iv},
                {R.id.ippaper_upload, R.id.ippaper_iv}};
        for (int[] paper : papers) {
            Bitmap before = bitmapOf(screen.findViewById(paper[1]));
            screen.findViewById(paper[0]).performClick();
            // Only the first upload triggers the permission request.
            if (paper == papers[0]) answerPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, CAMERA);
            choose(((android.app.AlertDialog) latestDialog()).getListView(), 1);
            shadowOf(screen).receiveResult(nextStarted(), Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://media/external/images/media/9")));
            // The preview must still hold the same object as before, whether that was null or an
            // earlier bitmap.
            assertSame(before, bitmapOf(screen.findViewById(paper[1])));
        }
    }

    // Submitting with no vehicle type, neither passed in nor picked, used to crash in the background.
    @Test
    public void submitWithNoVehicleTypeTellsTheDetailsWereNotUpdated() {
        signIn("1");
        // Built without an Intent, so no vehicle type is passed in and none is picked.
        Activity screen = Robolectric.buildActivity(VehicleInfoEditActivity.class).setup().get();
        screen.findViewById(R.id.submit_btn).performClick();
        // The failure is awaited rather than checked at once, because the toast appears only after
        // the background work ends.
        waitUntil(() -> "Details could not be updated".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!screen.isFinishing());
    }
}
