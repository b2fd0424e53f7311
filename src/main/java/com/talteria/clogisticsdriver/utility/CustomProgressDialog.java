/*
 * A title-less dialog with a transparent background whose only content is an image. Back cannot
 * dismiss it, so the code that shows it must also dismiss it.
 */
package com.talteria.clogisticsdriver.utility;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ImageView;

/**
 * A borderless dialog that shows the given drawable as a loading spinner.
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, int drawable) {
        super(context);
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With a clear background, only the image is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView spinner = new ImageView(context);
        spinner.setImageResource(drawable);
        setContentView(spinner);
        // Back and outside taps do not close the dialog.
        setCancelable(false);
    }
}
