/*
 * Starts MainActivity once and checks that its two start buttons read Connect and Demo, and that a
 * tap on Demo switches the App instance into demo mode.
 */
package de.belrafen.bimmercode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.belrafen.bimmercode.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startScreenShowsConnectAndDemo() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button connect = activity.findViewById(R.id.connect_button);
        Button demo = activity.findViewById(R.id.demo_button);
        assertEquals("Connect", connect.getText().toString());
        assertEquals("Demo", demo.getText().toString());

        demo.performClick();
        // The flag is read from the App instance, not from the activity.
        assertTrue(App.getInstance().isDemoMode());
    }
}
