/*
 * Shows the impressum screen. It hides the stars view and the navigation buttons of the shared
 * layout, builds a version line, and inserts that line into the impressum_text format resource.
 * The result is rendered as HTML with tappable links.
 */
package com.meldalio.android.junior;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meldalio.android.junior.util.BackendSelectionHelper;
import com.meldalio.android.junior.views.StarsView;

import java.util.Locale;

public class ImpressumActivity extends BaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.activity_impressum);

        super.onCreate(savedInstanceState);

        // invisible stars
        StarsView stars = (StarsView) findViewById(R.id.stars_view);
        // The layout's stars and next/finish buttons have no use on this screen, so they are
        // hidden while still keeping their space.
        stars.setVisibility(View.INVISIBLE);

        // invisible navigation buttons
        ImageButton ib = (ImageButton) findViewById(R.id.ib_next);
        ib.setVisibility(View.INVISIBLE);

        ImageButton ib1 = (ImageButton) findViewById(R.id.ib_finish);
        ib1.setVisibility(View.INVISIBLE);

        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Ignore
        }

        TextView tv = (TextView) findViewById(R.id.text_impressum);
        // Assembles "<app name> <versionName> (<versionCode>), <LANG> @<backend>"; for example,
        // versionName "1.0", versionCode 5 and a German locale give "… 1.0 (5), DE @…".
        String version = getString(R.string.app_name) + " " + pInfo.versionName + " ("
                + pInfo.versionCode + "), " + Locale.getDefault().getLanguage().toUpperCase() +
                " @" + BackendSelectionHelper.getSelectedBackendName(this);
        String impString = String.format(getString(R.string.impressum_text), version);

        Spanned impressumText = Html.fromHtml(impString);
        // LinkMovementMethod makes the links produced by Html.fromHtml respond to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(impressumText);
    }

}
