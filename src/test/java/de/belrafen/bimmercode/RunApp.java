/*
 * Resolves the manifest's launcher activity by name and runs it through setup. It then draws the
 * window's decor view into a bitmap saved as a PNG, and walks the same view tree to print its
 * texts. The qualifiers fix the screen size and density, and native graphics mode makes the
 * drawing produce real pixels.
 */
package de.belrafen.bimmercode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app headless: mvn -q test -Dtest=RunApp
 * Launches the manifest's launcher activity under Robolectric, prints the texts on screen and
 * saves target/app.png.
 * Not named *Test, so a plain "mvn test" leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {
    @Test
    public void run() throws Exception {
        // getLaunchIntentForPackage returns the intent for the MAIN/LAUNCHER activity, or null
        // when the manifest declares none, which makes the next line throw.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The launch intent itself is passed on, so the activity gets the intent the launcher
        // would send.
        try (ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup()) {
            // Runs posted main-thread work so the decor view has been laid out before its size is
            // read, because createBitmap rejects a zero width or height. At xhdpi's factor of 2,
            // the 360 by 640 dp screen is 720 by 1280 pixels.
            ShadowLooper.idleMainLooper();
            View root = controller.get().getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // A relative path, resolved against the working directory, which under Maven is the
            // project directory that holds target.
            File png = new File("target/app.png");
            try (OutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value of 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            printTexts(root);
            System.out.println("Started " + launcher.getName() + ", screenshot: " + png.getAbsolutePath());
        }
    }

    /**
     * Prints each visible TextView that has text, in depth-first order; Buttons are included since
     * they extend TextView. A view that is not VISIBLE returns at once, so a GONE or INVISIBLE
     * parent hides all its children from the output.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
