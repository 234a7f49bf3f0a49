/*
 * Drives expert mode on the demo FEM. The first test switches the ECU screen to data groups, opens
 * LIGHTING and writes a raw byte through CustomParamValueActivity. Because that editor is built
 * apart from the group screen, the test hands its result back by hand with the intent kept in
 * editorIntent. It then sets a named value, checks the bytes in the primary store and the code
 * button, and runs the search. The second test puts catalog, selection and store straight into
 * CodingSession and checks that the editor refuses a byte outside the function's mask. The helpers
 * open the editor through the value chooser's last row and edit its first byte row.
 */
package de.belrafen.bimmercode;

import static de.belrafen.bimmercode.Harness.DEMO;
import static de.belrafen.bimmercode.Harness.ecus;
import static de.belrafen.bimmercode.Harness.list;
import static de.belrafen.bimmercode.Harness.next;
import static de.belrafen.bimmercode.Harness.openEcu;
import static de.belrafen.bimmercode.Harness.resume;
import static de.belrafen.bimmercode.Harness.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.switchmaterial.SwitchMaterial;

import de.belrafen.bimmercode.activities.CodingDataDescriptionGroupActivity;
import de.belrafen.bimmercode.activities.CustomParamValueActivity;
import de.belrafen.bimmercode.activities.EcuActivity;
import de.belrafen.bimmercode.activities.SearchActivity;
import de.belrafen.bimmercode.coding.CodingBlock;
import de.belrafen.bimmercode.coding.CodingBlocks;
import de.belrafen.bimmercode.keys.FileUtils;
import de.belrafen.bimmercode.models.CodingDescription;
import de.belrafen.bimmercode.models.CodingSession;
import de.belrafen.bimmercode.models.EcuCollection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Expert mode on the demo car's FEM (CAFD 000017BC-005-012-034; block 3000 = 01 80): its data
 * groups, a group's values, the raw value editor and the search.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpertModeTest {
    /**
     * Set by openCustomEditor; the same intent is passed to receiveResult, so the group screen
     * sees the result of the editor it started.
     */
    private Intent editorIntent;

    @Test
    public void rawValueChangedInExpertModeShowsCodeButton() {
        EcuActivity ecu = openEcu(ecus(DEMO, 2, "3 Series"), "FEM");
        ((SwitchMaterial) ecu.findViewById(R.id.expert_mode_switch)).setChecked(true);
        // The switch swaps the fragment, and the idle runs the posted change before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView groups = list(ecu);
        // In expert mode each row joins a group name to its block id.
        assertEquals(List.of("LIGHTING=3000", "LOCKING=3010", "AMBIENT_LIGHTING=3050"), rows(groups));

        groups.performItemClick(null, 0, 0);
        CodingDataDescriptionGroupActivity group = next(ecu, CodingDataDescriptionGroupActivity.class);
        ListView functions = group.findViewById(R.id.list_view);
        // Values come from block 3000's bytes 01 80: the flag as a named value, the brightness as
        // hex.
        assertEquals(List.of("DAYTIME_RUNNING_LIGHTS=active", "ANGEL_EYES_BRIGHTNESS=80"), rows(functions));

        // Row 1 is ANGEL_EYES_BRIGHTNESS; "a5" is typed in lower case and listed as "A5" below.
        CustomParamValueActivity editor = openCustomEditor(group, 1);
        clickOk(editByte(editor, "a5"));
        shadowOf(editor).clickMenuItem(R.id.apply_menu_item);
        ShadowActivity shadowEditor = shadowOf(editor);
        // Apply has to end the editor with RESULT_OK, or the group would have nothing to take.
        assertEquals(Activity.RESULT_OK, shadowEditor.getResultCode());
        // Hands the editor's result back by hand, since Robolectric doesn't route results between
        // activities built separately.
        shadowOf(group).receiveResult(editorIntent, Activity.RESULT_OK, shadowEditor.getResultIntent());
        assertEquals("ANGEL_EYES_BRIGHTNESS=A5", rows(functions).get(1));

        // a named value
        functions.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals("DAYTIME_RUNNING_LIGHTS=not_active", rows(functions).get(0));

        CodingBlock block = CodingSession.getInstance().getPrimaryStore().findBlock(0x3000);
        // Together the two edits turn block 3000 from 01 80 into 00 A5 in the primary store.
        assertEquals(0x00, block.getByte(0));
        assertEquals(0xA5, block.getByte(1));
        // Resume lets the ECU screen see the change made two screens deep, so its code button
        // appears.
        resume(ecu);
        assertEquals(View.VISIBLE, ecu.findViewById(R.id.code_button).getVisibility());

        // the menu's search: a name that matches and one that matches nothing
        shadowOf(ecu).clickMenuItem(R.id.search);
        SearchActivity search = next(ecu, SearchActivity.class);
        EditText text = search.findViewById(R.id.search_text);
        ListView results = search.findViewById(R.id.list_view);
        // The search filters as the text changes; no match leaves the adapter empty and shows the
        // empty view.
        text.setText("nothing like this");
        assertEquals(0, results.getAdapter().getCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.empty_view).getVisibility());
        text.setText("mirror");
        // A search row joins a function name to its group, so "mirror" finds MIRROR_FOLD_ON_LOCK
        // in LOCKING.
        assertEquals(List.of("MIRROR_FOLD_ON_LOCK=LOCKING"), rows(results));
        results.performItemClick(null, 0, 0);
        CodingDataDescriptionGroupActivity found = next(search, CodingDataDescriptionGroupActivity.class);
        // A result opens that group's screen, titled with the group name.
        assertEquals("LOCKING", found.getTitle().toString());
    }

    @Test
    public void customValueLargerThanTheMaskIsRefused() throws Exception {
        // the session as the ECU screen sets it for a group
        Harness.unpack();
        EcuCollection catalog = new EcuCollection(new ArrayList<>(List.of(
                new CodingDescription(new File(FileUtils.getDataPath(), "000017BC-005-012-034.enc")))));
        CodingBlocks store = new CodingBlocks();
        // Block 3000 holds 01 80, matching what the demo car reads.
        store.addBlock(new CodingBlock(0x3000, new byte[] {0x01, (byte) 0x80}));
        CodingSession.getInstance().setCatalog(catalog);
        // The selection is set before the activity is built, because the group screen takes its
        // group from the session, not from an intent.
        CodingSession.getInstance().setSelection(catalog.findParameterById(0x3000));
        CodingSession.getInstance().setPrimaryStore(store);
        CodingDataDescriptionGroupActivity group = Robolectric.buildActivity(CodingDataDescriptionGroupActivity.class).setup().get();

        // DAYTIME_RUNNING_LIGHTS has mask 01
        CustomParamValueActivity editor = openCustomEditor(group, 0);
        // 02 has a bit outside mask 01, so the dialog's OK button is disabled.
        AlertDialog dialog = editByte(editor, "02");
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // Even after OK is pressed, the editor's first byte stays 1, which is what the next
        // assertion checks.
        clickOk(dialog);
        assertEquals(1, ((ListView) editor.findViewById(R.id.list_view)).getAdapter().getItem(0));
        // 01 fits the mask, so OK is enabled again for the same field.
        assertTrue(editByte(editor, "01").getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    }

    /** Opens the raw value editor for the group's function at that row. */
    private CustomParamValueActivity openCustomEditor(CodingDataDescriptionGroupActivity group, int position) {
        ((ListView) group.findViewById(R.id.list_view)).performItemClick(null, position, position);
        ListView chooser = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The custom entry is always the last row, whatever number of named values comes before
        // it.
        int custom = chooser.getCount() - 1;
        assertEquals("Custom value", chooser.getAdapter().getItem(custom));
        chooser.performItemClick(null, custom, custom);
        // Kept in the field so the caller can feed the editor's result back to this group.
        editorIntent = shadowOf(group).getNextStartedActivity();
        return Robolectric.buildActivity(CustomParamValueActivity.class, editorIntent).setup().get();
    }

    private static AlertDialog editByte(CustomParamValueActivity editor, String hex) {
        ListView bytes = editor.findViewById(R.id.list_view);
        // Builds row 0's view and clicks it, opening the edit dialog for the first byte.
        bytes.getAdapter().getView(0, null, bytes).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(hex);
        return dialog;
    }

    private static void clickOk(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the value and list updates posted by the click have run before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
