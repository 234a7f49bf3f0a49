/*
 * An immutable holder for how an error is presented: the dialog text, whether a retry is offered,
 * and an optional DialogAction whose Callback receives a Context when it runs. Nothing here shows
 * a dialog; the class only carries these values.
 */
package de.belrafen.bimmercode.exceptions;

import android.content.Context;

/**
 * What the user is shown for an error: title, message, whether a retry helps, and otherwise an
 * action of its own (or none).
 */
public class ErrorDialog {
    private final String title;
    private final String message;
    private final boolean retryable;
    /**
     * Stored exactly as passed, null included, so code reading getAction has to allow for a
     * missing action.
     */
    private final DialogAction action;

    public ErrorDialog(String title, String message, boolean retryable, DialogAction action) {
        this.title = title;
        this.message = message;
        this.retryable = retryable;
        this.action = action;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public boolean isRetryable() {
        return retryable;
    }

    public DialogAction getAction() {
        return action;
    }

    /**
     * A dialog button: its label and what it runs.
     */
    public static class DialogAction {
        private final String label;
        private final Callback callback;

        public DialogAction(String label, Callback callback) {
            this.label = label;
            this.callback = callback;
        }

        public String getLabel() {
            return label;
        }

        public Callback getCallback() {
            return callback;
        }

        /**
         * The Context is handed over at run time rather than stored, so DialogAction itself holds
         * no Context.
         */
        public interface Callback {
            void run(Context context);
        }
    }
}
