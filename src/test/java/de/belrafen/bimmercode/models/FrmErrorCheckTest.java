/*
 * Checks that checkErrorMemory turns three different replies to the same adapter request into its
 * three outcomes: stored errors, no errors and a failure.
 */
package de.belrafen.bimmercode.models;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import de.belrafen.bimmercode.Harness;

@RunWith(RobolectricTestRunner.class)
public class FrmErrorCheckTest {

    @Test
    public void storedErrorsMarkTheFootwellModule() {
        Harness.MapAdapter car = new Harness.MapAdapter();
        ESeriesVehicleInterface vehicle = new ESeriesVehicleInterface(car, 28);

        // Each put replaces the reply under the same key, so every check below sees only the reply
        // set just before it.
        car.answers.put("72:222000", "622000019308A0");
        assertEquals("errors", check(vehicle));
        car.answers.put("72:222000", "62200000");
        assertEquals("none", check(vehicle));
        car.answers.put("72:222000", "6220000293");
        assertEquals("failure", check(vehicle));
    }

    private String check(ESeriesVehicleInterface vehicle) {
        // The anonymous callback can only capture effectively final locals, so it reports into
        // this list.
        final ArrayList<String> result = new ArrayList<>();
        vehicle.checkErrorMemory(new ESeriesVehicleInterface.ErrorCheckCallback() {
            @Override
            public void onResult(boolean hasErrors) {
                result.add(hasErrors ? "errors" : "none");
            }

            @Override
            public void onFailure(Exception exception) {
                result.add("failure");
            }
        });
        // Assumes the callback has already run when checkErrorMemory returns; otherwise the list
        // is empty and get(0) throws IndexOutOfBoundsException.
        return result.get(0);
    }
}
