/*
 * Holds the server base address, preference key names and endpoint addresses, plus a custom toast
 * helper. Each endpoint is a plain string built once, when the class is initialised, by appending
 * a path to Base_Url in declaration order. This is why Base_Url must stay declared first, and why
 * the clogistics.base_url property must be set before the class is first used. Reassigning
 * Base_Url afterwards changes no endpoint that was already built.
 */
package com.talteria.clogisticsdriver.wshelper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.talteria.clogisticsdriver.R;

public class Url {
    //base url; the system property clogistics.base_url points the app at another server
    public static String Base_Url = System.getProperty("clogistics.base_url", "https://driver-api.example/admin/webservice/");

    /**
     * ***********************************Shared Value************************
     */
    public static final String LOGIN_LAT = "LOGIN_LAT";
    public static final String LOGIN_LANG = "LOGIN_LANG";
    public static final String LOGGEDIN_PROIMAGE = "USERIMG";
    public static final String LOGGEDIN_USERFIRSTNAME = "USERFIRSTNAME";
    public static final String LOGGEDIN_USERLASTNAME = "USERLASTNAME";
    public static final String LOGGEDIN_EMAIL = "USEREMAIL";
    public static final String LOGGEDIN_USERNAME = "USERNAME";
    public static final String LOGGEDIN_ADDRESS1 = "USERADDRESS1";
    public static final String LOGGEDIN_ADDRESS2 = "USERADDRESS2";
    public static final String LOGGEDIN_CITY = "USERCITY";
    public static final String LOGGEDIN_PHONE = "USERPHONE";
    public static final String LOGGEDIN_ZIP = "USERZIP";
    public static final String USERID = "USERID";

    public static final String DEVICE_TOKEN_ID = "DEVICE_TOKEN_ID";
    public static final String JOBID = "JOBID";


    //*************************************** Web Services url
    //login
    public static String LogIn = Base_Url + "users/driver_login";
    //signUp
    public static String SignUp = Base_Url + "users/driverSignup";
    //email address checking
    public static String IsEmailExists = Base_Url + "users/checkemailexist";
    //FORGOT PASSWORD
    public static String ForgotPassword = Base_Url + "";
    //NEAREST BOOKING
    public static String NEARESTBOOKING = Base_Url + "bookings/nearestbooking";
    /**
     * Endpoint fields are public and non-final, so a single one can be repointed at runtime. Each
     * holds the full address; for example, SUPPORT_CONTACT is the base followed by
     * users/support_contact, which is what the support screen posts to.
     */
    public static String BOOKINGDETAILS = Base_Url + "bookings/userbookingsdetails";
    public static String BOOKINGACCEPT = Base_Url + "bookings/bookingAccept";
    public static String DRIVER_PARCEL_PICKUP = Base_Url + "bookings/parcel_picked_bydriver";
    public static String DRIVER_CANCEL_BOOKING = Base_Url + "bookings/drivercancelbooking";
    public static String DRIVERBOOKINGLIST = Base_Url + "bookings/driverbookingslist";
    public static String VEHICLE_TYPE = Base_Url + "bookings/drivercarlist";
    public static String PARCEL_DELIVERED = Base_Url + "bookings/parcel_deliverd";
    public static String CHANGE_PASSWORD = Base_Url + "users/ChangePassword";
    public static String PROFILE_DETAILS = Base_Url + "users/userDetails";
    public static String EDIT_PROFILE_DATA = Base_Url + "users/editusersdetails";
    public static String EDIT_PROFILE_IMG = Base_Url + "users/profileimgupload";
    public static String EDIT_VEHICLE_INFO = Base_Url + "users/editdriverdetails";
    public static String DELETE_ACCOUNT = Base_Url + "users/deleteaccount";
    public static String PAYMENT_DETAILS = Base_Url + "bookings/driverpaymentlist";
    public static String SUPPORT_CONTACT = Base_Url + "users/support_contact";
    public static String NOTIFICATION_LIST = Base_Url + "bookings/usernotificationlist";
    public static String FORGOT_PASSWORD = Base_Url + "users/forgotpassword";

    /**
     * Unlike the endpoints above, these two are final and cannot be repointed, though they are
     * still fixed when the class loads.
     */
    public static final String DRIVERTERMSANDCONDITION = Base_Url + "service/terms.php";
    public static final String DRIVERPRIVACYPOLICY = Base_Url + "service/privacy.php";

    //common custom Toast
    public static void showToast(Context context, String text) {
        // The layout is inflated through the application context, while its root is looked up
        // through the given context cast to Activity, so a non-Activity context throws
        // ClassCastException.
        LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) ((Activity) context).findViewById(R.id.customToast));
        final TextView textview = layout.findViewById(R.id.text);
        // The font is read from assets on every call, and createFromAsset throws if Kollektif.ttf
        // is missing.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "Kollektif.ttf");
        textview.setTypeface(font);
        textview.setText(text);
        Toast toast = new Toast(context);
        // Anchored at the bottom with a 20-pixel upward offset; setView then shows the inflated
        // layout in place of the default toast view.
        toast.setGravity(Gravity.BOTTOM, 0, 20);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }
}
