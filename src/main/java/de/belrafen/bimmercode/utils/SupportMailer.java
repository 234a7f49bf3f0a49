/*
 * Composes and launches a support email with the app's log files attached. sendSupportEmail builds
 * the body from prompt labels plus Android version, phone model, app version and the configured
 * adapter name, turns every file in the logs folder into a FileProvider content URI, and passes
 * everything to chooseEmailAppAndSend. That method finds installed email apps, takes the only one
 * or the one matching the system default, and otherwise asks the user with a list dialog before
 * calling sendEmail. sendEmail targets the chosen component or opens the system chooser, and
 * retries with a generic send intent if starting fails.
 */
package de.belrafen.bimmercode.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import de.belrafen.bimmercode.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SupportMailer {
    /**
     * Its single OK button only closes the dialog; it is shown when no email app is found or when
     * starting one fails.
     */
    private static void showEmailError(final Context context) {
        AlertDialog dialog = new MaterialAlertDialogBuilder(context).create();
        dialog.setTitle(context.getString(R.string.email_error_title));
        dialog.setMessage(context.getString(R.string.email_error_message));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        dialog.show();
    }

    /**
     * The intent built here is only a probe for finding candidate apps; the real message, with its
     * recipient, subject, text and attachments, is built later in sendEmail.
     */
    private static void chooseEmailAppAndSend(final Context context, final String emailAddress, final String subject, final String text, final ArrayList<Uri> fileUris) {
        try {
            final PackageManager pm = context.getPackageManager();

            // The probe's address only gives the mailto intent something to resolve against; it is
            // not the recipient of the mail that is sent.
            String[] TO = new String[] { "some@emaildomain.com" };
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:some@emaildomain.com"));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);

            List<ResolveInfo> resInfo = pm.queryIntentActivities(emailIntent, 0);
            if(resInfo == null || resInfo.size() == 0) {
                // No app handles mailto, fall back to apps that accept message/rfc822
                emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                emailIntent.setType("message/rfc822");

                resInfo = pm.queryIntentActivities(emailIntent, 0);
            }

            // Copied into a final local so the anonymous click listener below can capture the
            // list.
            final List<ResolveInfo> resolvedActivities = resInfo;
            if (resolvedActivities != null) {
                ResolveInfo selectedEmailApp = null;
                if(resolvedActivities.size() == 0) {
                    // Neither query found an email app
                    showEmailError(context);
                    return;
                }
                // With exactly one candidate, it is used directly without asking the user.
                if(resolvedActivities.size() == 1) {
                    selectedEmailApp = resolvedActivities.get(0);
                } else {
                    // More than one email app, check if one is set as the default: the system
                    // resolves the intent to it, else to its own chooser, which is not listed.
                    ResolveInfo defaultApp = pm.resolveActivity(emailIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for(ResolveInfo resolveInfo : resolvedActivities) {
                        // A match needs both the package and the activity name to be equal; with
                        // no match, selectedEmailApp stays null and the selection dialog below is
                        // used.
                        if(defaultApp != null && resolveInfo.activityInfo.packageName.equals(defaultApp.activityInfo.packageName)
                                && resolveInfo.activityInfo.name.equals(defaultApp.activityInfo.name)) {
                            selectedEmailApp = resolveInfo;
                        }
                    }
                }

                if(selectedEmailApp != null) {
                    sendEmail(context, emailAddress, subject, text, fileUris, selectedEmailApp);
                } else {
                    // No default set, present a dialog to select the email app
                    String[] appNames = new String[resolvedActivities.size()];
                    for(int i = 0; i < resolvedActivities.size(); i++) {
                        appNames[i] = resolvedActivities.get(i).activityInfo.applicationInfo.loadLabel(pm).toString();
                    }

                    AlertDialog.Builder chooseAppDialog = new MaterialAlertDialogBuilder(context);
                    chooseAppDialog.setTitle(R.string.select_email_app);
                    chooseAppDialog.setItems(appNames, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ResolveInfo explicitlySelectedEmailApp = resolvedActivities.get(which);
                            sendEmail(context, emailAddress, subject, text, fileUris, explicitlySelectedEmailApp);
                        }
                    });
                    AlertDialog androidEmailChooserDialog = chooseAppDialog.create();
                    androidEmailChooserDialog.show();
                }
            } else {
                // No activity list available, let the system chooser handle it
                sendEmail(context, emailAddress, subject, text, fileUris, null);
            }
        } catch (Exception e) {
            // Any exception while querying apps or building the dialog ends with the error dialog
            // instead of propagating.
            showEmailError(context);
        }
    }

    /**
     * A null emailApp means the system chooser picks the target; otherwise the intent goes
     * straight to that app's activity.
     */
    private static void sendEmail(Context context, final String emailAddress, final String subject, final String text, final ArrayList<Uri> fileUris, final ResolveInfo emailApp) {
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emailAddress });
            // A null subject or text becomes an empty string, so neither extra is null.
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject != null ? subject : "");
            emailIntent.putExtra(Intent.EXTRA_TEXT, text != null ? text : "");
            // The read grant lets the receiving app open the FileProvider URIs of the attached
            // logs.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);

            if(emailApp != null) {
                emailIntent.setComponent(new ComponentName(emailApp.activityInfo.packageName, emailApp.activityInfo.name));
                context.startActivity(emailIntent);
            } else {
                context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.select_email_app)));
            }
        } catch (Exception ex) {
            // Fall back to a plain send intent without a specific app
            try {
                // The fallback repeats the extras but sets a generic MIME type and no component,
                // so the system resolves it to any app that takes that send action and type.
                String[] recipient = new String[] { emailAddress };

                Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
                emailIntent.setType("application/octet-stream");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipient);
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject != null ? subject : "");
                emailIntent.putExtra(Intent.EXTRA_TEXT   , text != null ? text : "");
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
                context.startActivity(emailIntent);
            } catch (Exception e) {
                //app can not create email at all
                showEmailError(context);
            }
        }
    }

    /**
     * Entry point: it only reads resources, preferences and the logs folder before handing off to
     * chooseEmailAppAndSend.
     */
    public static void sendSupportEmail(Context context) {
        String subject = context.getString(R.string.support_email_subject);
        String emailAddress = context.getString(R.string.support_email);

        StringBuilder text = new StringBuilder();
        // The body starts with empty "label:" lines for the user to fill in, followed by device
        // and app details.
        text.append(context.getString(R.string.car))
                .append(":\n")
                .append(context.getString(R.string.year_of_construction))
                .append(":\n")
                .append(context.getString(R.string.problem_description))
                .append(":\n");
        text.append("\nAndroid version: ").append(Build.VERSION.RELEASE);
        text.append("\nPhone model: ").append(android.os.Build.MODEL);
        // The app version is a fixed string here, not read from the installed package.
        text.append("\nApp version: ").append("4.10.4-10658");

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        text.append("\nAdapter: ");
        // Adapter type defaults to obdlink_bluetooth when unset. Its value is looked up in
        // interface_type_values, and the same index picks the display name from interface_types,
        // so the two arrays must stay aligned.
        String type = sharedPreferences.getString(context.getString(R.string.adapter_type), "obdlink_bluetooth");
        int index = Arrays.asList(context.getResources().getStringArray(R.array.interface_type_values)).indexOf(type);
        // indexOf returns -1 for a stored value that is not in the array, and the adapter is then
        // written as "-".
        if (index > -1) {
            text.append(context.getResources().getStringArray(R.array.interface_types)[index]);
        } else {
            text.append("-");
        }

        ArrayList<Uri> fileUris = new ArrayList<>();

        File logsDirectory = new File(context.getFilesDir(), "logs");
        // listFiles returns null when the logs folder does not exist, for example before anything
        // was logged, and the mail then goes without attachments.
        File[] files = logsDirectory.listFiles();
        if (files != null) {
            for (File file: files ) {
                // Each log becomes a content URI under this authority, which the read grant in
                // sendEmail lets the mail app open.
                Uri uri = FileProvider.getUriForFile(context.getApplicationContext(), "de.belrafen.bimmercode.fileprovider", file);
                fileUris.add(uri);
            }
        }

        // The body is passed as a plain string, and the attachments are passed as the list built
        // above, which may be empty.
        chooseEmailAppAndSend(context, emailAddress, subject, text.toString(), fileUris);
    }
}
