/*
 * Shows the About screen: the app's version name after a label, a privacy policy link that starts
 * PrivacyPolicyFragment through an explicit Intent, and an empty options menu.
 */
package com.zalterex.FileManager;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalterex.filemanager.R;

public class AboutFragment extends android.support.v4.app.Fragment {

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflator, container, savedInstanceState);
        View aboutView = inflator.inflate(R.layout.fragment_about_us,
                container, false);
        TextView versionView = (TextView) aboutView.findViewById(R.id.appVer);
        TextView privacyPolicy = (TextView) aboutView.findViewById(R.id.privacyPolicy);
        // Needed so onCreateOptionsMenu is called for this fragment, where the menu is then
        // emptied.
        setHasOptionsMenu(true);
        // Stays empty if the version lookup fails, so the text then shows only the label and a
        // space.
        String app_ver = "";
        try {
            app_ver = getActivity().getPackageManager().getPackageInfo(
                    getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        } catch(Exception e){
            e.printStackTrace();
        }

        versionView.setText(getString(R.string.about_app_ver) + " "
                + app_ver);

        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),PrivacyPolicyFragment.class);
                startActivity(intent);
            }
        });

        return aboutView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflator) {
        super.onCreateOptionsMenu(menu, inflator);
        // Removes items added by the activity or other fragments, so this screen shows no options.
        menu.clear();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
