/*
 * Checks under Robolectric the logging and support paths around MainActivity. Timber calls write
 * encrypted lines into one file per day under files/logs. The third start of the app shows a
 * rating dialog. A low rating, or a direct SupportMailer call, either builds a mail with the log
 * attached, lets the user choose a mail app, or shows an error. Mail apps exist only as activities
 * the tests register in the shadow package manager. logFile() expects exactly one log file, so
 * each test logs into a single day's file.
 */
package de.belrafen.bimmercode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.scottyab.aescrypt.AESCrypt;

import de.belrafen.bimmercode.activities.MainActivity;
import de.belrafen.bimmercode.external.ExternalLib;
import de.belrafen.bimmercode.utils.SupportMailer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class LoggingAndSupportTest {
    @After
    public void uproot() {
        // Timber's forest is static: each test's App plants its own trees
        Timber.uprootAll();
    }

    /**
     * Lists files/logs and requires exactly one file, so every line a test logs must land in the
     * same file. File.listFiles returns null when the directory is missing, and the length check
     * then throws instead of failing an assertion.
     */
    private static File logFile() {
        File[] files = new File(App.getInstance().getFilesDir(), "logs").listFiles();
        assertEquals(1, files.length);
        return files[0];
    }

    @Test
    public void logLineIsAppendedEncryptedToTheDaysFile() throws Exception {
        // Two calls at different levels. Both must reach the file, one line each.
        Timber.i("first line");
        Timber.e("second line");

        File file = logFile();
        // The file name carries today's date as two-digit day, two-digit month and four-digit year
        // joined by dashes, formatted in the default locale.
        assertTrue(file.getName().contains(new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date())));
        List<String> lines = Files.readAllLines(file.toPath());
        assertEquals(2, lines.size());
        // The stored line holds no plaintext. Decrypting it with the log password gives a
        // bracketed timestamp of digits, dashes, colons and spaces, one space, then the message.
        assertFalse(lines.get(1).contains("second line"));
        assertTrue(AESCrypt.decrypt(ExternalLib.getLogPassword(), lines.get(1)).matches("\\[[-0-9: ]+\\] second line"));
    }

    /**
     * Creates, starts and resumes a new MainActivity. Each call is one app start toward the rating
     * prompt.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void ratingPromptOnThirdStartOnly() {
        start();
        start();
        assertNull(ShadowDialog.getLatestDialog());
        start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The rating dialog is told apart from other dialogs by its rating_bar view.
        assertNotNull(dialog.findViewById(R.id.rating_bar));
    }

    @Test
    public void lowRatingSendsSupportMailWithTheLog() {
        // Registers one activity that accepts ACTION_SENDTO with the mailto scheme, so
        // SupportMailer finds a single mail app and targets it directly.
        ComponentName mailApp = new ComponentName("org.example.mail", "org.example.mail.Compose");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addDataScheme("mailto");
        shadowOf(App.getInstance().getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(App.getInstance().getPackageManager()).addIntentFilterForActivity(mailApp, filter);
        // Logs a line first so that a log file exists to attach. logFile() below needs exactly
        // one.
        Timber.i("something failed");

        start();
        start();
        MainActivity activity = start();
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.rating_bar)).setRating(1f);
        // The third start's dialog is the rating prompt. Setting one star replaces it, as the
        // latest dialog, with the feedback dialog, whose positive button sends the support mail.
        AlertDialog feedback = (AlertDialog) ShadowDialog.getLatestDialog();
        feedback.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main thread, so the mail activity has been started before it
        // is read.
        ShadowLooper.idleMainLooper();

        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(mailApp, mail.getComponent());
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Android version: "));
        // The attachment must be the content URI that FileProvider gives for the log file under
        // the package name plus ".fileprovider", as the only entry of EXTRA_STREAM.
        Uri log = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", logFile());
        assertEquals(List.of(log), mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void noMailAppShowsTheError() {
        // No mail activity is registered here, so sendSupportEmail shows email_error_message and
        // starts nothing.
        MainActivity activity = start();
        SupportMailer.sendSupportEmail(activity);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.email_error_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void severalMailAppsWithoutAUserDefaultAreOffered() {
        for (String name : new String[] {"Compose", "Write"}) {
            ComponentName mailApp = new ComponentName("org.example." + name, "org.example." + name + ".Main");
            IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme("mailto");
            shadowOf(App.getInstance().getPackageManager()).addActivityIfNotPresent(mailApp);
            shadowOf(App.getInstance().getPackageManager()).addIntentFilterForActivity(mailApp, filter);
        }
        // as the system does when the user has set no default
        shadowOf(App.getInstance().getPackageManager()).setShouldShowActivityChooser(true);
        MainActivity activity = start();
        SupportMailer.sendSupportEmail(activity);

        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        // sendSupportEmail lists both apps in its own dialog instead of starting one. A count of 2
        // means each app appears once, and nothing starts until a pick.
        assertEquals(2, chooser.getListView().getCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
