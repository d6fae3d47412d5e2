package com.synotra.dictionary;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Tells the user that the Hindi voice of the text-to-speech engine is missing or not supported.
 */
public class TTSErrorDialog {

    private Context context;

    public TTSErrorDialog(Context context) {
        this.context = context;
    }

    /**
     * The OK button has no listener, so it only closes the dialog. Showing the dialog needs an
     * activity context.
     */
    public void createDialog() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(R.string.tts_error)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
