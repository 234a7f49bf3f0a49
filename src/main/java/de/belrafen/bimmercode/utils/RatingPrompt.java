/*
 * Decides when to ask for a rating and routes the answer, keeping a launch counter and a rated
 * flag in the default SharedPreferences. showRatingPrompt is the entry point: once the user has
 * rated it does nothing, and otherwise it counts the call and shows a RatingBar dialog from the
 * third count on; force skips both checks. A rating below three stars leads to a feedback dialog
 * that can start a support email through SupportMailer, and three or more opens the store page.
 * Rating marks the prompt as rated and resets the counter, while Not now only resets it.
 */
package de.belrafen.bimmercode.utils;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import de.belrafen.bimmercode.R;

public class RatingPrompt {
    private static String launchCountKey = "launchCount";
    private static String ratedKey = "rated";

    private static int minLaunches = 3;

    private static boolean isRated(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean rated = prefs.getBoolean(ratedKey, false);

        return rated;
    }

    /**
     * A missing key counts as 0, so the first call stores and returns 1; the new value is returned
     * directly rather than re-read after the asynchronous apply.
     */
    private static int incrementLaunchCount(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int launchCount = prefs.getInt(launchCountKey, 0) + 1;
        prefs.edit().putInt(launchCountKey, launchCount).apply();

        return launchCount;
    }

    private static void showFeedbackDialog(final AppCompatActivity activity) {
        AlertDialog.Builder ad = new MaterialAlertDialogBuilder(activity);
        ad.setTitle(activity.getString(R.string.feedback_title));
        ad.setMessage(activity.getString(R.string.feedback_message));
        ad.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });
        ad.setPositiveButton(R.string.submit_support_request, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SupportMailer.sendSupportEmail(activity);
            }
        });
        ad.create().show();
    }

    /**
     * If no app handles the market scheme, startActivity throws ActivityNotFoundException and the
     * web address of the same store page is opened instead.
     */
    private static void openPlayStore(AppCompatActivity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=de.belrafen.bimmercode")));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=de.belrafen.bimmercode")));
        }
    }

    /**
     * After a reset, the prompt returns on the third following call, once the counter climbs back
     * to minLaunches.
     */
    private static void resetLaunchCount(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putInt(launchCountKey, 0).apply();
    }

    private static void setRated(Context context, Boolean rated) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean(ratedKey, rated).apply();
    }

    public static void showRatingPrompt(final AppCompatActivity activity, boolean force) {
        if(isRated(activity) && !force) { return; }

        // The counter still increments when force is set, so a forced showing also counts as a
        // launch.
        int launchCount = incrementLaunchCount(activity);
        // E.g. on the third call the count goes from 2 to 3, and 3 < 3 is false, so the dialog
        // shows; it shows again on every later call until a rating or Not now.
        if(launchCount < minLaunches && !force) { return; }

        AlertDialog.Builder ad = new MaterialAlertDialogBuilder(activity);
        ad.setTitle(activity.getString(R.string.rate_bimmmercode));
        ad.setMessage(activity.getString(R.string.rate_bimmmercode_message));
        // Not cancelable, so it closes only through Not now or by choosing a rating.
        ad.setCancelable(false);

        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_rating, null);
        ad.setView(view);
        ad.setNegativeButton(activity.getString(R.string.not_now), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                resetLaunchCount(activity);
            }
        });
        final Dialog dialog = ad.create();
        dialog.show();

        RatingBar ratingBar = view.findViewById(R.id.rating_bar);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                dialog.dismiss();
                resetLaunchCount(activity);
                setRated(activity, true);

                // E.g. 2.5 stars goes to the feedback dialog and 3.0 stars to the store.
                if(ratingBar.getRating() < 3.0f) {
                    showFeedbackDialog(activity);
                } else {
                    openPlayStore(activity);
                }
            }
        });
    }
}
