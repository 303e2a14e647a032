package com.zalterex.FileManager;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.zalterex.filemanager.R;

/**
 * The settings screen. Its preferences are stored in the default SharedPreferences, where
 * FileListFragment reads them.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
