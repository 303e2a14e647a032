package com.zalterex.FileManager;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zalterex.filemanager.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Copies each listed path into destDir off the UI thread, deleting the source when move is set,
 * then runs onComplete.
 * A file that could not be copied is reported with a toast.
 */
public class FileCopyTask extends AsyncTask<Void, Void, Void> {
	ArrayList<String> files;
	String destDir;
	Activity activity;
	boolean move;
	Runnable onComplete;
	Context context;
	boolean failed;

	public FileCopyTask(Activity activity, String destDir, ArrayList<String> files, boolean move, TaskCallback callBack, Runnable onComplete,Context context) {
		this.destDir = destDir;
		this.activity = activity;
		this.files = files;
		this.onComplete = onComplete;
		this.move = move;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... voids) {
		return copyFiles(voids);
	}

	protected Void copyFiles(Void... voids) {
		for (int i = 0; i < files.size(); i++) {
			try {
				File src = new File(files.get(i));
				File dest = new File(destDir, src.getName());
				// Copy number for the base name; it starts at 1 and rises until a free name is
				// found.
				int y = 1;
				// Find a free name by numbering the copy before its extension
				if (dest.exists()) {
					while (true) {
						String fName = src.getName();
						int pos = fName.lastIndexOf(".");
						String ext = "";
						if (pos > 0) {
							ext = fName.substring(pos + 1);
							fName = fName.substring(0, pos);
						}
						// For example, "photo.jpg" becomes "photo1.jpg", then "photo2.jpg".
						// ".bashrc" has its dot at 0, so it counts as having no extension and
						// becomes ".bashrc1".
						dest = new File(destDir, fName + y + (ext.isEmpty() ? "" : "." + ext));
						y++;
						if (!dest.exists()) {
							break;
						}
					}
				}
				FileUtils.copyRecursively(src, dest,context);
				// The source is deleted only after the copy returns normally. An IOException skips
				// the delete and moves on to the next file.
				if (move) {
					FileUtils.deleteRecursively(src,context);
				}
			} catch (IOException e) {
				e.printStackTrace();
				failed = true;
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		notifyComplete(result);
	}

	protected void notifyComplete(Void result) {
		super.onPostExecute(result);
		// Runs on the UI thread once every file has been tried.
		this.onComplete.run();
		if (failed) {
			Toast.makeText(activity, R.string.copy_failed_msg, Toast.LENGTH_LONG).show();
		}
	}
}
