/*
 * Writes an encrypted coding description and an encrypted option list into the app's data path. It
 * then checks loading through EcuDataLoadTask, matching variants against stored bytes, reading and
 * writing masked bits, and cloning and comparing CodingBlocks. setUp builds the ECU, a catalog
 * from that ECU's first CAFD file and a two-block store. Each test may change the store freely,
 * since setUp runs again before the next one.
 */
package de.belrafen.bimmercode.models;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import de.belrafen.bimmercode.Harness;
import de.belrafen.bimmercode.asynctasks.EcuDataLoadTask;
import de.belrafen.bimmercode.coding.CodingBlock;
import de.belrafen.bimmercode.coding.CodingBlocks;
import de.belrafen.bimmercode.coding.Identity;
import de.belrafen.bimmercode.external.ExternalLib;
import de.belrafen.bimmercode.keys.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class CodingDataTest {
    /**
     * LIGHTS at 0x3000 holds LIGHT_MODE on mask 0x30 of byte 1 and HIGH_BITS on mask 0xC0 of byte
     * 2; SIGNATURE at 0x3FF0 has no functions.
     */
    private static final String DESCRIPTION = "{\"dataGroups\":["
            + "{\"name\":\"LIGHTS\",\"address\":\"0x3000\",\"dataGroupClass\":\"USER\",\"functions\":["
            + "{\"name\":\"LIGHT_MODE\",\"storageInfo\":{\"start\":1,\"end\":1,\"mask\":\"0b00110000\"},\"params\":[]},"
            + "{\"name\":\"HIGH_BITS\",\"storageInfo\":{\"start\":2,\"end\":2,\"mask\":\"0b11000000\"},\"params\":[]}]},"
            + "{\"name\":\"SIGNATURE\",\"address\":\"0x3FF0\",\"dataGroupClass\":\"SIGNATURE\",\"functions\":[]}]}";
    /**
     * LIGHT has the variants OFF (0x00) and ON (0x20) under mask 0x30; TOP has only SET, 0xC0
     * under mask 0xC0.
     */
    private static final String OPTIONS = "["
            + "{\"name\":\"LIGHT\",\"type\":0,\"supportedForID8\":true,\"values\":["
            + "{\"name\":\"OFF\",\"functions\":[{\"name\":\"LIGHT_MODE\",\"values\":[{\"position\":\"0\",\"value\":\"0x00\",\"mask\":\"0b00110000\"}]}]},"
            + "{\"name\":\"ON\",\"functions\":[{\"name\":\"LIGHT_MODE\",\"values\":[{\"position\":\"0\",\"value\":\"0x20\",\"mask\":\"0b00110000\"}]}]}]},"
            + "{\"name\":\"TOP\",\"type\":0,\"supportedForID8\":true,\"values\":["
            + "{\"name\":\"SET\",\"functions\":[{\"name\":\"HIGH_BITS\",\"values\":[{\"position\":\"0\",\"value\":\"0xC0\",\"mask\":\"0b11000000\"}]}]}]}]";

    private Ecu ecu;
    private EcuCollection catalog;
    private CodingBlocks store;

    @Before
    public void setUp() throws Exception {
        File dir = new File(FileUtils.getDataPath());
        dir.mkdirs();
        // The description's name carries the identity 0x17BC, 5, 12, 34 as 000017BC-005-012-034,
        // and the option list's name carries only the id; the two files use different key and IV
        // pairs.
        Harness.writeEncrypted(new File(dir, "000017BC-005-012-034.enc"), DESCRIPTION, ExternalLib.getKey(), ExternalLib.getIv());
        Harness.writeEncrypted(new File(dir, "000017BC.enc"), OPTIONS, ExternalLib.getDataKey(), ExternalLib.getDataIv());

        ecu = Harness.ecu(0x40, new Identity(0x17BC, 5, 12, 34));

        ArrayList<CodingDescription> descriptions = new ArrayList<>();
        descriptions.add(new CodingDescription(new File(ecu.getCafdFiles().get(0))));
        catalog = new EcuCollection(descriptions);

        store = new CodingBlocks();
        // Byte 1 is 0xA7, and 0xA7 & 0x30 = 0x20 matches ON; byte 2 is 0xC5, and 0xC5 & 0xC0 =
        // 0xC0 matches SET.
        store.addBlock(new CodingBlock(0x3000, new byte[] {0x11, (byte) 0xA7, (byte) 0xC5, 0x00}));
        store.addBlock(new CodingBlock(0x3FF0, new byte[] {0x01, 0x02}));
    }

    @Test
    public void encryptedOptionsLoadAndTheirVariantsMatchTheStoredData() {
        final ArrayList<CodingOption> loaded = new ArrayList<>();
        // An executor that calls run directly does the loading on this thread; idling the main
        // looper afterwards runs what the task posted there, so the listener has been called
        // before the checks.
        new EcuDataLoadTask(ecu, 0, false, catalog, new EcuDataLoadTask.EcuDataLoadListener() {
            @Override
            public void onNoData() {
            }

            @Override
            public void onDataLoaded(ArrayList<CodingOption> options) {
                loaded.addAll(options);
            }
        }).executeOnExecutor(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, loaded.size());
        assertEquals("ON", loaded.get(0).findMatchingVariant(catalog, store).getName());
        // 0xC0 is a negative byte: the stored value must compare as the same signed byte
        assertEquals("SET", loaded.get(1).findMatchingVariant(catalog, store).getName());

        // 0x97 & 0x30 = 0x10, which neither OFF nor ON holds, so no variant matches.
        store.findBlock(0x3000).getData()[1] = (byte) 0x97;
        assertNull(loaded.get(0).findMatchingVariant(catalog, store));
    }

    @Test
    public void optionsThatAreEmptyOrNoJsonListGiveNoData() throws Exception {
        // Overwrites the option list from setUp with text that holds no list; both cases must end
        // in onNoData.
        for (String options : new String[] {"", "no list"}) {
            Harness.writeEncrypted(new File(FileUtils.getDataPath(), "000017BC.enc"), options, ExternalLib.getDataKey(), ExternalLib.getDataIv());
            final boolean[] noData = {false};
            new EcuDataLoadTask(ecu, 0, false, catalog, new EcuDataLoadTask.EcuDataLoadListener() {
                @Override
                public void onNoData() {
                    noData[0] = true;
                }

                @Override
                public void onDataLoaded(ArrayList<CodingOption> options) {
                }
            }).executeOnExecutor(Runnable::run);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(options, noData[0]);
        }
    }

    @Test
    public void maskedValueIsExtractedAndWrittenBack() {
        CodingFunction mode = catalog.findSetting("LIGHT_MODE");
        // 0xA7 & 0x30 = 0x20, which is 2 once moved down past the mask's four low zero bits.
        assertEquals(2, store.extractValues(mode, mode.getStorageInfo()).get(0).getValue());

        ArrayList<ValueHolder> values = new ArrayList<>();
        // Writing 1 into the same mask: (0xA7 & ~0x30) | (1 << 4) = 0x87 | 0x10 = 0x97.
        values.add(new ValueHolder(0, (byte) 1));
        store.writeBits(catalog, mode, new CodingParam(values));

        // only the masked bits change
        assertEquals(0x97, store.findBlock(0x3000).getByte(1));
        assertEquals(1, store.extractValues(mode, mode.getStorageInfo()).get(0).getValue());
    }

    @Test
    public void cloneIsDeepAndEqualsExceptIgnoresTheGivenIds() {
        // The clone has its own byte arrays, so changing the store's 0x3FF0 data leaves 01 02 in
        // the backup.
        CodingBlocks backup = store.clone();
        store.findBlock(0x3FF0).getData()[0] = 0x7F;

        assertArrayEquals(new byte[] {0x01, 0x02}, backup.findBlock(0x3FF0).getData());
        assertFalse(store.equals(backup));
        // equalsExcept skips the ids from getEcuIds; the two checks show that 0x3FF0 is among them
        // and 0x3000 is not.
        assertTrue(store.equalsExcept(backup, catalog.getEcuIds()));

        store.findBlock(0x3000).getData()[0] = 0x12;
        assertFalse(store.equalsExcept(backup, catalog.getEcuIds()));
    }
}
