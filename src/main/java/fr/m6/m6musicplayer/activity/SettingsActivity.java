/*
 * Shows the settings screen by inflating its layout; FragmentActivity is the support-library host
 * for the fragments in that layout.
 */
package fr.m6.m6musicplayer.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import fr.m6.m6musicplayer.R;

/**
 * Hosts the settings menu (SettingsFragment, declared in the layout) beside the
 * settings_details_fragment pane that the menu fills.
 */
public class SettingsActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
    }
}
