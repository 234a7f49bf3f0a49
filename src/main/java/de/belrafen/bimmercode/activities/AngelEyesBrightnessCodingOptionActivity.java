package de.belrafen.bimmercode.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import de.belrafen.bimmercode.R;
import de.belrafen.bimmercode.models.CodingFunction;
import de.belrafen.bimmercode.models.CodingOption;
import de.belrafen.bimmercode.models.CodingParam;
import de.belrafen.bimmercode.models.CodingSession;
import de.belrafen.bimmercode.models.EcuCollection;
import de.belrafen.bimmercode.models.ValueHolder;

import java.util.ArrayList;

/**
 * The brightness value of the session's current type 1 option: the function its variant names,
 * from 0 to the largest value the function's mask holds. Apply writes it into the primary store.
 */
public class AngelEyesBrightnessCodingOptionActivity extends AppCompatActivity {
    private EcuCollection catalog;
    private CodingFunction function;
    private SeekBar seekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_angel_eyes_brightness);

        CodingOption option = CodingSession.getInstance().getCurrentOption();
        catalog = CodingSession.getInstance().getCatalog();
        function = catalog.findSetting(option.getValues().get(0).getFunctions().get(0).getName());
        getSupportActionBar().setTitle(option.getDecodedName());

        int mask = catalog.getSettingDetail(function).getMask() & 0xFF;
        TextView valueText = findViewById(R.id.value_text_view);
        seekBar = findViewById(R.id.seek_bar);
        seekBar.setMax(mask >> Integer.numberOfTrailingZeros(mask));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                valueText.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        seekBar.setProgress(CodingSession.getInstance().getPrimaryStore()
                .extractRawValues(function, catalog.getSettingDetail(function)).get(0));
        valueText.setText(String.valueOf(seekBar.getProgress()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.apply_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.apply_menu_item) {
            return super.onOptionsItemSelected(item);
        }

        ArrayList<ValueHolder> values = new ArrayList<>();
        values.add(new ValueHolder(0, (byte) seekBar.getProgress()));
        CodingSession.getInstance().getPrimaryStore().writeBits(catalog, function, new CodingParam(values));
        finish();
        return true;
    }
}
