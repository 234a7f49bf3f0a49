package de.belrafen.bimmercode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.belrafen.bimmercode.activities.CodingDataDescriptionGroupActivity;
import de.belrafen.bimmercode.activities.CustomParamValueActivity;
import de.belrafen.bimmercode.activities.SearchActivity;
import de.belrafen.bimmercode.asynctasks.ZipExtractTask;
import de.belrafen.bimmercode.coding.CodingBlock;
import de.belrafen.bimmercode.coding.CodingBlocks;
import de.belrafen.bimmercode.keys.FileUtils;
import de.belrafen.bimmercode.models.CodingDescription;
import de.belrafen.bimmercode.models.CodingSession;
import de.belrafen.bimmercode.models.EcuCollection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Expert mode on the demo car's FEM (CAFD 000017BC-005-012-034, block 3000 = 01 80), with the
 * session set up as the ECU screen sets it: catalog, selected group, primary store.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpertModeTest {
    private CodingBlocks store;
    private Intent editorIntent;

    @Before
    public void openDemoFem() throws Exception {
        new ZipExtractTask(new ZipExtractTask.ZipExtractListener() {
            public void onFailure() {
            }

            public void onSuccess() {
            }
        }).execute().get();
        EcuCollection catalog = new EcuCollection(new ArrayList<>(List.of(
                new CodingDescription(new File(FileUtils.getDirectory(), "000017BC-005-012-034.enc")))));
        store = new CodingBlocks();
        store.addBlock(new CodingBlock(0x3000, new byte[] {0x01, (byte) 0x80}));
        CodingSession.getInstance().setCatalog(catalog);
        CodingSession.getInstance().setSelection(catalog.findParameterById(0x3000));
        CodingSession.getInstance().setPrimaryStore(store);
    }

    private static String row(ListView list, int position) {
        View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view.findViewById(android.R.id.text1)).getText() + "="
                + ((TextView) view.findViewById(android.R.id.text2)).getText();
    }

    /** Opens the custom value editor for the group's function at that row. */
    private CustomParamValueActivity openCustomEditor(CodingDataDescriptionGroupActivity group, int position) {
        ListView list = group.findViewById(R.id.list_view);
        list.performItemClick(null, position, position);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        int custom = chooser.getListView().getCount() - 1;
        assertEquals("Custom value", chooser.getListView().getAdapter().getItem(custom));
        chooser.getListView().performItemClick(null, custom, custom);
        editorIntent = shadowOf(group).getNextStartedActivity();
        return Robolectric.buildActivity(CustomParamValueActivity.class, editorIntent).setup().get();
    }

    private static AlertDialog editByte(CustomParamValueActivity editor, String hex) {
        ListView bytes = editor.findViewById(R.id.list_view);
        bytes.getAdapter().getView(0, null, bytes).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(hex);
        return dialog;
    }

    private static void clickOk(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void customValueLandsInThePrimaryStore() {
        CodingDataDescriptionGroupActivity group = Robolectric.buildActivity(CodingDataDescriptionGroupActivity.class).setup().get();
        ListView list = group.findViewById(R.id.list_view);
        assertEquals("LIGHTING", group.getTitle().toString());
        assertEquals("DAYTIME_RUNNING_LIGHTS=active", row(list, 0));
        assertEquals("ANGEL_EYES_BRIGHTNESS=80", row(list, 1));

        CustomParamValueActivity editor = openCustomEditor(group, 1);
        clickOk(editByte(editor, "a5"));
        shadowOf(editor).clickMenuItem(R.id.apply_menu_item);
        ShadowActivity shadowEditor = shadowOf(editor);
        assertEquals(Activity.RESULT_OK, shadowEditor.getResultCode());

        shadowOf(group).receiveResult(editorIntent, Activity.RESULT_OK, shadowEditor.getResultIntent());
        assertEquals(0xA5, store.findBlock(0x3000).getByte(1));
        assertEquals(0x01, store.findBlock(0x3000).getByte(0));
        assertEquals("ANGEL_EYES_BRIGHTNESS=A5", row(list, 1));

        // a named value is written the same way
        list.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals(0x00, store.findBlock(0x3000).getByte(0));
        assertEquals("DAYTIME_RUNNING_LIGHTS=not_active", row(list, 0));
    }

    @Test
    public void customValueLargerThanTheMaskIsRefused() {
        CodingDataDescriptionGroupActivity group = Robolectric.buildActivity(CodingDataDescriptionGroupActivity.class).setup().get();
        // DAYTIME_RUNNING_LIGHTS has mask 01
        CustomParamValueActivity editor = openCustomEditor(group, 0);
        AlertDialog dialog = editByte(editor, "02");
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        clickOk(dialog);
        ListView bytes = editor.findViewById(R.id.list_view);
        assertEquals(1, bytes.getAdapter().getItem(0));

        assertTrue(editByte(editor, "01").getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    }

    @Test
    public void searchFindsFunctionsByNameAndOpensTheirGroup() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText text = search.findViewById(R.id.search_text);
        ListView list = search.findViewById(R.id.list_view);

        text.setText("nothing like this");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.empty_view).getVisibility());

        text.setText("mirror");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("MIRROR_FOLD_ON_LOCK=LOCKING", row(list, 0));
        list.performItemClick(null, 0, 0);
        assertEquals(CodingDataDescriptionGroupActivity.class.getName(),
                shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0x3010, CodingSession.getInstance().getSelection().getAddress());
    }
}
