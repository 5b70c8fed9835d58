/*
 * Builds the whole dialog in its constructor: it drops the title bar, inflates the layout, shows
 * the stored seconds flag in the checkbox, writes each change straight back to the preferences,
 * and closes on the close button.
 */
package com.quanotra.clock.template.helper;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.quanotra.clock.template.R;

/**
 * Settings the wallpaper reads: whether it draws the seconds hand ("settings" / "seconds", on by
 * default).
 */
public class DialogSettings extends Dialog {

    public DialogSettings(Context context) {
        super(context);
        // This has to come before setContentView, because the platform refuses window features
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_settings);

        final SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        CheckBox chkSeconds = findViewById(R.id.chkSeconds);
        // The box reads true when the flag was never stored, so a first run shows the seconds hand
        // as on.
        chkSeconds.setChecked(settings.getBoolean("seconds", true));
        chkSeconds.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved at once with apply, which writes in the background, so
                // closing the dialog by any route needs no save step.
                settings.edit().putBoolean("seconds", isChecked).apply();
            }
        });

        findViewById(R.id.btnSettingsClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
