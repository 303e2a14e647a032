/*
 * Help screen with two actions, each reachable from both a text view and a button. One opens a
 * video page in whatever app handles the link; the other starts an email to the developer address
 * from the string resources. The options menu is cleared, so this screen shows no menu items.
 */
package com.zalterex.FileManager;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalterex.filemanager.R;

public class HelpFragment extends Fragment {

    /**
     * Fragments need a public no-argument constructor so the system can re-create them.
     */
    public HelpFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        View rootView=inflater.inflate(R.layout.fragment_help,container,
                false);
        TextView helpYouTubeUrl=(TextView) rootView.findViewById(R.id.helpYouTubeUrl);
        Button btnYouTubeHelpUrl=(Button)rootView.findViewById(R.id.btnHelpYouTubeUrl);
        Button btnHelpEmail=(Button)rootView.findViewById(R.id.btnHelpEmail);
        TextView helpEmail=(TextView) rootView.findViewById(R.id.helpEmail);

        // Needed so that onCreateOptionsMenu below runs and clears the menu.
        setHasOptionsMenu(true);

        helpYouTubeUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openYouTube();
            }
        });

        helpEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEmail();
            }
        });

        btnYouTubeHelpUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openYouTube();
            }
        });

        btnHelpEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEmail();
            }
        });

        return rootView;
    }

    void openYouTube(){
        try {
            // Any exception, such as ActivityNotFoundException when no app can open the link, is
            // only printed.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com" +
                    "/watch?v=AATtmy0TGbE&t=2s")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes the items that the activity or other fragments added to the menu.
        menu.clear();
    }


    void sendEmail(){
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the choice to apps that handle email messages.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL,
                new String[]{getString(R.string.developer_email_id)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.query_email_sub));
        // resolveActivity returns null when no app can take the intent; in that case nothing
        // happens, instead of startActivity throwing.
        if (emailIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(emailIntent);
        }
    }

}
