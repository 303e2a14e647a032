/*
 * Holds one shared browsing mode string and list of selected paths, reached through INSTANCE;
 * reset sets the mode back to BROWSE and empties the selection.
 */
package com.zalterex.FileManager;

import java.util.ArrayList;

public class BrowseState {

	public static BrowseState INSTANCE = new BrowseState();
	public ArrayList<String> selectedPaths = new ArrayList<String>();
	private String mode = "BROWSE";

	private BrowseState() {
	}

	public void reset() {
		mode = "BROWSE";
		selectedPaths.clear();
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getMode() {
		return mode;
	}
}
