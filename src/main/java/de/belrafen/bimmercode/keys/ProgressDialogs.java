/*
 * A null-tolerant helper for closing a ProgressDialog, so callers need not check for null before
 * dismissing.
 */
package de.belrafen.bimmercode.keys;

import de.belrafen.bimmercode.view.ProgressDialog;

public class ProgressDialogs {

    /**
     * Closes the dialog, if there is one.
     */
    public static void dismiss(ProgressDialog progressDialog) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
