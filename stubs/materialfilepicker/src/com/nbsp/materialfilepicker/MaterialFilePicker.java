/*
 * Collects activity, request code, filter and hidden flag, then starts FilePickerActivity for a
 * result, passing the filter's pattern and flag as extras.
 */
package com.nbsp.materialfilepicker;

import android.app.Activity;
import android.content.Intent;

import com.nbsp.materialfilepicker.ui.FilePickerActivity;

import java.util.regex.Pattern;

/**
 * Stand-in for the MaterialFilePicker library, which no registry serves: the builder the app calls,
 * opening a small file list that returns the chosen file's path in the "result_file_path" extra.
 */
public class MaterialFilePicker {
    private Activity activity;
    private int requestCode;
    private Pattern filter;
    private boolean hiddenFiles;

    public MaterialFilePicker withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public MaterialFilePicker withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /**
     * Only files whose name matches are listed; folders are always listed.
     */
    public MaterialFilePicker withFilter(Pattern filter) {
        this.filter = filter;
        return this;
    }

    public MaterialFilePicker withHiddenFiles(boolean hiddenFiles) {
        this.hiddenFiles = hiddenFiles;
        return this;
    }

    public void start() {
        Intent intent = new Intent(activity, FilePickerActivity.class);
        if (filter != null) intent.putExtra(FilePickerActivity.ARG_FILTER, filter.pattern());
        intent.putExtra(FilePickerActivity.ARG_HIDDEN, hiddenFiles);
        activity.startActivityForResult(intent, requestCode);
    }
}
