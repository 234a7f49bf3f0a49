/*
 * Reads the bytes of the current setting from the primary store into a list, lets the user change
 * each byte through a hex dialog, and returns them as a new CodingParam. Every lookup goes through
 * the CodingSession singleton and its current setting, whose bit range gives the byte span and the
 * mask. Input is checked against the largest value the masked field can hold. The apply item is
 * enabled only when the built values differ from the stored ones, and each accepted edit calls
 * invalidateOptionsMenu to run that check again.
 */
package de.belrafen.bimmercode.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import de.belrafen.bimmercode.R;
import de.belrafen.bimmercode.adapters.ParamValueEncoder;
import de.belrafen.bimmercode.adapters.ParamByteAdapter;
import de.belrafen.bimmercode.coding.CodingBlock;
import de.belrafen.bimmercode.models.CodingSession;
import de.belrafen.bimmercode.models.CodingParam;
import de.belrafen.bimmercode.models.ValueHolder;
import de.belrafen.bimmercode.models.BitRange;

import timber.log.Timber;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Edits the raw bytes of the current parameter. Each entry holds the masked field shifted down to
 * bit 0. The result goes back to the caller under the extra "de.belrafen.bimmercode.param".
 */
public class CustomParamValueActivity extends AppCompatActivity {

    private ListView listView;
    /**
     * One value per byte of the bit range, in order from its start; the list index is the byte
     * index used in buildParamConfig and in the edit dialog title.
     */
    private ArrayList<Integer> byteValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_custom_param_value);

        setTitle(R.string.custom_value);

        listView = findViewById(R.id.list_view);

        // A close icon replaces the back arrow, since leaving without apply drops the edits.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_close);
        getSupportActionBar().setHomeAsUpIndicator(drawable);

        loadByteValues();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.apply_menu, menu);

        MenuItem applyMenuItem = menu.findItem(R.id.apply_menu_item);
        applyMenuItem.setEnabled(true);

        CodingParam paramConfig = buildParamConfig();
        BitRange bitRange = CodingSession.getInstance().getCatalog().getSettingDetail(CodingSession.getInstance().getCurrent());

        // Overrides the enabled state set just above: apply stays off while the edited bytes equal
        // what the store already holds for this setting.
        applyMenuItem.setEnabled(!CodingSession.getInstance().getPrimaryStore().matchesCurrentValue(CodingSession.getInstance().getCurrent(), bitRange, paramConfig, paramConfig.getValues()));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.apply_menu_item:
                applyAndFinish();
                return true;
            case android.R.id.home:
                // Home acts like back and finishes without setting a result, so the caller gets
                // the default RESULT_CANCELED.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private CodingParam buildParamConfig() {
        ArrayList<ValueHolder> values = new ArrayList<>();
        for (int i = 0; i < byteValues.size(); i++) {
            // byteValue narrows to a signed byte, so values above 127 turn negative: 200 is stored
            // as -56.
            ValueHolder valueHolder = new ValueHolder(i, byteValues.get(i).byteValue());
            values.add(valueHolder);
        }

        CodingParam paramConfig = new CodingParam();
        // The values are raw bytes rather than a named option, so a fixed unknown-parameter name
        // is used.
        paramConfig.setParamName(getString(R.string.UNKNOWN_PARAMETER));
        paramConfig.setValues(values);

        return paramConfig;
    }

    private void applyAndFinish() {
        CodingParam paramConfig = buildParamConfig();
        ParamValueEncoder encodedParam = new ParamValueEncoder(paramConfig);

        Timber.e("Expert mode custom value: %s -> %s", CodingSession.getInstance().getCurrent().getName(), encodedParam.getValueString());

        Intent intent = new Intent();
        // The caller reads the edited bytes from this extra when the result is RESULT_OK.
        intent.putExtra("de.belrafen.bimmercode.param", paramConfig);
        setResult(RESULT_OK, intent);
        finish();
    }

    private boolean isValidHexValue(String hexValue) {
        // More than two characters would be more than one byte, so they are rejected before
        // parsing.
        if (hexValue.length() > 2) {
            return false;
        }

        // Accepts only hex digits; an empty string fails because the pattern needs at least one.
        Pattern pattern = Pattern.compile("\\p{XDigit}+");
        Matcher matcher = pattern.matcher(hexValue);
        if (!matcher.matches()) {
            return false;
        }

        int byteValue;
        try {
            BigInteger bigVal = new BigInteger(hexValue, 16);
            byteValue = bigVal.intValue();
        } catch (NumberFormatException exception) {
            return false;
        }

        if (byteValue > 255) {
            return false;
        }

        BitRange bitRange = CodingSession.getInstance().getCatalog().getSettingDetail(CodingSession.getInstance().getCurrent());
        // Largest value the field can hold after shifting to bit 0: mask 0x38 has 3 trailing
        // zeros, so 0x38 >> 3 = 7; mask 0xFF allows 255.
        int maxValue = (bitRange.getMask() & 0xFF) >> Integer.numberOfTrailingZeros(bitRange.getMask());

        return byteValue <= maxValue;
    }

    private void showEditValueDialog(final int index) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_custom_value, null);
        EditText editText = dialogView.findViewById(R.id.edit_text);
        // Pre-fills the current value as two uppercase hex digits, with the cursor at the end.
        editText.setText(String.format(Locale.US, "%02X", byteValues.get(index).intValue()));
        editText.setSelection(editText.getText().length());

        AlertDialog dialog = (new MaterialAlertDialogBuilder(this))
            .setView(dialogView)
            .setTitle(String.format(Locale.US, "Byte %d", index))
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    updateByteValue(index, editText.getText().toString());
                }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            })
            .create();

        // Opens the keyboard together with the dialog.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();

        // The positive button exists only after show(), so it is fetched here. The pre-filled
        // value is valid, so it starts enabled, and every text change checks it again.
        final Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                button.setEnabled(isValidHexValue(editText.getText().toString()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void loadByteValues() {
        byteValues = new ArrayList<Integer>();

        BitRange bitRange = CodingSession.getInstance().getCatalog().getSettingDetail(CodingSession.getInstance().getCurrent());
        CodingBlock codingBlock = CodingSession.getInstance().getPrimaryStore().findBlock(CodingSession.getInstance().getCurrent().getGroup().getAddress());
        // Both ends of the range are included: start 4 and end 6 give 3 bytes.
        int count = (bitRange.getEnd() - bitRange.getStart()) + 1;

        for (int i = 0; i < count; i++) {
            int rawValue = codingBlock.getByte(bitRange.getStart() + i);
            // Masks each raw byte and shifts the field down to bit 0; the & 255 keeps the result
            // non-negative. With raw 0x5C and mask 0x38, 0x5C & 0x38 = 0x18, and 0x18 >> 3 = 3.
            int value = ((byte)(rawValue & bitRange.getMask()) & 255) >> Integer.numberOfTrailingZeros(bitRange.getMask());
            byteValues.add(value);
        }

        ParamByteAdapter adapter = new ParamByteAdapter(this, this.byteValues, new ParamByteAdapter.ByteClickListener() {
            @Override
            public void onByteClicked(int position) {
                // The clicked position is the byte index passed on to the edit dialog.
                showEditValueDialog(position);
            }
        });

        listView.setAdapter(adapter);
    }

    private boolean updateByteValue(int index, String hexValue) {
        // Checked again here as well; an invalid value returns false and leaves the list
        // unchanged.
        if (!isValidHexValue(hexValue)) {
            return false;
        }

        int byteValue;
        try {
            BigInteger bigVal = new BigInteger(hexValue, 16);
            byteValue = bigVal.intValue();
        } catch (NumberFormatException exception) {
            return false;
        }

        // Stores the new byte, redraws the list and rebuilds the menu so the apply state is worked
        // out again.
        byteValues.set(index, byteValue);
        ((ParamByteAdapter) listView.getAdapter()).notifyDataSetChanged();
        invalidateOptionsMenu();
        return true;
    }
}
