package com.zalterex.FileManager;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zalterex.filemanager.R;

/**
 * Shows the privacy policy text. AboutFragment starts it as an activity, despite its name.
 */
public class PrivacyPolicyFragment extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
    }
}
