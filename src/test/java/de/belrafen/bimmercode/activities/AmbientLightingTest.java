/*
 * Each test puts an ambient block into the CodingSession primary store, either by opening the demo
 * REM through openEcu or through session(). It then starts an editor that reads everything from
 * that session. pick() taps a row and a palette entry by name and lets the main looper run.
 * assertStore then compares the whole block byte for byte and requires the primary store to differ
 * from the backup. Rows are read again after a pick to check that the editor shows the new colour.
 */
package de.belrafen.bimmercode.activities;

import static de.belrafen.bimmercode.Harness.DEMO;
import static de.belrafen.bimmercode.Harness.ecus;
import static de.belrafen.bimmercode.Harness.hex;
import static de.belrafen.bimmercode.Harness.list;
import static de.belrafen.bimmercode.Harness.next;
import static de.belrafen.bimmercode.Harness.openEcu;
import static de.belrafen.bimmercode.Harness.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import de.belrafen.bimmercode.R;
import de.belrafen.bimmercode.Harness;
import de.belrafen.bimmercode.coding.CodingBlock;
import de.belrafen.bimmercode.coding.CodingBlocks;
import de.belrafen.bimmercode.coding.Identity;
import de.belrafen.bimmercode.models.CodingSession;
import de.belrafen.bimmercode.models.Ecu;

/**
 * The three ambient editors with the demo car's ECUs (catalog in src/main/data, blocks in
 * src/main/assets/demo_car.json): the stored colours shown, a pick written into the primary store
 * while the backup store keeps the read data. The RGB ensembles open from the REM's option list;
 * the other two start as EcuActivity starts them, with the session it sets.
 */
@RunWith(RobolectricTestRunner.class)
public class AmbientLightingTest {

    @Test
    public void rgbEnsemblesOfTheBasicRemOpenFromTheOptionListShowItsColoursAndAPickFillsGroupAndLayer1() {
        EcuActivity rem = openEcu(ecus(DEMO, 2, "3 Series"), "REM");
        assertEquals("Ambient lighting=", rows(list(rem)).get(0));
        // the row handles its own tap
        ListView options = list(rem);
        // getView with no view to reuse builds a new row, and that row's own click listener opens
        // the editor.
        options.getAdapter().getView(0, null, options).performClick();
        ListView list = next(rem, AmbientLightingRGBColorEnsemblesActitivity.class).findViewById(R.id.list_view);

        assertEquals(List.of("Colour profile 1, primary colour: Orange", "Colour profile 1, secondary colour: Azure"), rows(list, R.id.name));
        // The swatch of row 0 is a plain colour drawable holding the stored colour.
        assertEquals(0xFFFE9900, ((ColorDrawable) list.getAdapter().getView(0, null, list).findViewById(R.id.swatch).getBackground()).getColor());

        pick(list, 1, "Red");
        // The whole 21-byte block is compared, so a byte changed outside the picked row also
        // fails.
        assertStore(0x3050, "FE 00 00 FE 00 00 FE 99 00 FE 99 00 FE 99 00 FE 99 00 FE 99 00");
        assertEquals(List.of("Colour profile 1, primary colour: Orange", "Colour profile 1, secondary colour: Red"), rows(list, R.id.name));
        // Back on the REM screen after the edit, the code button must be visible.
        Harness.resume(rem);
        assertEquals(View.VISIBLE, rem.findViewById(R.id.code_button).getVisibility());
    }

    @Test
    public void colorEnsemblesOfTheKlimaShowItsCodesAndAPickWritesTheCode() {
        // The Klima at address 0x78, with a three-byte ambient block.
        session(0x3050, "02 0D 8C", Harness.ecu(0x78, new Identity(0x17BE, 30, 12, 5)));
        // Started without an intent: the editor takes its ECU, catalog and block from the session.
        ListView list = Robolectric.buildActivity(AmbientLightingColorEnsemblesActitivity.class).setup().get().findViewById(R.id.list_view);

        assertEquals(List.of("Colour profile 1, primary colour: White", "Colour profile 1, secondary colour: Orange",
                "Colour profile 1, tertiary colour: Bright blue"), rows(list, R.id.name));

        pick(list, 2, "Violet");
        // Only the third byte changes, from 8C to B6, for row 2.
        assertStore(0x3050, "02 0D B6");
    }

    @Test
    public void colorLibraryOfTheHeadUnitShowsItsVisibleColoursAndAPickWritesItsRgb() {
        // The head unit at 0x63, described by two identities.
        session(0x3060, "01 90 E0 90 01 10 C4 FE 01 FE 50 16 00 78 3C FE",
                Harness.ecu(0x63, new Identity(0x3E52, 3, 7, 12), new Identity(0x51DD, 10, 20, 30)));
        ListView list = Robolectric.buildActivity(AmbientLightingColorLibraryColorsActivity.class).setup().get().findViewById(R.id.list_view);

        // colour 4 (lilac) is hidden
        assertEquals(List.of("White", "Azure", "Coral"), rows(list, R.id.name));

        // Row 2 is Coral, the third visible colour, because the hidden colour is left out of the
        // list.
        pick(list, 2, "Green");
        // Only the three bytes at offsets 9 to 11 change, from FE 50 16 to 32 FE 00. The rest of
        // the 16 bytes stay as read.
        assertStore(0x3060, "01 90 E0 90 01 10 C4 FE 01 32 FE 00 00 78 3C FE");
        assertEquals(List.of("White", "Azure", "Green"), rows(list, R.id.name));
    }

    /**
     * The catalog of the ECU's CAFDs from the bundled data, its ambient block (id) as primary store
     * and a clone as backup, as EcuActivity sets them.
     */
    private static void session(int id, String block, Ecu ecu) {
        Harness.unpack();
        CodingBlocks store = new CodingBlocks();
        store.addBlock(new CodingBlock(id, hex(block)));
        CodingSession.getInstance().setCatalog(Harness.catalog(ecu));
        CodingSession.getInstance().setPrimaryStore(store);
        // The backup is taken before any pick, so assertStore can require the primary store to
        // differ from it afterwards.
        CodingSession.getInstance().setBackupStore(store.clone());
    }

    /** Taps the row and the palette entry of that name in the dialog. */
    private static void pick(ListView list, int row, String color) {
        // performItemClick needs no row view here, and the position doubles as the id.
        list.performItemClick(null, row, row);
        ListView palette = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks every palette entry whose text equals the name. With no match nothing is clicked,
        // and the store check then fails.
        for (int i = 0; i < palette.getAdapter().getCount(); i++) {
            if (color.equals(palette.getAdapter().getItem(i).toString())) {
                palette.performItemClick(null, i, i);
            }
        }
        // Runs the work posted by the clicks, so the store and the list are updated before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertStore(int block, String expected) {
        CodingBlocks primary = CodingSession.getInstance().getPrimaryStore();
        assertArrayEquals(hex(expected), primary.findBlock(block).getData());
        // Requires a difference from the backup, so a pick that wrote the read bytes back
        // unchanged also fails.
        assertFalse(primary.equals(CodingSession.getInstance().getBackupStore()));
    }
}
