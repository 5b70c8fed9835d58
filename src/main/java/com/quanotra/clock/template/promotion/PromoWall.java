/*
 * Lists promoted apps from string-array resources and opens the tapped row's link with an
 * ACTION_VIEW intent, so the system chooses the app that shows it. The back image only finishes
 * the screen.
 */
package com.quanotra.clock.template.promotion;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.clock.template.R;

/**
 * More apps: lists promo_names, and a tap opens the link at the same index of promo_links.
 */
public class PromoWall extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_wall);

        TextView txtPromo = findViewById(R.id.txtPromo);
        // The header font is loaded from the assets path named by interface_font, and
        // createFromAsset throws if that asset is missing.
        txtPromo.setTypeface(Typeface.createFromAsset(getAssets(), getString(R.string.interface_font)));

        // Read once and kept by the listener. It needs at least as many entries as promo_names,
        // because the row position indexes it directly.
        final String[] links = getResources().getStringArray(R.array.promo_links);
        ListView listPromo = findViewById(R.id.listPromo);
        listPromo.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.promo_names)));
        listPromo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // If no installed app handles the link, startActivity throws
                // ActivityNotFoundException.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(links[position])));
            }
        });

        findViewById(R.id.imgBackPromo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
