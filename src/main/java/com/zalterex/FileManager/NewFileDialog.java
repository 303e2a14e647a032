/*
 * Shows a dialog asking for the name of a new file or folder and reports the result to a
 * NameDialogListener. newInstance stores the listener in a static field shared by all instances,
 * so the latest call wins. The isFolder flag is read from the arguments, where a missing key reads
 * as false and gives the file title. The width is worked out in onCreateView and applied to the
 * window in onStart, which runs after it.
 */
package com.zalterex.FileManager;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalterex.filemanager.R;

public class NewFileDialog extends android.support.v4.app.DialogFragment{
	
	EditText nameInput;
	/**
	 * Static, so it is not tied to one dialog and is replaced by each newInstance call.
	 */
	static NameDialogListener listener;
	int dialogWidth;
	private boolean isFolder = false;
	
	/**
     * Create a new instance of the name dialog Fragment
     */
    public static NewFileDialog newInstance( NameDialogListener listener) {
    	NewFileDialog.listener = listener;
        Bundle args = new Bundle();
        NewFileDialog f = new NewFileDialog();
        // The bundle starts empty; a caller wanting the folder title must add "isFolder" to
        // getArguments() before the dialog is shown.
        f.setArguments(args);
        return f;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    super.onCreateView(inflater, container, savedInstanceState);
	    View view = inflater.inflate(R.layout.dialog_create_file_folder, container, false);
	    DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int orientation = getActivity().getResources().getConfiguration().orientation;
		// Landscape uses two thirds of the screen width, e.g. 1920 gives 1280 pixels; portrait
		// leaves 50 pixels off, e.g. 1080 gives 1030.
		if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			dialogWidth = metrics.widthPixels - metrics.widthPixels/3;
		}else{
			dialogWidth = metrics.widthPixels - 50;
		}
		isFolder = getArguments().getBoolean("isFolder");
	    setupViews(view);
	    return view;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    Dialog dialog = super.onCreateDialog(savedInstanceState);
	    // The title bar is turned off here, before any content is set, as requestFeature requires;
	    // the layout supplies its own title text.
	    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			// Set here because the dialog window exists by onStart, and dialogWidth was already
			// computed in onCreateView.
			dialog.getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);

			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		}
	}

	private void setupViews(View view){
		TextView title = (TextView) view.findViewById(R.id.title);
		nameInput = (EditText) view.findViewById(R.id.folderOrFileName);
		Button ok = (Button) view.findViewById(R.id.ok);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		String titl = "";
		if(isFolder){
			titl = getResources().getString(R.string.new_folder_name);
		}else{
			titl = getResources().getString(R.string.new_file_name);
		}
		title.setText(titl);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					// Cancel reports ok=false with an empty name, then closes the dialog.
					listener.onNameEntered(false,isFolder, "");
				}
				NewFileDialog.this.getDialog().dismiss();
				
			}
		});
		
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Editable inputValue = nameInput.getText();
				// The empty check uses the trimmed text, as the listener gets it, so input of
				// only spaces is refused too.
				if(inputValue.toString().trim().isEmpty()){
					nameInput.setError(getString(R.string.rename_empty_msg));
				}else{
					// The dialog is closed before the listener runs, and the listener gets the
					// trimmed name.
					NewFileDialog.this.getDialog().dismiss();
					if(listener!=null){
						listener.onNameEntered(true, isFolder, inputValue.toString().trim());
					}
				}
				
			}
		});
	}
	
	public interface NameDialogListener {
		public void onNameEntered(boolean ok, boolean isFolder,String input);
	}
	

}
