/*
 * Shows a title-less confirmation dialog for deleting files and reports the user's choice. A
 * caller builds it with newInstance, which stores the listener in a static field, then puts the
 * paths under "selFilePath" in the arguments before showing it. onCreateView reads those paths and
 * works out the dialog width, and onStart applies that width to the window. Either button passes
 * the choice and the same path list to the listener, then dismisses the dialog.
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

import com.zalterex.filemanager.R;

import java.util.ArrayList;
import java.util.List;

public class DeleteConfirmationDialog extends DialogFragment {


    public interface ConfirmListener {
        void onResult(boolean confirmed, List<String> selectedPaths);
    }
    /**
     * Static, so every instance shares it: the most recent newInstance call decides which listener
     * receives results.
     */
    static ConfirmListener listener;

    private List<String> selectedPaths=new ArrayList<>();

    /**
     * Computed in onCreateView and applied in onStart, which runs later, so the width is set on
     * the window after the dialog exists.
     */
    int dialogWidth;

    public static DeleteConfirmationDialog newInstance(ConfirmListener listener) {
        DeleteConfirmationDialog confirmationDialog;
        Bundle args = new Bundle();
        DeleteConfirmationDialog.listener = listener;
        confirmationDialog = new DeleteConfirmationDialog();
        // The bundle starts empty; callers replace it with one that holds the paths.
        confirmationDialog.setArguments(args);
        return confirmationDialog;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        super.onCreateView(inflater,container,savedInstanceState);
        View rootView=inflater.inflate(R.layout.dialog_delete_confirmation,container,
                false);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int orientation=getActivity().getResources().getConfiguration().orientation;
        // Landscape takes two thirds of the screen width, e.g. 1920 px gives 1920 - 640 = 1280;
        // portrait leaves 50 px spare, e.g. 1080 gives 1030.
        if (orientation== Configuration.ORIENTATION_LANDSCAPE) {
            dialogWidth = (metrics.widthPixels - (metrics.widthPixels /3));
        } else {
            dialogWidth = (metrics.widthPixels-50);
        }
        if(getArguments()!=null) {
            selectedPaths=getArguments().getStringArrayList("selFilePath");
        }

        setupButtons(rootView);
        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature has to be requested before the dialog gets its content, which is
        // why it is done as the dialog is created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
    }


    private void setupButtons(View rootView) {
        final Button okBtn=(Button) rootView.findViewById(R.id.ok);
        Button cancelBtn=(Button) rootView.findViewById(R.id.cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null)
                    listener.onResult(false,selectedPaths);
                getDialog().dismiss();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null)
                    listener.onResult(true,selectedPaths);
                getDialog().dismiss();
            }
        });

    }


}
