package de.belrafen.bimmercode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;

import de.belrafen.bimmercode.activities.MainActivity;
import de.belrafen.bimmercode.asynctasks.CodingDataDescriptionsTask;
import de.belrafen.bimmercode.asynctasks.EcuDataLoadTask;
import de.belrafen.bimmercode.coding.CodingBlock;
import de.belrafen.bimmercode.coding.CodingBlocks;
import de.belrafen.bimmercode.coding.Identity;
import de.belrafen.bimmercode.keys.FileUtils;
import de.belrafen.bimmercode.models.AmbientColorProfile;
import de.belrafen.bimmercode.models.CodingDescription;
import de.belrafen.bimmercode.models.CodingOption;
import de.belrafen.bimmercode.models.CodingSession;
import de.belrafen.bimmercode.models.ColorProfile;
import de.belrafen.bimmercode.models.Ecu;
import de.belrafen.bimmercode.models.EcuCodingRecord;
import de.belrafen.bimmercode.models.EcuCollection;
import de.belrafen.bimmercode.models.EcuSelection;
import de.belrafen.bimmercode.models.FscEntry;

/**
 * The bundled data (src/main/data, built by aapt.sh) as the app's loaders read it: the bytes are
 * those of /work/tools/CARS.md.
 */
@RunWith(RobolectricTestRunner.class)
public class BundledDataTest {
    private Context context;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = App.getInstance().getContext();
    }

    @Test
    public void firstStartUnpacksTheDataAndTheECarsEcusResolve() {
        unpack();
        assertTrue(new File(FileUtils.getDataPath(), "coding-ecu-infos.enc").exists());

        // the three forms of the ecus.enc identifier, each with its E89 mapping and info entry
        String[][] ecus = {
                {"72", "0A3C414652", "FRM_70", "FRM_E89", "FRM"},
                {"60", "052D104B42", "KOMBI_87", "KOMBI_E89", "KOMBI"},
                {"40", "110E224341", "CAS_4", "CAS_E89", "CAS"}};
        for (String[] e : ecus) {
            byte[] reply = hex("5A80000000000000" + "00" + e[1]);
            EcuCodingRecord record = new EcuCodingRecord((byte) Integer.parseInt(e[0], 16), reply, 28);
            assertEquals(e[2], record.getDescription().getName());
            assertEquals(e[3], record.getMapping().getName());
            assertEquals(e[4], record.getEcuInfo(context).getShortName());
            assertTrue(record.isCodable());
        }
    }

    @Test
    public void theFCarsDescriptionsOptionsAndColoursLoad() {
        unpack();
        Ecu fem = ecu(0x40, new Identity(0x17BC, 5, 12, 34));
        EcuCollection catalog = catalog(fem);
        CodingBlocks blocks = new CodingBlocks();
        blocks.addBlock(new CodingBlock(0x3000, hex("0180")));
        blocks.addBlock(new CodingBlock(0x3050, hex("FE99000099FEFE0000")));

        ArrayList<CodingOption> options = new ArrayList<>();
        new EcuDataLoadTask(fem, 5, false, catalog, new EcuDataLoadTask.EcuDataLoadListener() {
            @Override
            public void onNoData() {
            }

            @Override
            public void onDataLoaded(ArrayList<CodingOption> loaded) {
                options.addAll(loaded);
            }
        }).execute();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, options.size());
        assertEquals(1, options.get(1).getType());
        assertEquals("ACTIVE", options.get(0).findMatchingVariant(catalog, blocks).getName());

        // one RGB ensemble for the PRIMARY CAFD, read from the primary store
        CodingSession.getInstance().setCatalog(catalog);
        CodingSession.getInstance().setPrimaryStore(blocks);
        assertEquals(Ecu.TYPE_PRIMARY, fem.getVariant());
        ArrayList<ColorProfile> rgb = ColorProfile.createProfiles(context, Ecu.TYPE_PRIMARY);
        assertEquals(1, rgb.size());
        assertEquals(0x99, rgb.get(0).getSecondaryLayer().getGreen());

        Ecu klima = ecu(0x78, new Identity(0x17BE, 30, 12, 5));
        assertEquals(Ecu.TYPE_SECONDARY, klima.getVariant());
        CodingSession.getInstance().setCatalog(catalog(klima));
        CodingBlocks klimaBlocks = new CodingBlocks();
        klimaBlocks.addBlock(new CodingBlock(0x3050, hex("020D8C")));
        CodingSession.getInstance().setPrimaryStore(klimaBlocks);
        ArrayList<AmbientColorProfile> ensembles = AmbientColorProfile.loadProfiles(context);
        assertEquals(1, ensembles.size());
        assertEquals(0x8C, ensembles.get(0).getLayer3Color().getCode());

        // the head unit: two CAFDs, the colour library variant, FSC names
        Ecu mmi = ecu(0x63, new Identity(0x3E52, 3, 7, 12), new Identity(0x51DD, 10, 20, 30));
        assertEquals(2, mmi.getCafdFiles().size());
        assertEquals(Ecu.TYPE_TERTIARY, mmi.getVariant());
        assertEquals("MMI_GROUP", mmi.getEcuInfo(context).getName());
        assertEquals("Voice control", FscEntry.findByApplicationNumber(context, "0041").getLocalizedDescription());
        assertNull(FscEntry.findByApplicationNumber(context, "0099"));

        // a CAFD without a description: listed, not codable
        Ecu kombi = ecu(0x60, new Identity(0x1B2F, 1, 2, 3));
        assertFalse(kombi.isCodable());
        assertEquals("KOMBI", kombi.getEcuInfo(context).getShortName());
    }

    /** The first start of the app unpacks the data zip. */
    private static void unpack() {
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Ecu ecu(int address, Identity... cafds) {
        Ecu ecu = new Ecu((byte) address, null);
        EcuSelection selection = new EcuSelection();
        for (Identity cafd : cafds) {
            selection.addItem(cafd);
        }
        ecu.setCafds(selection);
        return ecu;
    }

    private static EcuCollection catalog(Ecu ecu) {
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
        return new EcuCollection(descriptions);
    }

    private static byte[] hex(String s) {
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
