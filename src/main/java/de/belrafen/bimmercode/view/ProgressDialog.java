/*
 * Wraps a Material alert dialog around an inflated progress layout whose message, progress bar and
 * progress text the setters update directly. The constructor builds the dialog once, and because
 * it can't be cancelled, only dismiss() closes it after show(). The progress bar starts in
 * whatever mode the layout gives it, so callers pick determinate or indeterminate through
 * setIndeterminate before setting a progress value.
 */
package de.belrafen.bimmercode.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import de.belrafen.bimmercode.R;

/**
 * A dialog that can't be cancelled, showing a message, a progress bar and a progress text.
 */
public class ProgressDialog {
    private final AlertDialog dialog;
    private final TextView messageView;
    private final LinearProgressIndicator progressIndicator;
    private final TextView progressTextView;

    public ProgressDialog(Context context) {
        // A null root means the layout's own root layout params are dropped; the dialog sizes the
        // view itself through setView.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
        messageView = view.findViewById(R.id.message_text_view);
        progressIndicator = view.findViewById(R.id.progress_indicator);
        progressTextView = view.findViewById(R.id.progress_text_view);
        // Not cancelable, so back presses and taps outside don't close it and a running job can't
        // lose its progress display.
        dialog = new MaterialAlertDialogBuilder(context).setView(view).setCancelable(false).create();
    }

    public void setTitle(String title) {
        dialog.setTitle(title);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setIndeterminate(boolean indeterminate) {
        // The hide, switch, show sequence runs only when the mode really changes, so repeated
        // calls with the same mode never make the bar blink.
        if (progressIndicator.isIndeterminate() != indeterminate) {
            // An indicator that is shown can't change its mode.
            progressIndicator.setVisibility(View.INVISIBLE);
            progressIndicator.setIndeterminate(indeterminate);
            progressIndicator.setVisibility(View.VISIBLE);
        }
    }

    public void setProgress(int progress) {
        progressIndicator.setProgress(progress);
    }

    public void setProgressText(String text) {
        progressTextView.setText(text);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
