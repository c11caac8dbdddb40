/*
 * Cancels the dialog whose button was pressed; it serves as the Cancel button of the GPS settings
 * prompt.
 */
package app.bridge;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    public CancelClickListener() {
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
