package com.zalterex.FileManager;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.zalterex.filemanager.R;

import java.io.File;

/**
 * The launcher activity: a drawer (Home, Settings, Help, About) beside the content frame that
 * holds the current screen. The action bar's left button opens the drawer on the home screen and
 * goes back on the screens opened from it.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final int STORAGE_PERMISSION_REQUEST = 1;
    /** The running activity, which the static navigation calls of the fragments act on. */
    private static MainActivity instance;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerToggle.syncState();
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
        if (savedInstanceState == null) {
            showFragment(new CategoryFragment(), false);
        }
        if (!hasStoragePermission(this)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    STORAGE_PERMISSION_REQUEST);
        }
    }

    /**
     * Replaces the content with the fragment. A screen put on the back stack shows the up arrow.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack) {
        if (addToBackStack) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment)
                    .addToBackStack(null).commit();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        }
        setDrawerEnabled(!addToBackStack);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // With the drawer icon off, the left button is the up arrow.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawerLayout.closeDrawers();
        switch (item.getItemId()) {
            case R.id.nav_home:
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            case R.id.nav_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.nav_help:
                showFragment(new HelpFragment(), true);
                break;
            case R.id.nav_about:
                showFragment(new AboutFragment(), true);
                break;
        }
        return true;
    }

    /**
     * Once storage access is granted, the home screen fills in the counts it could not read.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (requestCode == STORAGE_PERMISSION_REQUEST && hasStoragePermission(this)
                && current instanceof CategoryFragment) {
            ((CategoryFragment) current).updateCounts();
        }
    }

    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static File getInternalStorageDir() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * The storage root that folder lists are browsed under.
     */
    public static File getCurrentDir() {
        return getInternalStorageDir();
    }

    /**
     * true shows the drawer icon, false the up arrow.
     */
    public static void setDrawerEnabled(boolean enabled) {
        instance.drawerToggle.setDrawerIndicatorEnabled(enabled);
    }

    public static void setFolderViewActive(boolean active) {
        setDrawerEnabled(!active);
    }

    public static void setSubPageShown(boolean shown) {
        setDrawerEnabled(!shown);
    }

    /**
     * Runs before a folder or file opens from a list: closes the drawer and shows the up arrow.
     */
    public static void prepareFolderOpen() {
        instance.drawerLayout.closeDrawers();
        setDrawerEnabled(false);
    }

    public static void resetNavigation() {
        prepareFolderOpen();
    }
}
