/*
 * Fills a title-less properties dialog for the path in the "selFile" argument. onCreateView reads
 * the file, works out its size and type, fills five text views and computes the window width.
 * onStart then applies that width with a white background. onCreateView has to run before onStart,
 * because dialogWidth is only set there. The OK button only dismisses the dialog.
 */
package com.zalterex.FileManager;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.zalterex.filemanager.R;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 * Shows the name, folder, size, last-modified date and type of the file or folder given as the
 * "selFile" argument. A folder's size is the total of the files under it.
 */
public class FilePropertiesDialog extends DialogFragment {

    /**
     * Screen width in pixels minus 50, set in onCreateView and read in onStart; on a
     * 1080-pixel-wide screen it is 1030.
     */
    int dialogWidth;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_file_properties, container, false);
        DisplayMetrics metrics = new DisplayMetrics();
        // Measures the default display through the host activity, so the fragment must be attached
        // when its view is built.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        dialogWidth = metrics.widthPixels - 50;

        File file = new File(getArguments().getString("selFile"));
        // Folders are totalled by MediaFolderFragment.getFolderSize; a plain file uses its own
        // length in bytes.
        long size = file.isDirectory() ? MediaFolderFragment.getFolderSize(file) : file.length();
        String type = "Folder";
        if (!file.isDirectory()) {
            // Takes the text after the last dot; with no dot, lastIndexOf gives -1, the start
            // index becomes 0 and the whole name is used, so "README" looks up "readme".
            String ext = file.getName().substring(file.getName().lastIndexOf(".") + 1);
            // Lowered so that "PHOTO.JPG" and "photo.jpg" look up the same extension.
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
            if (type == null) {
                // An extension with no known type shows the wildcard type instead of an empty
                // field.
                type = "*/*";
            }
        }
        ((TextView) view.findViewById(R.id.propName)).setText(file.getName());
        ((TextView) view.findViewById(R.id.propFolder)).setText(file.getParent());
        ((TextView) view.findViewById(R.id.propSize)).setText(Formatter.formatFileSize(getActivity(), size));
        ((TextView) view.findViewById(R.id.propModified)).setText(
                new SimpleDateFormat("dd MMM yyyy HH:mm").format(file.lastModified()));
        ((TextView) view.findViewById(R.id.propType)).setText(type);
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature has to be requested before the dialog gets its content, which
        // DialogFragment adds after this method returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is shown embedded rather than as a dialog, so the
        // window is only sized when one exists.
        if (dialog != null) {
            // onStart runs after onCreateView, so dialogWidth is already set here; the height
            // still wraps the content.
            dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
    }
}
