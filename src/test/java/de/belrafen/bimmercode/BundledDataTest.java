/*
 * Checks that the coding data unpacked on first start is what the model loaders read. One test
 * builds E-series ECU records from a raw reply and checks that description, mapping and info entry
 * resolve by name. The other builds F/G ECUs from CAFD identities, puts a catalog and a
 * coding-block store into the shared CodingSession, and reads ambient colour profiles and variants
 * back. Both call Harness.unpack first, which also makes AsyncTasks run inline for what follows.
 */
package de.belrafen.bimmercode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import de.belrafen.bimmercode.coding.CodingBlock;
import de.belrafen.bimmercode.coding.CodingBlocks;
import de.belrafen.bimmercode.coding.Identity;
import de.belrafen.bimmercode.keys.FileUtils;
import de.belrafen.bimmercode.models.CodingSession;
import de.belrafen.bimmercode.models.ColorProfile;
import de.belrafen.bimmercode.models.Ecu;
import de.belrafen.bimmercode.models.EcuCodingRecord;

/**
 * The bundled data (the JSON sources in src/main/data, built by aapt.sh) as the app's loaders
 * read it.
 */
@RunWith(RobolectricTestRunner.class)
public class BundledDataTest {
    /**
     * Taken from the App singleton; the info lookups and ColorProfile.createProfiles need a
     * Context.
     */
    private final Context context = App.getInstance().getContext();

    @Test
    public void firstStartUnpacksTheDataAndTheECarsEcusResolve() {
        // Must run before any lookup: it creates the data files and makes later AsyncTasks run at
        // once.
        Harness.unpack();
        assertTrue(new File(FileUtils.getDataPath(), "coding-ecu-infos.enc").exists());

        // the three forms of the ecus.enc identifier, each with its E89 mapping and info entry
        String[][] ecus = {
                {"72", "0A3C414652", "FRM_70", "FRM_E89", "FRM"},
                {"60", "052D104B42", "KOMBI_87", "KOMBI_E89", "KOMBI"},
                {"40", "110E224341", "CAS_4", "CAS_E89", "CAS"}};
        // Each row holds the address in hex, the identifier digits, then the expected description,
        // mapping and info short name.
        for (String[] e : ecus) {
            // The reply is the fixed leading bytes, one "00" byte, then the row's identifier
            // digits, turned into bytes by Harness.hex.
            byte[] reply = Harness.hex("5A80000000000000" + "00" + e[1]);
            // The address string is parsed as hex and narrowed to a byte, so "72" becomes 0x72.
            EcuCodingRecord record = new EcuCodingRecord((byte) Integer.parseInt(e[0], 16), reply, 28);
            assertEquals(e[2], record.getDescription().getName());
            assertEquals(e[3], record.getMapping().getName());
            assertEquals(e[4], record.getEcuInfo(context).getShortName());
            assertTrue(record.isCodable());
        }
    }

    @Test
    public void theFCarsVariantsAndColoursLoad() {
        // (the options, the other ambient variants' colours, the FSC names and the not codable
        // KOMBI are read through the screens: EcuActivityTest, AmbientLightingTest, FscTest, FgCarTest)
        Harness.unpack();
        // The FEM at 0x40 with CAFD 000017BC-005-012-034, built as the F/G scan builds it.
        Ecu fem = Harness.ecu(0x40, new Identity(0x17BC, 5, 12, 34));
        CodingBlocks blocks = new CodingBlocks();
        // A single block at 0x3050 is all the primary store needs for the colour profiles read
        // below.
        blocks.addBlock(new CodingBlock(0x3050, Harness.hex("FE99000099FEFE0000")));

        // one RGB ensemble for the PRIMARY CAFD, read from the primary store
        CodingSession.getInstance().setCatalog(Harness.catalog(fem));
        // The catalog is set first and the primary store second; createProfiles reads both from
        // the session.
        CodingSession.getInstance().setPrimaryStore(blocks);
        assertEquals(Ecu.TYPE_PRIMARY, fem.getVariant());
        ArrayList<ColorProfile> rgb = ColorProfile.createProfiles(context, Ecu.TYPE_PRIMARY);
        assertEquals(1, rgb.size());
        // The assertion reads 0x99 as the secondary layer's green, the value the block at 0x3050
        // supplies.
        assertEquals(0x99, rgb.get(0).getSecondaryLayer().getGreen());

        Ecu klima = Harness.ecu(0x78, new Identity(0x17BE, 30, 12, 5));
        assertEquals(Ecu.TYPE_SECONDARY, klima.getVariant());

        // the head unit: two CAFDs, the colour library variant
        Ecu mmi = Harness.ecu(0x63, new Identity(0x3E52, 3, 7, 12), new Identity(0x51DD, 10, 20, 30));
        assertEquals(2, mmi.getCafdFiles().size());
        assertEquals(Ecu.TYPE_TERTIARY, mmi.getVariant());
        assertEquals("MMI_GROUP", mmi.getEcuInfo(context).getName());
        // a CAFD without a description has its info entry
        assertEquals("KOMBI", Harness.ecu(0x60, new Identity(0x1B2F, 1, 2, 3)).getEcuInfo(context).getShortName());
    }
}
