package de.belrafen.bimmercode.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;

import de.belrafen.bimmercode.R;
import de.belrafen.bimmercode.asynctasks.CodingDataDescriptionsTask;
import de.belrafen.bimmercode.coding.CodingBlock;
import de.belrafen.bimmercode.coding.CodingBlocks;
import de.belrafen.bimmercode.coding.Identity;
import de.belrafen.bimmercode.models.CodingDescription;
import de.belrafen.bimmercode.models.CodingSession;
import de.belrafen.bimmercode.models.Ecu;
import de.belrafen.bimmercode.models.EcuCollection;
import de.belrafen.bimmercode.models.EcuSelection;

/**
 * The three ambient editors, started as EcuActivity starts them for the demo car's ECUs (catalog
 * and blocks of /work/tools/CARS.md in the session): the stored colours shown, a pick written
 * into the primary store while the backup store keeps the read data.
 */
@RunWith(RobolectricTestRunner.class)
public class AmbientLightingTest {

    @Test
    public void rgbEnsemblesOfTheBasicRemShowItsColoursAndAPickFillsGroupAndLayer1() {
        Ecu rem = session(0x72, "00 99 FE 00 99 FE FE 99 00 FE 99 00 FE 99 00 FE 99 00 FE 99 00", new Identity(0x5FA9, 2, 3, 10));
        Intent intent = new Intent().putExtra("de.belrafen.bimmercode.codingoption", rem.getVariant());
        ListView list = open(Robolectric.buildActivity(AmbientLightingRGBColorEnsemblesActitivity.class, intent).setup().get());

        assertRows(list, "Colour profile 1, primary colour: Orange", "Colour profile 1, secondary colour: Azure");
        assertEquals(0xFFFE9900, ((ColorDrawable) list.getChildAt(0).findViewById(R.id.swatch).getBackground()).getColor());

        pick(list, 1, "Red");
        assertStore("FE 00 00 FE 00 00 FE 99 00 FE 99 00 FE 99 00 FE 99 00 FE 99 00");
        assertRows(list, "Colour profile 1, primary colour: Orange", "Colour profile 1, secondary colour: Red");
    }

    @Test
    public void colorEnsemblesOfTheKlimaShowItsCodesAndAPickWritesTheCode() {
        session(0x78, "02 0D 8C", new Identity(0x17BE, 30, 12, 5));
        ListView list = open(Robolectric.buildActivity(AmbientLightingColorEnsemblesActitivity.class).setup().get());

        assertRows(list, "Colour profile 1, primary colour: White", "Colour profile 1, secondary colour: Orange",
                "Colour profile 1, tertiary colour: Bright blue");

        pick(list, 2, "Violet");
        assertStore("02 0D B6");
    }

    @Test
    public void colorLibraryOfTheHeadUnitShowsItsVisibleColoursAndAPickWritesItsRgb() {
        session(0x63, "01 90 E0 90 01 10 C4 FE 01 FE 50 16 00 78 3C FE", new Identity(0x3E52, 3, 7, 12), new Identity(0x51DD, 10, 20, 30));
        ListView list = open(Robolectric.buildActivity(AmbientLightingColorLibraryColorsActivity.class).setup().get());

        // colour 4 (lilac) is hidden
        assertRows(list, "White", "Azure", "Coral");

        pick(list, 2, "Green");
        assertStore("01 90 E0 90 01 10 C4 FE 01 32 FE 00 00 78 3C FE");
        assertRows(list, "White", "Azure", "Green");
    }

    /**
     * The catalog of the ECU's CAFDs from the bundled data, its AMBIENT_LIGHTING block (3050, or
     * 3060 for the colour library) as primary store and a clone as backup, as EcuActivity sets them.
     */
    private static Ecu session(int address, String block, Identity... cafds) {
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        Ecu ecu = new Ecu((byte) address, null);
        EcuSelection selection = new EcuSelection();
        for (Identity cafd : cafds) {
            selection.addItem(cafd);
        }
        ecu.setCafds(selection);

        ArrayList<CodingDescription> descriptions = new ArrayList<>();
        new CodingDataDescriptionsTask(ecu, new CodingDataDescriptionsTask.CodingDataDescriptionsCallback() {
            @Override
            public void onError(Exception error) {
                throw new AssertionError(error);
            }

            @Override
            public void onSuccess(ArrayList<CodingDescription> loaded) {
                descriptions.addAll(loaded);
            }
        }).execute();
        shadowOf(Looper.getMainLooper()).idle();

        CodingBlocks store = new CodingBlocks();
        store.addBlock(new CodingBlock(address == 0x63 ? 0x3060 : 0x3050, hex(block)));
        CodingSession.getInstance().setCatalog(new EcuCollection(descriptions));
        CodingSession.getInstance().setPrimaryStore(store);
        CodingSession.getInstance().setBackupStore(store.clone());
        return ecu;
    }

    private static ListView open(Activity activity) {
        ListView list = activity.findViewById(R.id.list_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static void assertRows(ListView list, String... rows) {
        list.layout(0, 0, 1000, 2000);
        assertEquals(rows.length, list.getAdapter().getCount());
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], ((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
    }

    /** Taps the row and the palette entry of that name in the dialog. */
    private static void pick(ListView list, int row, String color) {
        list.performItemClick(list.getChildAt(row), row, row);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView palette = dialog.getListView();
        for (int i = 0; i < palette.getAdapter().getCount(); i++) {
            if (color.equals(palette.getAdapter().getItem(i).toString())) {
                palette.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertStore(String expected) {
        CodingBlocks primary = CodingSession.getInstance().getPrimaryStore();
        assertArrayEquals(hex(expected), primary.getBlocks().get(0).getData());
        assertFalse(primary.equals(CodingSession.getInstance().getBackupStore()));
    }

    private static byte[] hex(String s) {
        String[] parts = s.split(" ");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }
}
