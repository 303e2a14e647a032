/*
 * Renames the "selFile" path to a typed name in the same folder and reports the outcome through a
 * static RenameListener. newInstance stores the listener and attaches an empty argument Bundle,
 * which the caller must fill with "selFile" before the dialog is shown. onCreateView builds the
 * form, picks the width by orientation and wires both buttons, and onStart applies that width. The
 * media index entries are moved only after a successful rename.
 */
package com.zalterex.FileManager;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalterex.filemanager.R;

import java.io.File;

/**
 * Asks for a new name for the file or folder given as the "selFile" argument and renames it
 * within its own folder, moving its media index entries along, then tells the listener whether
 * it was renamed.
 */
public class RenameDialog extends DialogFragment {

    public interface RenameListener {
        /**
         * isDone is true only when File.renameTo succeeded; Cancel always reports false.
         */
        void onRenameDone(boolean isDone);
    }

    /**
     * Static, like the other dialogs' listeners: the most recent newInstance caller gets the
     * result.
     */
    static RenameListener listener;
    /**
     * Chosen in onCreateView by orientation and applied to the window in onStart.
     */
    int dialogWidth;

    public static RenameDialog newInstance(RenameListener listener) {
        // Each call replaces the one listener shared by every RenameDialog, so only the latest
        // caller hears the result.
        RenameDialog.listener = listener;
        RenameDialog dialog = new RenameDialog();
        // The Bundle starts empty; onCreateView reads "selFile" from it, so the caller has to add
        // that key first.
        dialog.setArguments(new Bundle());
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Reuses the create-file-or-folder layout, and its title is switched to the rename text
        // below.
        View view = inflater.inflate(R.layout.dialog_create_file_folder, container, false);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape keeps two thirds of the width, e.g. 1920 − 640 = 1280 pixels; portrait
            // keeps all but 50, e.g. 1080 → 1030.
            dialogWidth = metrics.widthPixels - metrics.widthPixels / 3;
        } else {
            dialogWidth = metrics.widthPixels - 50;
        }
        final File file = new File(getArguments().getString("selFile"));
        final EditText nameInput = (EditText) view.findViewById(R.id.folderOrFileName);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.rename_title);
        // The field starts with the current name, extension included, so the user edits it in
        // place.
        nameInput.setText(file.getName());

        ((Button) view.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On both buttons the dialog closes before the listener is told the result.
                getDialog().dismiss();
                if (listener != null) {
                    listener.onRenameDone(false);
                }
            }
        });
        ((Button) view.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so "  a.txt " becomes "a.txt" and a name of only spaces counts as
                // empty.
                String name = nameInput.getText().toString().trim();
                if (name.isEmpty()) {
                    nameInput.setError(getString(R.string.rename_empty_msg));
                    // Returns with the dialog still open and the listener not told, so the name
                    // can be corrected.
                    return;
                }
                // The target stays in the source's parent folder; only the last part of the path
                // changes.
                File target = new File(file.getParentFile(), name);
                // renameTo returns false instead of throwing when the rename does not happen; that
                // value goes unchanged to the listener.
                boolean renamed = file.renameTo(target);
                if (renamed) {
                    // Media entries follow only a rename that happened, so the index is left alone
                    // after a failure.
                    FileUtils.moveMediaEntries(file, target, getActivity());
                }
                getDialog().dismiss();
                if (listener != null) {
                    listener.onRenameDone(renamed);
                }
            }
        });
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requested before DialogFragment gives the dialog its content, as a window feature must
        // be.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Null when the fragment is shown embedded, so the window is only sized when a dialog
        // exists.
        if (dialog != null) {
            dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
    }
}
