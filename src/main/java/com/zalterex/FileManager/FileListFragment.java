/*
 * A retained support fragment that shows one list of files twice, as a grid and as a list, and
 * fills it from one of two kinds of source. The first is a folder's children. The second is a
 * category: a MediaStore image or video bucket, all audio, documents or archives chosen by MIME
 * type, the 200 newest entries by modification time, or launcher apps split by the system flag.
 * Every loader writes the shared files field, which both adapters draw; each adapter also keeps an
 * allFiles copy that search filters back into files. Long-press starts an edit mode that collects
 * positions, copy and cut store absolute paths in the BrowseState singleton, and paste hands them
 * with homeDir to a FileCopyTask, then reloads from the same source. Deletes go through a
 * confirmation dialog and a DeleteFilesTask, while taskRunning and progressDialog carry a running
 * task across activity recreation.
 */
package com.zalterex.FileManager;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zalterex.filemanager.R;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The fragment is its own listener for search, the new-file, delete, rename and sort dialogs, and
 * copy or delete tasks. Each dialog and task is therefore given this instance and calls back into
 * the methods below.
 */
public class FileListFragment extends android.support.v4.app.Fragment implements
        SearchView.OnQueryTextListener, NewFileDialog.NameDialogListener,
        DeleteConfirmationDialog.ConfirmListener,
        MediaSortListener,
        RenameDialog.RenameListener, TaskCallback {
    /**
     * Captured in onCreateOptionsMenu. enterEditMode, exitEditMode, showPasteMenu, clearClipboard
     * and onFileClicked all call findItem on it, so they need the options menu to have been
     * created first.
     */
    private Menu menu;
    /**
     * Overlay holding the create-file and create-folder entries. The FAB shows it; the back key
     * and onNameEntered hide it again.
     */
    LinearLayout fabLayout;
    RelativeLayout mainLayout;
    /**
     * App-named private preferences, set in setupViews. They hold "SortType", "Order" and
     * "ViewType". The show-hidden flag is read from the default preferences instead, in
     * onCreateView and onResume.
     */
    SharedPreferences prefs;
    ListView listView;
    GridView gridView;
    private FileGridAdapter gridAdapter;
    FileListAdapter listAdapter;
    /**
     * Read once in setupViews with the grid string as default, then compared ignoring case with
     * the gridview and listview strings to pick the visible view and menu toggle.
     */
    String viewType;
    /**
     * True while the FAB overlay covers the list. The back-key handler checks it only when
     * editMode is false.
     */
    private boolean fabOverlayShown = false;
    //media specific
    long bucketId;
    /**
     * Null while browsing a folder. Otherwise it holds one of the category names, compared
     * ignoring case, and picks the loader used for every reload.
     */
    String category;
    String bucketName;
    /**
     * Selects the loadMediaFiles branch: 1 for images, 2 for video, 3 for audio. It stays 0
     * outside media categories.
     */
    int mediaType;
    /**
     * Indexes into files, not into allFiles, so after a search filter the positions refer to the
     * filtered rows. onCreateView replaces this list with the saved one after recreation.
     */
    private ArrayList<Integer> selectedPositions;
    private boolean editMode;
    /**
     * showHidden mirrors the default-preferences switch, and onResume reloads when it changes.
     * selectionHasFolder is recomputed on each tap in edit mode.
     */
    boolean showHidden = false, selectionHasFolder = false;
    /**
     * Built from the "homeDir" argument. New files and folders are created in it, paste targets
     * it, and updateTitle compares it with the activity's current directory.
     */
    private File homeDir = null;
    String logTag = "MainFragment";
    private android.support.v7.app.ActionBar actionBar;
    /**
     * The list both adapters draw and that every position refers to. Loaders either clear it or
     * assign a new list. The adapters read this field on each call, so a replaced list is picked
     * up on the next redraw; their filterFiles methods clear and refill it in place.
     */
    private List<File> files;
    /**
     * Set by onTaskStarted and cleared by onTaskFinished. It is saved as "isTaskRunning" and
     * checked in onActivityCreated.
     */
    boolean taskRunning = false;
    /**
     * Shown when a paste or delete starts. onTaskFinished and onDetach dismiss it.
     */
    ProgressDialog progressDialog;
    /**
     * Set to this fragment in onAttach. The paste and delete code reports start and finish through
     * it, so taskRunning and the dialog stay in step.
     */
    TaskCallback taskListener;

    /**
     * Queries one MediaStore table by mediaType and adds each row's DATA path to files, which is
     * cleared in place first. For example, mediaType 2 with bucketId 42 reads video rows whose
     * bucket id is 42, newest taken first. sortFiles then reorders the rows by the stored
     * preference; Collections.sort is stable, so rows that compare equal keep their query order.
     */
    private void loadMediaFiles(long bucketId, int mediaType) {
        try {

            String[] projection;
            Cursor cursor;
            files.clear();

            if (mediaType == 1) {
                String selection = MediaStore.Images.Media.BUCKET_ID
                        + " = \"" + bucketId + "\"";
                projection = new String[]{
                        MediaStore.Images.Media.DATA, (MediaStore.Images.Media._ID)};
                cursor = getActivity().getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                        selection,
                        null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
                // An empty result makes moveToFirst false and leaves files empty. A null cursor or
                // a failed row read throws into the catch below, and files keeps the rows added so
                // far.
                if (cursor.moveToFirst()) {
                    do {
                        int columnIndexData = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        files.add(new File(cursor.getString(columnIndexData)));
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();


            } else if (mediaType == 2) {
                String selection = MediaStore.Video.Media.BUCKET_ID
                        + " = \"" + bucketId + "\"";
                projection = new String[]{
                        MediaStore.Video.Media.DATA, (MediaStore.Video.Media._ID)};
                cursor = getActivity().getContentResolver().query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                        selection,
                        null, MediaStore.Video.Media.DATE_TAKEN + " DESC");
                if (cursor.moveToFirst()) {
                    do {
                        int columnIndexData = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                        files.add(new File(cursor.getString(columnIndexData)));
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();

            } else if (mediaType == 3) {
                // Audio has no selection, so bucketId plays no part here. Every external audio row
                // is read, newest added first.
                projection = new String[]{
                        MediaStore.Audio.Media.DATA, (MediaStore.Audio.Media._ID)};
                cursor = getActivity().getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                        null,
                        null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
                if (cursor.moveToFirst()) {
                    do {
                        int columnIndexData = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                        files.add(new File(cursor.getString(columnIndexData)));
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs even after an exception, so the adapters always receive the sorted and
        // hidden-filtered list. With nothing stored, the sort defaults to last-modified
        // descending.
        sortFiles(prefs.getString("SortType", getString(R.string.sort_lastModify)),
                prefs.getString("Order", getString(R.string.sort_descending)));
    }

    private boolean isSystemApp(ResolveInfo ri) {
        // True when the FLAG_SYSTEM bit is set on the application that owns the resolved launcher
        // activity.
        return (ri.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Reads every external MediaStore file whose MIME type is the one MimeTypeMap gives for zip or
     * rar, newest modified first. Unlike the media and app loaders, this one does not call
     * sortFiles, so the query order stands and no hidden-file filter applies.
     */
    private void loadCompressedFiles() {
        ContentResolver cr = getActivity().getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");

        String[] projection = new String[]{
                MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA
        };

        String zipMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("zip");
        String rarMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("rar");

        // A new list is assigned rather than cleared. The adapters read the field, so they draw
        // the new list.
        files = new ArrayList<File>();

        String selection = MediaStore.Files.FileColumns.MIME_TYPE + " IN"
                + "(?, ?) ";
        String order = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";
        Cursor cursor = cr.query(
                uri, projection, selection, new String[]{zipMime, rarMime}, order);

        if (cursor.moveToFirst()) {

            do {
                // Column 1 is DATA, following the projection order _ID, DATA.
                String data = cursor.getString(1);
                files.add(new File(data));
                // The cursor is advanced by hand, and the loop stops once isAfterLast is true
                // after the last row.
                cursor.moveToNext();
            } while (!cursor.isAfterLast());

            // Only when rows were found are both adapters' allFiles replaced and both views
            // notified. Search then filters within this result.
            gridAdapter.allFiles.clear();
            gridAdapter.allFiles.addAll(files);
            listAdapter.allFiles.clear();
            listAdapter.allFiles.addAll(files);
            gridAdapter.notifyDataSetChanged();
            listAdapter.notifyDataSetChanged();
        }
        cursor.close();
    }

    /**
     * Same flow as loadCompressedFiles, with seven extensions mapped to MIME types. The order of
     * the seven arguments only has to match the seven placeholders in count.
     */
    private void loadDocumentFiles() {
        ContentResolver cr = getActivity().getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");

        String[] projection = new String[]{
                MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA
        };

        String pdfMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf");
        String txtMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("txt");
        String docMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("doc");
        String xlsMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("xls");
        String pptMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("ppt");
        String xlsxMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("xlsx");
        String docxMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("docx");


        files = new ArrayList<File>();

        // Seven "?" placeholders, one per MIME argument. Adding an extension means adding both a
        // placeholder and an argument.
        String selection = MediaStore.Files.FileColumns.MIME_TYPE + " IN"
                + "(?,?,?,?,?,?,?) ";
        String order = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";
        Cursor cursor = cr.query(
                uri, projection, selection, new String[]{
                        pdfMime, txtMime, docMime, xlsMime, pptMime, xlsxMime, docxMime
                }, order);
        if (cursor.moveToFirst()) {

            do {
                String data = cursor.getString(1);
                files.add(new File(data));
                cursor.moveToNext();
            } while (!cursor.isAfterLast());

            gridAdapter.allFiles.clear();
            gridAdapter.allFiles.addAll(files);
            listAdapter.allFiles.clear();
            listAdapter.allFiles.addAll(files);
            gridAdapter.notifyDataSetChanged();
            listAdapter.notifyDataSetChanged();
        }
        cursor.close();
    }

    private void loadRecentFiles() {
        ContentResolver cr = getActivity().getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projection = {MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.DATA};
        // The row limit is appended to the sort-order text, so the provider's query returns at
        // most the 200 most recently modified entries.
        Cursor cursor = cr.query(uri, projection, null, null,
                MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC " +
                        "Limit 200");
        cursor.getCount();
        files = new ArrayList<File>();
        if (cursor.moveToFirst()) {
            do {
                // Index 2 is DATA because of the projection order. Rows fill a new files list, and
                // the adapters get them as search's unfiltered list.
                files.add(new File(cursor.getString(2)));
                cursor.moveToNext();
            } while (!cursor.isAfterLast());

            gridAdapter.allFiles.clear();
            gridAdapter.allFiles.addAll(files);
            listAdapter.allFiles.clear();
            listAdapter.allFiles.addAll(files);
            gridAdapter.notifyDataSetChanged();
            listAdapter.notifyDataSetChanged();
        }
        cursor.close();
    }

    /**
     * Shows delete, copy and cut, and shows share except in the app categories. It hides paste,
     * cancel and the main group. It does not add a position or set the title, so callers do that
     * first.
     */
    private void enterEditMode() {
        editMode = true;
        menu.findItem(R.id.cancel).setVisible(false);
        menu.findItem(R.id.delete).setVisible(true);
        menu.findItem(R.id.copy).setVisible(true);
        if (category != null) {
            if (category.equalsIgnoreCase("System Apps") || category.equalsIgnoreCase("User Apps")) {
                menu.findItem(R.id.share).setVisible(false);
            } else {
                menu.findItem(R.id.share).setVisible(true);
            }
        } else {
            menu.findItem(R.id.share).setVisible(true);
        }
        menu.findItem(R.id.cut).setVisible(true);
        menu.findItem(R.id.paste).setVisible(false);
        menu.setGroupVisible(R.id.grpMain, false);
    }

    /**
     * Clears the selection and restores the title. It then redraws both adapters, so every row's
     * alpha returns to 1.0, and swaps the action items back for the main group.
     */
    private void exitEditMode() {
        editMode = false;
        selectedPositions.clear();
        updateTitle();
        gridAdapter.notifyDataSetChanged();
        listAdapter.notifyDataSetChanged();
        menu.findItem(R.id.cancel).setVisible(false);
        menu.findItem(R.id.delete).setVisible(false);
        menu.findItem(R.id.copy).setVisible(false);
        menu.findItem(R.id.share).setVisible(false);
        menu.findItem(R.id.cut).setVisible(false);
        menu.findItem(R.id.paste).setVisible(false);
        menu.setGroupVisible(R.id.grpMain, true);
    }

    /**
     * Leaves edit mode and offers paste and cancel. The paths stay in BrowseState until a paste
     * finishes or cancel calls clearClipboard.
     */
    private void showPasteMenu() {
        editMode = false;
        menu.findItem(R.id.delete).setVisible(false);
        menu.findItem(R.id.copy).setVisible(false);
        menu.findItem(R.id.share).setVisible(false);
        menu.findItem(R.id.cut).setVisible(false);
        menu.findItem(R.id.cancel).setVisible(true);
        menu.findItem(R.id.paste).setVisible(true);
        menu.setGroupVisible(R.id.grpMain, false);
        selectedPositions.clear();
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * Hides every action item, shows the main group and resets BrowseState. Any pending copy or
     * cut is therefore dropped in every fragment, since the state is one shared instance.
     */
    private void clearClipboard() {
        menu.findItem(R.id.delete).setVisible(false);
        menu.findItem(R.id.copy).setVisible(false);
        menu.findItem(R.id.share).setVisible(false);
        menu.findItem(R.id.cut).setVisible(false);
        menu.findItem(R.id.cancel).setVisible(false);
        menu.findItem(R.id.paste).setVisible(false);
        menu.setGroupVisible(R.id.grpMain, true);
        BrowseState.INSTANCE.reset();
        selectedPositions.clear();
        updateTitle();
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * A "category" argument always wins. Otherwise the title is "Internal", and the drawer is
     * disabled, when the activity's current directory equals homeDir ignoring case. In any other
     * case the title is homeDir's last name, so /sdcard/Music gives "Music". The fragment must
     * have arguments.
     */
    private void updateTitle() {
        File currentDir = MainActivity.getCurrentDir();
        String title = getArguments().getString("category");

        if (title != null) {
            actionBar.setTitle(title);
        } else if (currentDir.getAbsolutePath().equalsIgnoreCase(homeDir.getAbsolutePath())) {
            actionBar.setTitle("Internal");
            MainActivity.setDrawerEnabled(false);
        } else {
            actionBar.setTitle(homeDir.getName());
        }
    }

    private void shareSelected() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("*/*");
        ArrayList<Uri> files = new ArrayList<Uri>();
        for (int i = 0; i < selectedPositions.size(); i++) {
            files.add(Uri.fromFile(this.files.get(selectedPositions.get(i))));
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, files);
        getActivity().startActivity(Intent.createChooser(shareIntent, getActivity().getResources().getString(R.string.share_result)));
        selectedPositions.clear();
        exitEditMode();

    }

    /**
     * Only the Cut and Copy modes start a task. They differ in the boolean handed to FileCopyTask:
     * true for Cut, false for Copy. taskRunning is set through the listener before the dialog
     * appears.
     */
    private void pasteFiles() {
        taskListener.onTaskStarted();
        progressDialog = ProgressDialog.show(getActivity(), "", "Please Wait", false, false);

        if ("Cut".equalsIgnoreCase(BrowseState.INSTANCE.getMode())) {
            FileCopyTask task = new FileCopyTask(getActivity(), homeDir.getAbsolutePath(), BrowseState.INSTANCE.selectedPaths, true, taskListener, new Runnable() {
                // Runs when the copy ends. It empties the clipboard, which also resets the menu,
                // then dismisses the dialog through onTaskFinished and reloads the list from its
                // source.
                public void run() {
                    BrowseState.INSTANCE.reset();
                    clearClipboard();
                    taskListener.onTaskFinished();
                    taskRunning = false;
                    if (category != null) {
                        if (category.equalsIgnoreCase("Images") ||
                                category.equalsIgnoreCase("Audio") ||
                                category.equalsIgnoreCase("Video")) {
                            loadMediaFiles(bucketId, mediaType);
                        } else if (category.equalsIgnoreCase("Documents")) {
                            loadDocumentFiles();
                        } else if (category.equalsIgnoreCase("Compressed")) {
                            loadCompressedFiles();
                        } else if (category.equalsIgnoreCase("Recent")) {
                            loadRecentFiles();
                        }
                    } else {
                        loadCurrentFolder();
                    }
                }
            }, getActivity());
            task.execute();
        } else if ("Copy".equalsIgnoreCase(BrowseState.INSTANCE.getMode())) {

            FileCopyTask task = new FileCopyTask(getActivity(), homeDir.getAbsolutePath(), BrowseState.INSTANCE.selectedPaths, false, taskListener, new Runnable() {
                public void run() {
                    BrowseState.INSTANCE.reset();
                    clearClipboard();
                    taskListener.onTaskFinished();
                    if (category != null) {
                        if (category.equalsIgnoreCase("Images") ||
                                category.equalsIgnoreCase("Audio") ||
                                category.equalsIgnoreCase("Video")) {
                            loadMediaFiles(bucketId, mediaType);
                        } else if (category.equalsIgnoreCase("Documents")) {
                            loadDocumentFiles();
                        } else if (category.equalsIgnoreCase("Compressed")) {
                            loadCompressedFiles();
                        } else if (category.equalsIgnoreCase("Recent")) {
                            loadRecentFiles();
                        }
                    } else {
                        loadCurrentFolder();
                    }
                }
            }, getActivity());
            task.execute();
        }

    }

    /**
     * Passing true keeps system apps and false keeps user apps, because each launcher activity is
     * added only when its system flag equals requiredType. Each entry is the app's publicSourceDir
     * as a File, the same path the app menus later parse back with getPackageArchiveInfo.
     */
    private void loadInstalledApps(boolean requiredType) {

        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        files = new ArrayList<File>();
        List<ResolveInfo> pkgAppsList = getActivity().getPackageManager().queryIntentActivities(mainIntent, 0);

        for (int i = 0; i < pkgAppsList.size(); i++) {
            boolean systemApp = isSystemApp(pkgAppsList.get(i));
            if (requiredType == systemApp) {
                File file = new File(pkgAppsList.get(i).activityInfo.applicationInfo.publicSourceDir);
                files.add(file);
            }
        }
        // Sorting also filters hidden entries and pushes the result to both adapters.
        sortFiles(prefs.getString("SortType", getString(R.string.sort_lastModify)),
                prefs.getString("Order", getString(R.string.sort_descending)));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.frag_main, container, false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        showHidden = prefs.getBoolean(getResources().getString(R.string.prefKeyShowHiddenFiles), false);
        setupViews(view);

        if (savedInstanceState != null) {
            editMode = savedInstanceState.getBoolean("editMode");
            selectedPositions = savedInstanceState.getIntegerArrayList("arrayListSelect");

            if (editMode) {
                // The title shows the restored count, for example "3 selected" in English,
                // matching what onFileClicked shows.
                actionBar.setTitle(selectedPositions.size() + " " + getString(R.string.selected));
            }
        }
        return view;
    }

    @Override
    public void onTaskStarted() {
        taskRunning = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (requestCode == 1) {
                if (category != null) {
                    if (category.equalsIgnoreCase("User Apps")) {
                        loadInstalledApps(false);
                    } else if (category.equalsIgnoreCase("System Apps")) {
                        loadInstalledApps(true);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The fragment serves as its own TaskCallback, so tasks started here update taskRunning
        // and the dialog on this instance.
        this.taskListener = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping the instance keeps files, taskRunning and progressDialog across activity
        // recreation; onActivityCreated depends on taskRunning surviving.
        setRetainInstance(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        this.menu = menu;
        inflater.inflate(R.menu.main, menu);

        menu.findItem(R.id.paste).setVisible(false);
        menu.findItem(R.id.cancel).setVisible(false);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView mSearchView = new SearchView(((MainActivity) getActivity()).getSupportActionBar().getThemedContext());
        android.support.v4.view.MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        android.support.v4.view.MenuItemCompat.setActionView(searchItem, mSearchView);


        if (category != null) {
            if (category.equalsIgnoreCase("User Apps") || category.equalsIgnoreCase("System Apps")) {
                searchItem.setVisible(false);
            } else {
                searchItem.setVisible(true);
            }
        } else {
            searchItem.setVisible(true);
        }

        // Only the toggle for the other layout is shown. In grid mode, for example, the list item
        // is visible.
        if (viewType.equalsIgnoreCase(getString(R.string.action_gridview))) {
            menu.findItem(R.id.action_gridView).setVisible(false);
            menu.findItem(R.id.action_listView).setVisible(true);
        } else if (viewType.equalsIgnoreCase(getString(R.string.action_listview))) {
            menu.findItem(R.id.action_gridView).setVisible(true);
            menu.findItem(R.id.action_listView).setVisible(false);

        }

        // Restores the edit-mode actions after recreation. Otherwise, any mode other than BROWSE
        // means a copy or cut is pending, perhaps started in another folder's fragment, so the
        // paste actions are offered here.
        if (editMode) {
            menu.findItem(R.id.delete).setVisible(true);
            menu.findItem(R.id.copy).setVisible(true);
            if (category != null) {
                if (category.equalsIgnoreCase("System Apps") || category.equalsIgnoreCase("User Apps")) {
                    menu.findItem(R.id.share).setVisible(false);
                } else {
                    menu.findItem(R.id.share).setVisible(true);
                }
            } else {
                menu.findItem(R.id.share).setVisible(true);
            }
            menu.findItem(R.id.cut).setVisible(true);
            menu.setGroupVisible(R.id.grpMain, false);
        } else {
            menu.findItem(R.id.delete).setVisible(false);
            menu.findItem(R.id.copy).setVisible(false);
            menu.findItem(R.id.share).setVisible(false);
            menu.findItem(R.id.cut).setVisible(false);
            if (!"BROWSE".equalsIgnoreCase(BrowseState.INSTANCE.getMode())) {
                showPasteMenu();
            }
        }
    }

    void onFileClicked(View view, int position) {

        if (editMode) {
            if (selectedPositions.contains(position)) {
                view.setAlpha(1.0f);
                // Passing an Integer object makes remove match the value. remove(int) would
                // instead drop the entry at that index.
                selectedPositions.remove(new Integer(position));
            } else {
                view.setAlpha(0.45f);
                selectedPositions.add(new Integer(position));
            }
            boolean dirInSelection = false;
            // The whole selection is rescanned on each tap. One folder anywhere hides share, and
            // removing the last folder shows it again.
            for (int s = 0; s < selectedPositions.size(); s++) {
                if (files.get(selectedPositions.get(s)).isDirectory()) {
                    dirInSelection = true;
                    selectionHasFolder = true;
                    menu.findItem(R.id.share).setVisible(false);
                    break;
                }
            }
            if (!dirInSelection) {
                selectionHasFolder = false;
                menu.findItem(R.id.share).setVisible(true);
            }
            if (selectedPositions.size() == 1) {

            }
            actionBar.setTitle(selectedPositions.size() + " " + getString(R.string.selected));

        } else {
            // The new fragment gets only "homeDir" and no "category", so it browses that folder.
            MainActivity.resetNavigation();
            final File file = files.get(position);
            if (file.isDirectory()) {
                Bundle filesBundle = new Bundle();
                filesBundle.putString("homeDir", file.getAbsolutePath());
                FileListFragment fragment = new FileListFragment();
                fragment.setArguments(filesBundle);
                ((MainActivity) getActivity()).showFragment(fragment, true);
            } else {
                if (category != null) {
                    if (category.equalsIgnoreCase("User Apps") || category.equalsIgnoreCase("System Apps")) {
                        try {
                            // The package name is parsed from the APK path. On success the method
                            // returns here; any exception falls through to opening the file by
                            // extension.
                            String selectedPackageJARAddress = file.getAbsolutePath();
                            PackageManager pm = getActivity().getPackageManager();
                            PackageInfo packageInfo = pm.getPackageArchiveInfo(selectedPackageJARAddress, 0);
                            String packageName = packageInfo.applicationInfo.packageName;
                            Intent intent2 = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
                            startActivity(intent2);
                            return;
                        } catch (Exception e) {

                        }
                    }
                }

                String extension = "";
                String fileName = file.getName();
                // The extension is the text after the last dot, provided that dot comes after any
                // slash. For "song.mp3", i is 4 and p is -1, giving "mp3". For ".nomedia", i is 0,
                // giving "nomedia". For "README", i is -1, so the extension stays empty and the
                // open-with dialog is shown.
                int i = fileName.lastIndexOf('.');
                int p = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));

                if (i > p) {
                    extension = fileName.substring(i + 1);
                }

                if (extension.isEmpty()) {
                    FileOpenDialogFragment fileOpenDialogFragment = new FileOpenDialogFragment();
                    Bundle filesBundle = new Bundle();
                    filesBundle.putString("selFile", file.getAbsolutePath().toString());
                    fileOpenDialogFragment.setArguments(filesBundle);
                    fileOpenDialogFragment.show(getFragmentManager(), "FileOpen");

                } else {
                    String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    if (type == null) {
                        type = "*/*";
                    }
                    boolean shouldOpenFullScreen = type.contains("image/");
                    if (shouldOpenFullScreen) {
                        Bundle filesBundle = new Bundle();
                        filesBundle.putString("filePath", file.getPath());
                        FullscreenImageFragment fullscreenImageFragment = new FullscreenImageFragment();
                        fullscreenImageFragment.setArguments(filesBundle);
                        ((MainActivity) getActivity()).showFragment(fullscreenImageFragment, true);
                    } else {
                        try {
                            FileUtils.openFile(getActivity(), file);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), "No app found to open file: " + file.getName(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * The column and order are compared with the sort_* and sort_descending string resources,
     * ignoring case. Descending is an ascending sort followed by a reverse. Afterwards folders are
     * moved ahead of files, keeping their sorted order. For example, names b, folder A and c by
     * name descending become c, b, A, and then A, c, b. An unknown column skips sorting but still
     * splits, filters and stores the values.
     */
    void sortFiles(String coloumnTosort, String sortOrder) {

        if (getString(R.string.sort_lastModify).equalsIgnoreCase(coloumnTosort)) {
            Collections.sort(files, new Comparator() {

                public int compareFiles(File pStr1, File pStr2) {
                    // Ascending by modification time. lastModified is 0 for a file that no longer
                    // exists, so such entries sort first here and last after a reverse.
                    Double lastModified1 = Double.valueOf(new Date(
                            pStr1.lastModified()).getTime());
                    Double lastModified2 = Double.valueOf(new Date(
                            pStr2.lastModified()).getTime());

                    return lastModified1.compareTo(lastModified2);
                }

                public int compare(Object paramT1, Object paramT2) {
                    return this.compareFiles((File) paramT1, (File) paramT2);
                }
            });
            if (getString(R.string.sort_descending).equalsIgnoreCase(sortOrder)) {
                Collections.reverse(files);

            }
        } else if (getString(R.string.sort_name).equalsIgnoreCase(coloumnTosort)) {
            Collections.sort(files, new Comparator() {
                public int compareFiles(File pStr1, File pStr2) {
                    String fileName1 = pStr1.getName();
                    String fileName2 = pStr2.getName();

                    return String.CASE_INSENSITIVE_ORDER.compare(fileName1, fileName2);
                }

                @Override
                public int compare(Object arg0, Object arg1) {
                    return compareFiles((File) arg0, (File) arg1);
                }
            });
            if (getString(R.string.sort_descending).equalsIgnoreCase(sortOrder)) {
                Collections.reverse(files);

            }

        } else if (getString(R.string.sort_size).equalsIgnoreCase(coloumnTosort)) {

            Collections.sort(files, new Comparator() {

                public int compareFiles(File pStr1, File pStr2) {

                    // Ascending by byte length.
                    return Double.compare(pStr1.length(), pStr2.length());
                }

                public int compare(Object paramT1, Object paramT2) {
                    return this.compareFiles((File) paramT1, (File) paramT2);
                }
            });
            if (getString(R.string.sort_descending).equalsIgnoreCase(sortOrder)) {
                Collections.reverse(files);

            }
        } else if (getString(R.string.sort_type).equalsIgnoreCase(coloumnTosort)) {

            Collections.sort(files, new Comparator() {

                public int compareFiles(File pStr1, File pStr2) {

                    // Compares extensions taken as in onFileClicked. A name with no dot gets an
                    // empty extension, which sorts before every other extension in ascending
                    // order.
                    String fileName1 = pStr1.getName();
                    int i = fileName1.lastIndexOf('.');
                    int p = Math.max(fileName1.lastIndexOf('/'), fileName1.lastIndexOf('\\'));
                    String extension1 = "";
                    if (i > p) {
                        extension1 = fileName1.substring(i + 1);
                    }

                    String fileName2 = pStr2.getName();
                    int ii = fileName2.lastIndexOf('.');
                    int pp = Math.max(fileName2.lastIndexOf('/'), fileName2.lastIndexOf('\\'));

                    String extension2 = "";
                    if (ii > pp) {
                        extension2 = fileName2.substring(ii + 1);
                    }

                    return String.CASE_INSENSITIVE_ORDER.compare(extension1, extension2);
                }

                public int compare(Object paramT1, Object paramT2) {
                    return this.compareFiles((File) paramT1, (File) paramT2);
                }
            });

            if (getString(R.string.sort_descending).equalsIgnoreCase(sortOrder)) {
                Collections.reverse(files);
            }
        }

        // mergedFiles keeps the sorted list while this.files is rebuilt with folders first; files2
        // gathers the plain files and is appended after them. When showHidden is true, both inner
        // branches add the entry, so every entry is kept.
        List<File> files2 = new ArrayList<File>();
        List<File> mergedFiles = this.files;
        this.files = new ArrayList<File>();

        // folders first, then files; hidden entries only when enabled
        for (int i = 0; i < mergedFiles.size(); i++) {
            if (mergedFiles.get(i).isDirectory()) {
                if (showHidden) {
                    if (mergedFiles.get(i).isHidden()) {
                        this.files.add(mergedFiles.get(i));
                    } else {
                        this.files.add(mergedFiles.get(i));
                    }
                } else {
                    if (!mergedFiles.get(i).isHidden()) {
                        this.files.add(mergedFiles.get(i));
                    }
                }

            } else if (showHidden) {

                if (mergedFiles.get(i).isHidden()) {
                    files2.add(mergedFiles.get(i));
                } else {
                    files2.add(mergedFiles.get(i));
                }
            } else {

                if (!mergedFiles.get(i).isHidden()) {
                    files2.add(mergedFiles.get(i));
                }


            }
        }
        this.files.addAll(files2);
        // allFiles receives the final list, so a later search filters the sorted, hidden-filtered
        // entries.
        gridAdapter.allFiles.clear();
        gridAdapter.allFiles.addAll(this.files);
        gridAdapter.notifyDataSetChanged();
        listAdapter.allFiles.clear();
        listAdapter.allFiles.addAll(this.files);
        listAdapter.notifyDataSetChanged();

        // commit writes synchronously. The stored strings are exactly the ones passed in, such as
        // the sort dialog's button texts, and every loader and the dialog read them back.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("SortType", coloumnTosort);
        editor.putString("Order", sortOrder);
        editor.commit();
        Log.d(logTag, "sortFileList: " + prefs.getString("SortType", "Last Modified") + "...." + sortOrder);

    }

    void showDeleteConfirmation(ArrayList<File> filesToDelete) {
        // Only absolute paths go to the dialog, under "selFilePath". newInstance is given this
        // fragment as the listener for the answer.
        final ArrayList<String> filesToDeletePath = new ArrayList<String>();


        for (int i = 0; i < filesToDelete.size(); i++) {
            filesToDeletePath.add(filesToDelete.get(i).getAbsolutePath());

        }

        final DeleteConfirmationDialog deleteConfirmationDialog = DeleteConfirmationDialog.newInstance(this);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("selFilePath", filesToDeletePath);

        deleteConfirmationDialog.setArguments(bundle);

        deleteConfirmationDialog.show(getFragmentManager(), "FileDeleteConfirmation");
    }

    /**
     * Reloads the list from the source it was built from: a media bucket or all audio, a category
     * query, or the folder.
     */
    private void reloadFromSource() {
        if (category != null) {
            if (category.equalsIgnoreCase("Images") ||
                    category.equalsIgnoreCase("Video") ||
                    category.equalsIgnoreCase("Audio")) {
                loadMediaFiles(bucketId, mediaType);
            } else if (category.equalsIgnoreCase("Documents")) {
                loadDocumentFiles();
            } else if (category.equalsIgnoreCase("Compressed")) {
                loadCompressedFiles();
            } else if (category.equalsIgnoreCase("Recent")) {
                loadRecentFiles();
            }
        } else {
            loadCurrentFolder();
        }
    }

    @Override
    public void onRenameDone(boolean isDone) {
        if (isDone) {
            reloadFromSource();
            exitEditMode();
            clearClipboard();
        } else {
            exitEditMode();
            gridAdapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onResult(boolean isOkClicked, List<String> paths) {
        if (isOkClicked) {
            taskListener.onTaskStarted();
            progressDialog = ProgressDialog.show(getActivity(), "", "Please Wait", false, false);
            DeleteFilesTask deleteFilesTask = new DeleteFilesTask(getActivity(), paths, new Runnable() {
                public void run() {
                    exitEditMode();
                    // The reload is skipped when getActivity() returns null by the time the task ends.
                    if (getActivity() != null) {
                        reloadFromSource();
                    }
                    taskListener.onTaskFinished();
                }
            });
            deleteFilesTask.execute();
        } else {
            exitEditMode();
        }
    }

    @Override
    public void onNameEntered(boolean isOkClicked, boolean isFolder, String name) {

        if (isOkClicked) {
            File file = new File(homeDir, name);

            if (isFolder) {
                if (!file.exists()) {
                    file.mkdirs();
                } else {
                    file = new File(homeDir, name + "_copy");
                    file.mkdirs();
                }
            } else {
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();

                    }
                } else {
                    file = new File(homeDir, name + "_copy");
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();

                    }
                }
            }

            fabOverlayShown = false;
            loadCurrentFolder();
            // A new folder is opened right away in its own fragment; a new file only appears after
            // the reload above.
            if (file.isDirectory()) {
                Bundle filesBundle = new Bundle();
                filesBundle.putString("homeDir", file.getAbsolutePath());
                FileListFragment fragment = new FileListFragment();
                fragment.setArguments(filesBundle);
                ((MainActivity) getActivity()).showFragment(fragment, true);
            }
            // These restore what the FAB click changed: background, alpha, overlay and the
            // disabled views.
            mainLayout.setBackgroundColor(Color.parseColor("#eaeaea"));
            mainLayout.setAlpha(1f);
            fabLayout.setVisibility(View.GONE);
            gridView.setEnabled(true);
            listView.setEnabled(true);

        } else {
            fabOverlayShown = false;
            mainLayout.setBackgroundColor(Color.parseColor("#eaeaea"));
            mainLayout.setAlpha(1f);
            fabLayout.setVisibility(View.GONE);
            gridView.setEnabled(true);
            listView.setEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Every branch returns true, including ids not matched here.
        int id = menuItem.getItemId();
        if (id == R.id.delete) {

            ArrayList<File> filesToDelete = new ArrayList<File>();
            for (int i = 0; i < selectedPositions.size(); i++) {

                // Paths go into BrowseState only so the title can show the count, such as
                // "Delete(2)". The clearClipboard call below resets BrowseState once the dialog is
                // open.
                BrowseState.INSTANCE.selectedPaths.add(files.get(selectedPositions.get(i)).getAbsolutePath());
                filesToDelete.add(files.get(selectedPositions.get(i)));
            }
            BrowseState.INSTANCE.setMode("Delete");
            actionBar.setTitle(BrowseState.INSTANCE.getMode() + "(" + BrowseState.INSTANCE.selectedPaths.size() + ")");
            showDeleteConfirmation(filesToDelete);
            clearClipboard();

        } else if (id == R.id.copy) {
            // Copy and cut append to selectedPaths without clearing it first, so paths gathered
            // earlier stay in the same paste.
            for (int i = 0; i < selectedPositions.size(); i++) {
                BrowseState.INSTANCE.selectedPaths.add(files.get(selectedPositions.get(i)).getAbsolutePath());
            }
            BrowseState.INSTANCE.setMode("Copy");
            actionBar.setTitle(BrowseState.INSTANCE.getMode() + "(" + BrowseState.INSTANCE.selectedPaths.size() + ")");
            showPasteMenu();

        } else if (id == R.id.cut) {
            for (int i = 0; i < selectedPositions.size(); i++) {
                BrowseState.INSTANCE.selectedPaths.add(files.get(selectedPositions.get(i)).getAbsolutePath());
            }
            BrowseState.INSTANCE.setMode("Cut");
            actionBar.setTitle(BrowseState.INSTANCE.getMode() + "(" + BrowseState.INSTANCE.selectedPaths.size() + ")");
            showPasteMenu();

        } else if (id == R.id.paste) {
            pasteFiles();

        } else if (id == R.id.cancel) {
            clearClipboard();

        } else if (id == R.id.home) {

            android.support.v4.app.FragmentManager fm = getActivity().getSupportFragmentManager();
            // popBackStack only queues the pop, so the entry count stays fixed during the loop and
            // one pop is queued for each entry.
            for (int entry = 0; entry < fm.getBackStackEntryCount(); entry++) {
                fm.popBackStack();

            }
            MainActivity.setDrawerEnabled(false);


        } else if (id == R.id.sort) {
            SortDialogFragment sortDialogFragment = SortDialogFragment.newInstance(this);
            sortDialogFragment.show(getFragmentManager(), "SortBy");

        } else if (id == R.id.action_search) {
            SearchView searchView = (SearchView) android.support.v4.view.MenuItemCompat.getActionView(menuItem);
            searchView.setOnQueryTextListener(this);

        } else if (id == R.id.action_listView) {
            menu.findItem(R.id.action_listView).setVisible(false);
            menu.findItem(R.id.action_gridView).setVisible(true);
            listView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            // The choice is stored under "ViewType", which setupViews reads for the next fragment.
            prefs.edit().putString("ViewType", getString(R.string.action_listview)).commit();
            listView.deferNotifyDataSetChanged();

        } else if (id == R.id.action_gridView) {
            menu.findItem(R.id.action_listView).setVisible(true);
            menu.findItem(R.id.action_gridView).setVisible(false);
            listView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            prefs.edit().putString("ViewType", getString(R.string.action_gridview)).commit();
            gridView.deferNotifyDataSetChanged();

        } else if (id == R.id.action_refresh) {
            // Refresh reloads from the current source. The app categories are not in this chain,
            // so refresh does nothing for them.
            if (category != null) {
                if (category.equalsIgnoreCase("Images") ||
                        category.equalsIgnoreCase("Audio") ||
                        category.equalsIgnoreCase("Video")) {
                    loadMediaFiles(bucketId, mediaType);
                } else if (category.equalsIgnoreCase("Documents")) {
                    loadDocumentFiles();
                } else if (category.equalsIgnoreCase("Compressed")) {
                    loadCompressedFiles();
                } else if (category.equalsIgnoreCase("Recent")) {
                    loadRecentFiles();
                }
            } else {
                loadCurrentFolder();
            }

        } else if (id == R.id.share) {
            shareSelected();
        }

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String mStrFilterText) {
        gridAdapter.filterFiles(mStrFilterText);
        listAdapter.filterFiles(mStrFilterText);
        return false;
    }

    public void loadCurrentFolder() {
        // The local files variable shadows the field; this.files is the field the adapters draw.
        List<File> files;
        List<File> files2 = new ArrayList<File>();

        if (homeDir != null) {
            // listFiles is null when homeDir is not a readable directory. In that case the list
            // and adapters stay as they were.
            File[] filez = homeDir.listFiles();

            if (filez != null) {
                files = Arrays.asList(filez);
                this.files = new ArrayList<File>();
                for (int i = 0; i < files.size(); i++) {
                    if (files.get(i).isDirectory()) {
                        if (showHidden) {
                            if (files.get(i).isHidden()) {
                                this.files.add(files.get(i));
                            } else {
                                this.files.add(files.get(i));
                            }
                        } else {
                            if (!files.get(i).isHidden()) {
                                this.files.add(files.get(i));
                            }
                        }
                    } else {
                        if (showHidden) {
                            if (files.get(i).isHidden()) {
                                files2.add(files.get(i));
                            } else {
                                files2.add(files.get(i));
                            }
                        } else {
                            if (!files.get(i).isHidden()) {
                                files2.add(files.get(i));
                            }
                        }
                    }
                }

                this.files.addAll(files2);

                gridAdapter.allFiles.clear();
                gridAdapter.allFiles.addAll(this.files);
                listAdapter.allFiles.clear();
                listAdapter.allFiles.addAll(this.files);
                gridAdapter.notifyDataSetChanged();
                listAdapter.notifyDataSetChanged();
                // sortFiles sorts this split list, splits it again into folders and files, and
                // pushes the result to the adapters a second time.
                sortFiles(prefs.getString("SortType", getString(R.string.sort_lastModify)),
                        prefs.getString("Order", getString(R.string.sort_descending)));
            }
        }
    }

    @Override
    public void onTaskFinished() {
        // Cleared before the dialog is dismissed, so state saved afterwards records no running
        // task.
        taskRunning = false;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    void setupViews(View v) {

        mainLayout = (RelativeLayout) v.findViewById(R.id.llMain);
        fabLayout = (LinearLayout) v.findViewById(R.id.llFabClick);
        TextView txtPath = (TextView) v.findViewById(R.id.txtPath);
        TextView createFile = (TextView) v.findViewById(R.id.createNewFile);
        TextView createFolder = (TextView) v.findViewById(R.id.createNewFolder);
        gridView = (GridView) v.findViewById(R.id.gridFiles);
        listView = (ListView) v.findViewById(R.id.listFiles);
        FloatingActionButton fabButton = (FloatingActionButton) v.findViewById(R.id.fab);
        prefs = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);

        viewType = prefs.getString("ViewType", getString(R.string.action_gridview));

        setHasOptionsMenu(true);
        selectedPositions = new ArrayList<Integer>();
        actionBar = ((MainActivity) getActivity()).getSupportActionBar();

        files = new ArrayList<File>();
        listAdapter = new FileListAdapter();
        gridAdapter = new FileGridAdapter();

        if (getArguments() != null) {
            String folderPath = getArguments().getString("homeDir");
            homeDir = new File(folderPath);

            if (viewType.equalsIgnoreCase(getString(R.string.action_gridview))) {
                listView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            } else if (viewType.equalsIgnoreCase(getString(R.string.action_listview))) {
                listView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
            }

            gridView.setAdapter(gridAdapter);
            listView.setAdapter(listAdapter);

            category = getArguments().getString("category");
            if (category != null) {
                // Categories hide the FAB, so files and folders can be created only while browsing
                // a folder.
                fabButton.setVisibility(View.GONE);

                updateTitle();
                txtPath.setText(category);
                if (category.equalsIgnoreCase("Compressed")) {
                    loadCompressedFiles();
                } else if (category.equalsIgnoreCase("Documents")) {
                    loadDocumentFiles();
                } else if (category.equalsIgnoreCase("Images")) {
                    bucketId = getArguments().getLong("id");
                    bucketName = getArguments().getString("bucketName");
                    mediaType = 1;
                    txtPath.setText(bucketName);
                    loadMediaFiles(bucketId, 1);
                } else if (category.equalsIgnoreCase("Video")) {
                    bucketId = getArguments().getLong("id");
                    bucketName = getArguments().getString("bucketName");
                    mediaType = 2;
                    txtPath.setText(bucketName);
                    loadMediaFiles(bucketId, 2);
                } else if (category.equalsIgnoreCase("Audio")) {
                    // Audio has no bucket: bucketId 0 is stored and loadMediaFiles reads all
                    // audio.
                    mediaType = 3;
                    bucketId = 0;
                    loadMediaFiles(bucketId, 3);
                } else if (category.equalsIgnoreCase("User Apps")) {
                    loadInstalledApps(false);
                } else if (category.equalsIgnoreCase("System Apps")) {
                    loadInstalledApps(true);
                } else if (category.equalsIgnoreCase("Recent")) {
                    loadRecentFiles();
                }

            } else {
                loadCurrentFolder();
                updateTitle();
                txtPath.setText(homeDir.getPath());
            }
        }
        fabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainLayout.setBackgroundColor(Color.BLACK);
                mainLayout.setAlpha(0.6f);

                fabLayout.setVisibility(View.VISIBLE);
                fabOverlayShown = true;
                // Both views are disabled so taps on the dimmed list cannot open or select entries
                // under the overlay.
                gridView.setEnabled(false);
                listView.setEnabled(false);

            }
        });

        createFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final NewFileDialog nameFolderDialog = NewFileDialog.newInstance(FileListFragment.this);
                Bundle bundle = new Bundle();
                // The flag tells the dialog whether to make a file or a folder; its answer arrives
                // in onNameEntered with the same flag.
                bundle.putBoolean("isFolder", false);
                nameFolderDialog.setArguments(bundle);
                nameFolderDialog.show(getFragmentManager(), "CreateFolderFileDialogFragment");

            }
        });

        createFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final NewFileDialog nameFolderDialog = NewFileDialog.newInstance(FileListFragment.this);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isFolder", true);
                nameFolderDialog.setArguments(bundle);
                nameFolderDialog.show(getFragmentManager(), "CreateFolderFileDialogFragment");

            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                onFileClicked(view, position);

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                onFileClicked(view, position);

            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                boolean handled = false;

                // App categories return false, so a long press there is not consumed.
                if (category != null) {
                    if (category.equalsIgnoreCase("System Apps") || category.equalsIgnoreCase("User Apps")) {
                        return false;
                    }
                }

                // Edit mode starts only while no copy or cut is pending. Returning true consumes
                // the press, so no plain click follows it.
                if ("BROWSE".equalsIgnoreCase(BrowseState.INSTANCE.getMode())) {
                    handled = true;

                    view.setAlpha(0.45f);
                    selectedPositions.add(new Integer(position));
                    actionBar.setTitle(selectedPositions.size() + " " + getString(R.string.selected));
                    enterEditMode();
                    // Only the first selected position is checked here; later taps rescan the
                    // whole selection in onFileClicked.
                    if (files.get(selectedPositions.get(0)).isDirectory()) {
                        selectionHasFolder = true;
                        menu.findItem(R.id.share).setVisible(false);
                    }

                }
                return handled;
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                boolean handled = false;

                if (category != null) {
                    if (category.equalsIgnoreCase("System Apps") || category.equalsIgnoreCase("User Apps")) {
                        return false;
                    }
                }

                if ("BROWSE".equalsIgnoreCase(BrowseState.INSTANCE.getMode())) {
                    handled = true;
                    view.setAlpha(0.45f);
                    selectedPositions.add(new Integer(position));
                    actionBar.setTitle(selectedPositions.size() + " " + getString(R.string.selected));

                    enterEditMode();
                    if (files.get(selectedPositions.get(0)).isDirectory()) {
                        selectionHasFolder = true;
                        menu.findItem(R.id.share).setVisible(false);
                    }

                }
                return handled;
            }
        });
        // to listen to back button press
        v.setFocusableInTouchMode(true);
        // The root view needs focus for key events, including back, to reach the listener set
        // below.
        v.requestFocus();

        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Handle the back-press on the View
                boolean result = false;
                // Only the key-up of back is handled. Edit mode is closed first, then the overlay,
                // and false is returned when neither is open, so the back press is not consumed.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (editMode) {
                            result = true;
                            exitEditMode();
                        } else if (fabOverlayShown) {
                            result = true;
                            mainLayout.setBackgroundColor(Color.parseColor("#eaeaea"));
                            mainLayout.setAlpha(1f);
                            fabLayout.setVisibility(View.GONE);
                            fabOverlayShown = false;
                            gridView.setEnabled(true);
                            listView.setEnabled(true);

                        }
                    }
                }
                return result;
            }
        });
    }

    @Override
    public void onSortChanged(String column, String order) {
        // The dialog passes its button texts, which sortFiles matches against the sort_*
        // resources.
        sortFiles(column, order);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        gridAdapter.filterFiles(newText);
        listAdapter.filterFiles(newText);
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The dialog is tied to the activity that created it, so it is dismissed on detach.
        // onActivityCreated shows a new one if the task is still running.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * If a copy, move or delete was running when state was saved, the progress dialog is shown
     * again. onTaskFinished will dismiss it. Only this retained fragment's own running task counts:
     * a fragment made anew from saved state has none, and state saved before it ended is stale.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // The new dialog is shown with the new activity; onTaskFinished dismisses it through
            // the field.
            taskRunning = taskRunning && savedInstanceState.getBoolean("isTaskRunning");
            if (taskRunning) {
                progressDialog = ProgressDialog.show(getActivity(), "", "Please Wait", false, false);
            }
        }
    }

    public static class SortDialogFragment extends android.support.v4.app.DialogFragment {
        /**
         * Static, so newInstance overwrites it for every open dialog, and it survives recreation
         * of the dialog fragment.
         */
        static MediaSortListener sortListener;
        int dialogWidth;

        public static SortDialogFragment newInstance(MediaSortListener onItemSelectedListener) {
            sortListener = onItemSelectedListener;
            Bundle bundle = new Bundle();
            SortDialogFragment subjectListDialogFragment = new SortDialogFragment();
            subjectListDialogFragment.setArguments(bundle);
            return subjectListDialogFragment;
        }

        /**
         * The radio and button texts are the very values passed to onSortChanged and compared with
         * the sort_* and sort_descending resources, so the layout texts must equal those strings.
         * The stored SortType checks the radio whose text matches it.
         */
        private void setupSortViews(final View rootView) {

            final Button desc = (Button) rootView.findViewById(R.id.descending);
            final Button asc = (Button) rootView.findViewById(R.id.ascending);
            final RadioGroup rdgSort = (RadioGroup) rootView.findViewById(R.id.rdgSort);
            final RadioButton rdbName = (RadioButton) rootView.findViewById(R.id.rdbName);
            final RadioButton rdbLastModified = (RadioButton) rootView.findViewById(R.id.rdbLastModified);
            final RadioButton rdbSize = (RadioButton) rootView.findViewById(R.id.rdbSize);
            final RadioButton rdbType = (RadioButton) rootView.findViewById(R.id.rdbType);
            SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
            String col = prefs.getString("SortType", getString(R.string.sort_lastModify));
            Log.d("MediaSortDialogFragment", "setupView: " + col);

            if (col.equalsIgnoreCase(rdbName.getText().toString())) {
                rdbName.setChecked(true);
            } else if (col.equalsIgnoreCase(rdbLastModified.getText().toString())) {
                rdbLastModified.setChecked(true);
            } else if (col.equalsIgnoreCase(rdbSize.getText().toString())) {
                rdbSize.setChecked(true);
            } else if (col.equalsIgnoreCase(rdbType.getText().toString())) {
                rdbType.setChecked(true);
            }

            desc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click reads whichever radio is checked at that moment, which may be the
                    // one preselected from the stored SortType.
                    int selectedId = rdgSort.getCheckedRadioButtonId();
                    RadioButton radioButton = (RadioButton) rootView.findViewById(selectedId);

                    if (sortListener != null) {
                        sortListener.onSortChanged(radioButton.getText().toString(), desc.getText().toString());
                    }

                    getDialog().dismiss();
                }
            });

            asc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int selectedId = rdgSort.getCheckedRadioButtonId();
                    RadioButton radioButton = (RadioButton) rootView.findViewById(selectedId);
                    if (sortListener != null) {
                        sortListener.onSortChanged(radioButton.getText().toString(), asc.getText().toString());
                    }
                    getDialog().dismiss();
                }
            });
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            final View rootView = inflater.inflate(R.layout.dialog_sort, container, false);


            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int orientation = getActivity().getResources().getConfiguration().orientation;

            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // In landscape the dialog takes two thirds of the screen width: 1920 px gives 1920
                // - 640 = 1280. In portrait it is the width minus 50 px: 1080 gives 1030. onStart
                // applies the value once the window exists.
                dialogWidth = metrics.widthPixels - metrics.widthPixels / 3;
            } else {
                dialogWidth = metrics.widthPixels - 50;
            }

            setupSortViews(rootView);
            return rootView;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            // The feature is requested before the dialog's content is set, which removes the title
            // bar.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            return dialog;
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null) {
                dialog.getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            }
        }
    }

    /**
     * Shown for files with no extension. Every radio option goes to the switch's default branch,
     * which dismisses the dialog and hands targetFile to FileUtils.openFile.
     */
    public static class FileOpenDialogFragment extends android.support.v4.app.DialogFragment {
        int dialogWidth;
        File targetFile;

        private void setupOptions(final View rootView) {
            RadioGroup stateGroup = (RadioGroup) rootView.findViewById(R.id.rdgFileOpen);

            stateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (((RadioButton) rootView.findViewById(checkedId)).isChecked()) {
                        switch (checkedId) {

                            default:
                                getDialog().dismiss();
                                FileUtils.openFile(getActivity(), targetFile);
                                break;
                        }
                    }
                }
            });
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            final View rootView = inflater.inflate(R.layout.dialog_file_open, container, false);

            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int orientation = getActivity().getResources()
                    .getConfiguration().orientation;

            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                dialogWidth = metrics.widthPixels - metrics.widthPixels / 3;
            } else {
                dialogWidth = metrics.widthPixels - 50;
            }

            if (getArguments() != null) {
                // The path comes from the "selFile" argument set in onFileClicked.
                String path = getArguments().getString("selFile");

                this.targetFile = new File(path);

            }

            setupOptions(rootView);
            return rootView;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            return dialog;
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null) {
                dialog.getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            }
        }
    }

    /**
     * Builds the per-entry popup for files. The position is captured when the popup is built, and
     * each action reads files at that position when clicked. Cut and copy append one path to
     * BrowseState and show the paste actions; rename, delete and properties open dialogs; share
     * sends the single file.
     */
    public PopupWindow createFileMenu(final int position) {

        LayoutInflater layoutInflater
                = (LayoutInflater) getActivity().getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View popupView = layoutInflater.inflate(R.layout.view_popup_item, null);

        final PopupWindow popupWindow = new PopupWindow(getActivity());
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final TextView cut_txt = (TextView) popupView.findViewById(R.id.txtCut);
        final TextView copy_txt = (TextView) popupView.findViewById(R.id.txtCopy);
        final TextView rename_txt = (TextView) popupView.findViewById(R.id.txtRename);
        final TextView delete_txt = (TextView) popupView.findViewById(R.id.txtDelete);
        final TextView properties_txt = (TextView) popupView.findViewById(R.id.txtProperties);
        final TextView share_txt = (TextView) popupView.findViewById(R.id.txtShare);

        // Share is hidden for folders, and the height estimate below counts one row fewer to
        // match.
        if (files.get(position).isDirectory()) {
            share_txt.setVisibility(View.GONE);
        } else {
            share_txt.setVisibility(View.VISIBLE);
        }

        cut_txt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final Animation animation = AnimationUtils.loadAnimation(view.getContext(),
                        android.R.anim.fade_in);
                animation.setDuration(10);
                view.startAnimation(animation);

                BrowseState.INSTANCE.selectedPaths.add(files.get(position).getAbsolutePath());
                BrowseState.INSTANCE.setMode("Cut");
                actionBar.setTitle(BrowseState.INSTANCE.getMode() + "(" + BrowseState.INSTANCE.selectedPaths.size() + ")");
                showPasteMenu();
                popupWindow.dismiss();
            }
        });

        copy_txt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final Animation animation = AnimationUtils.loadAnimation(view.getContext(),
                        android.R.anim.fade_in);
                animation.setDuration(10);
                view.startAnimation(animation);
                BrowseState.INSTANCE.selectedPaths.add(files.get(position).getAbsolutePath());
                BrowseState.INSTANCE.setMode("Copy");
                actionBar.setTitle(BrowseState.INSTANCE.getMode() + "(" + BrowseState.INSTANCE.selectedPaths.size() + ")");
                showPasteMenu();
                popupWindow.dismiss();

            }
        });

        rename_txt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final Animation animation = AnimationUtils.loadAnimation(view.getContext(),
                        android.R.anim.fade_in);
                animation.setDuration(10);
                view.startAnimation(animation);

                RenameDialog renameDialog = RenameDialog.newInstance(FileListFragment.this);
                Bundle bundle = new Bundle();
                bundle.putString("selFile", files.get(position).getAbsolutePath().toString());

                renameDialog.setArguments(bundle);

                renameDialog.show(getFragmentManager(), "RenameFile");
                popupWindow.dismiss();
            }
        });


        delete_txt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final Animation animation = AnimationUtils.loadAnimation(view.getContext(),
                        android.R.anim.fade_in);
                animation.setDuration(10);
                view.startAnimation(animation);
                deleteFileAt(position);
                popupWindow.dismiss();
            }
        });

        properties_txt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                FilePropertiesDialog filePropertiesDialog = new FilePropertiesDialog();
                Bundle bundle = new Bundle();
                bundle.putString("selFile", files.get(position).getAbsolutePath().toString());

                filePropertiesDialog.setArguments(bundle);

                filePropertiesDialog.show(getFragmentManager(), "FileProperties");

                popupWindow.dismiss();

            }
        });

        share_txt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                String packageName = getActivity().getPackageName();
                shareIntent.setType("*/*");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getActivity().getResources().getString(R.string.share_app_subject));
                // The text combines a string resource with a store page built from this app's
                // package name, sent alongside the file.
                shareIntent.putExtra(Intent.EXTRA_TEXT, getActivity().getResources().getString(R.string.share_app_text) + " \nhttps://play.google.com/store/apps/details?id=" + packageName);

                ArrayList<Uri> filesToShare = new ArrayList<Uri>();
                filesToShare.add(Uri.fromFile(files.get(position)));
                shareIntent.putExtra(Intent.EXTRA_STREAM, filesToShare);
                getActivity().startActivity(Intent.createChooser(shareIntent, getActivity().getResources().getString(R.string.share_result)));
                popupWindow.dismiss();
            }
        });


        popupWindow.setFocusable(true);
        // A 500 by 500 placeholder size, used until the posted runnable measures a row.
        popupWindow.setWidth(500);
        popupWindow.setHeight(500);

        // Runs after layout, when row sizes are known. Height is one row times the visible rows,
        // plus 15 and then 20: a 48 px row for a file gives 48 × 6 + 15 + 20 = 323. Width is the
        // copy row's width.
        popupView.post(new Runnable() {

            @Override
            public void run() {
                int total_height = 0;
                if (files.get(position).isDirectory()) {
                    total_height = (copy_txt.getHeight() * 5) + 15;
                } else {
                    total_height = (copy_txt.getHeight() * 6) + 15;
                }
                int total_width = copy_txt.getWidth();
                popupWindow.update(total_width, total_height + 20);
            }

        });

        popupWindow.setContentView(popupView);


        return popupWindow;
    }

    /**
     * Builds the popup for app entries. Each action parses the package name from the APK path
     * stored in files. Launch starts the app, info opens its settings page, and uninstall starts
     * ACTION_DELETE with request code 1, handled in onActivityResult. Failures are caught, and the
     * popup closes either way.
     */
    public PopupWindow createAppMenu(final int position) {

        LayoutInflater layoutInflater
                = (LayoutInflater) getActivity().getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View popupView = layoutInflater.inflate(R.layout.view_popup_item_app, null);

        final PopupWindow popupWindow = new PopupWindow(getActivity());
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final TextView launch_txt = (TextView) popupView.findViewById(R.id.txtLaunch);
        final TextView info_txt = (TextView) popupView.findViewById(R.id.txtAppInfo);
        final TextView uninstall_txt = (TextView) popupView.findViewById(R.id.txtUninstall);
        // System apps get no uninstall row, and the height below counts two rows instead of three.
        if (category != null) {
            if (category.equalsIgnoreCase("System Apps")) {
                uninstall_txt.setVisibility(View.GONE);
            }
        }

        launch_txt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    String selectedPackageJARAddress = files.get(position).getAbsolutePath();
                    PackageManager pm = getActivity().getPackageManager();
                    PackageInfo packageInfo = pm.getPackageArchiveInfo(selectedPackageJARAddress, 0);
                    String packageName = packageInfo.applicationInfo.packageName;
                    Intent intent2 = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
                    startActivity(intent2);
                } catch (Exception e) {

                }
                popupWindow.dismiss();
            }
        });

        info_txt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    String selectedPackageJARAddress = files.get(position).getAbsolutePath();
                    PackageManager pm = getActivity().getPackageManager();
                    PackageInfo packageInfo = pm.getPackageArchiveInfo(selectedPackageJARAddress, 0);
                    String packageName = packageInfo.applicationInfo.packageName;
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + packageName));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                popupWindow.dismiss();

            }
        });

        uninstall_txt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                try {
                    String selectedPackageJARAddress = files.get(position).getAbsolutePath();
                    PackageManager pm = getActivity().getPackageManager();
                    PackageInfo packageInfo = pm.getPackageArchiveInfo(selectedPackageJARAddress, 0);
                    String packageName = packageInfo.applicationInfo.packageName;
                    Intent intent = new Intent(Intent.ACTION_DELETE);
                    intent.setData(Uri.parse("package:" + packageName));
                    // Request code 1 makes onActivityResult reload the app list when the uninstall
                    // screen returns.
                    startActivityForResult(intent, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                popupWindow.dismiss();

            }
        });

        popupWindow.setFocusable(true);
        popupWindow.setWidth(500);
        popupWindow.setHeight(500);

        popupView.post(new Runnable() {

            @Override
            public void run() {
                int total_height = 0;
                if (category != null) {
                    if (category.equalsIgnoreCase("System Apps")) {
                        total_height = (launch_txt.getHeight() * 2) + 15;
                    } else {
                        total_height = (launch_txt.getHeight() * 3) + 15;
                    }
                } else {
                    total_height = (launch_txt.getHeight() * 3) + 15;
                }
                int total_width = launch_txt.getWidth();
                popupWindow.update(total_width, total_height + 20);
            }

        });

        popupWindow.setContentView(popupView);


        return popupWindow;
    }

    /**
     * The keys must match the ones read back when the view is created ("arrayListSelect",
     * "editMode") and in onActivityCreated(Bundle) ("isTaskRunning").
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putIntegerArrayList("arrayListSelect", selectedPositions);
        outState.putBoolean("editMode", editMode);
        outState.putBoolean("isTaskRunning", taskRunning);
    }

    void deleteFileAt(int position) {

        ArrayList<File> filesToDelete = new ArrayList<File>();
        filesToDelete.add(files.get(position));
        showDeleteConfirmation(filesToDelete);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is compared with the value read at view creation. A change, for example after
        // leaving a settings screen, reloads the current source; the app categories are not
        // reloaded.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
        boolean showHiddenFiles = prefs.getBoolean(getResources().getString(
                R.string.prefKeyShowHiddenFiles), false);
        if (showHidden != showHiddenFiles) {
            showHidden = showHiddenFiles;
            if (category != null) {
                if (category.equalsIgnoreCase("Images") ||
                        category.equalsIgnoreCase("Audio") ||
                        category.equalsIgnoreCase("Video")) {
                    loadMediaFiles(bucketId, mediaType);
                } else if (category.equalsIgnoreCase("Documents")) {
                    loadDocumentFiles();
                } else if (category.equalsIgnoreCase("Compressed")) {
                    loadCompressedFiles();
                } else if (category.equalsIgnoreCase("Recent")) {
                    loadRecentFiles();
                }
            } else {
                loadCurrentFolder();
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Deletes the given paths off the UI thread. onFinished always runs on the UI thread after
     * doInBackground returns, even when the delete threw an exception.
     */
    static class DeleteFilesTask extends AsyncTask<Void, Void, Void> {
        Context context;
        List<String> paths;
        /**
         * Filled from paths in the background. An AsyncTask instance executes once, so the list is
         * built once per task.
         */
        ArrayList<File> files = new ArrayList<File>();
        Runnable onFinished;

        DeleteFilesTask(Context context, List<String> paths, Runnable onFinished) {
            this.context = context;
            this.paths = paths;
            this.onFinished = onFinished;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                for (int i = 0; i < paths.size(); i++) {
                    files.add(new File(paths.get(i)));
                }
                FileUtils.deleteAll(files, context);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            onFinished.run();
        }
    }

    /**
     * Inner adapter for the list view. It reads the fragment's files field for rows and keeps
     * allFiles as the unfiltered copy for search.
     */
    class FileListAdapter extends BaseAdapter {

        class ListViewHolder {
            ImageView thumbnail;
            TextView nameView;
            TextView dateView;
            TextView countView;
            ImageView moreButton;
            int position;

            public void setPosition(int position) {
                this.position = position;
            }

        }

        /**
         * 60 dp in pixels, taken at construction, so the fragment must be attached by then. At
         * density 3.0 it is 180 px.
         */
        int thumbWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                60, getResources().getDisplayMetrics());
        List<File> allFiles = new ArrayList<File>();

        public FileListAdapter() {
            allFiles.addAll(files);
        }

        /**
         * The query is lowercased with the default locale and names with toLowerCase(), then
         * matched as substrings. "IMG" matches "img_01.jpg". The shared files list is rewritten,
         * so the grid shows the same result.
         */
        public void filterFiles(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            files.clear();
            if (charText.length() == 0) {
                files.addAll(allFiles);
            } else {
                for (File file : allFiles) {

                    if (file.getName().toString().toLowerCase().contains(charText)) {
                        files.add(file);
                    }
                }
                notifyDataSetChanged();
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return files == null ? 0 : files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ListViewHolder listViewHolder;

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(
                        R.layout.view_list_view_item, parent, false);
                listViewHolder = new ListViewHolder();
                convertView.setTag(listViewHolder);
            } else {
                listViewHolder = (ListViewHolder) convertView.getTag();
            }

            // Views are looked up on every bind, recycled or not, so the holder always points at
            // this row's children.
            listViewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.folderImage);
            listViewHolder.countView = (TextView) convertView.findViewById(R.id.noOfChildFile);
            listViewHolder.nameView = (TextView) convertView.findViewById(R.id.folderName);
            listViewHolder.moreButton = (ImageView) convertView.findViewById(R.id.moreOption);
            listViewHolder.dateView = (TextView) convertView.findViewById(R.id.folderCreationDate);
            listViewHolder.setPosition(position);
            listViewHolder.moreButton.setTag(position);
            ViewGroup.LayoutParams imageViewParams = listViewHolder.thumbnail.getLayoutParams();
            // Width is reset to 60 dp each bind, because zip, doc, excel and text rows switch a
            // recycled view to the grid size.
            imageViewParams.width = thumbWidth;
            String imagePath = "";
            final File file = files.get(position);
            boolean loadWithUri = false;

            if (file.isDirectory()) {

                Glide.with(convertView.getContext())
                        .load(Integer.valueOf(R.drawable.ic_file_folder)).centerCrop().placeholder(R.drawable.bgtransparent).crossFade().into(listViewHolder.thumbnail);
                listViewHolder.countView.setVisibility(View.VISIBLE);
                // The count is the number of direct children.
                File[] children = file.listFiles();
                // A folder that cannot be read lists as null and shows 0.
                listViewHolder.countView.setText((children == null ? 0 : children.length) + "");
            } else {
                listViewHolder.countView.setVisibility(View.INVISIBLE);
            }
            listViewHolder.nameView.setText(file.getName() + "");


            // Day of month and abbreviated month, formatted in the default locale.
            SimpleDateFormat sdfShortFormat = new SimpleDateFormat("dd MMM");
            listViewHolder.dateView.setText(sdfShortFormat.format(file.lastModified()) + "");

            FileTypeFilter fileTypeFilter = new FileTypeFilter(file);
            boolean fileTypeFound = fileTypeFilter.accept(file);

            if (fileTypeFound) {
                if ("image".equalsIgnoreCase(fileTypeFilter.fileType)) {
                    imagePath = "file:///" + file.getPath();
                    loadWithUri = true;
                    listViewHolder.thumbnail.setImageBitmap(null);

                } else if ("pdf".equalsIgnoreCase(fileTypeFilter.fileType)) {
                    Glide.with(convertView.getContext())
                            .load(Integer.valueOf(R.drawable.pdf)).centerCrop().placeholder(R.drawable.bgtransparent).crossFade().into(listViewHolder.thumbnail);

                } else if ("zip".equalsIgnoreCase(fileTypeFilter.fileType)) {
                    imageViewParams.width = (int) getResources().getDimension(R.dimen.gridView_width);
                    imageViewParams.height = (int) getResources().getDimension(R.dimen.gridView_height);
                    Glide.with(convertView.getContext())
                            .load(Integer.valueOf(R.drawable.zip)).fitCenter().placeholder(R.drawable.bgtransparent).crossFade().into(listViewHolder.thumbnail);

                } else if ("doc".equalsIgnoreCase(fileTypeFilter.fileType)) {
                    imageViewParams.width = (int) getResources().getDimension(R.dimen.gridView_width);
                    imageViewParams.height = (int) getResources().getDimension(R.dimen.gridView_height);
                    Glide.with(convertView.getContext())
                            .load(Integer.valueOf(R.drawable.doc)).fitCenter().placeholder(R.drawable.bgtransparent).crossFade().into(listViewHolder.thumbnail);

                } else if ("excel".equalsIgnoreCase(fileTypeFilter.fileType)) {
                    imageViewParams.width = (int) getResources().getDimension(R.dimen.gridView_width);
                    imageViewParams.height = (int) getResources().getDimension(R.dimen.gridView_height);
                    Glide.with(convertView.getContext())
                            .load(Integer.valueOf(R.drawable.xls)).fitCenter().placeholder(R.drawable.bgtransparent).crossFade().into(listViewHolder.thumbnail);

                } else if ("text".equalsIgnoreCase(fileTypeFilter.fileType)) {
                    imageViewParams.width = (int) getResources().getDimension(R.dimen.gridView_width);
                    imageViewParams.height = (int) getResources().getDimension(R.dimen.gridView_height);
                    Glide.with(convertView.getContext())
                            .load(Integer.valueOf(R.drawable.txt)).fitCenter().placeholder(R.drawable.bgtransparent).crossFade().into(listViewHolder.thumbnail);

                } else if ("audio".equalsIgnoreCase(fileTypeFilter.fileType)) {
                    Glide.with(convertView.getContext())
                            .load(Integer.valueOf(R.drawable.ic_image_audiotrack)).centerCrop().placeholder(R.drawable.bgtransparent).crossFade().into(listViewHolder.thumbnail);

                } else if ("video".equalsIgnoreCase(fileTypeFilter.fileType)) {
                    imagePath = "file:///" + file.getPath();
                    loadWithUri = true;
                    listViewHolder.thumbnail.setImageBitmap(null);

                } else if ("apk".equalsIgnoreCase(fileTypeFilter.fileType)) {
                    try {
                        String selectedPackageJARAddress = file.getAbsolutePath();
                        PackageManager pm = getActivity().getPackageManager();
                        // getApplicationInfo looks up an installed package by name. An APK whose
                        // package is not installed throws, the exception is caught, and the file
                        // name stays.
                        PackageInfo packageInfo = pm.getPackageArchiveInfo(selectedPackageJARAddress, 0);
                        String packageName = packageInfo.applicationInfo.packageName;
                        ApplicationInfo applicationInfo = getActivity().getPackageManager()
                                .getApplicationInfo(packageName, 0);
                        String appName = (String) pm.getApplicationLabel(applicationInfo);
                        Drawable appIcon = pm.getApplicationIcon(applicationInfo);
                        listViewHolder.thumbnail.setImageDrawable(appIcon);
                        listViewHolder.nameView.setText(appName + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Glide.with(convertView.getContext())
                            .load(Integer.valueOf(R.drawable.ic_file)).centerCrop().placeholder(R.drawable.bgtransparent).crossFade().into(listViewHolder.thumbnail);
                }
            } else {
                // Unmatched regular files get the generic icon. Folders were handled above,
                // because the filter returns false for them.
                if (file.isFile()) {
                    Glide.with(convertView.getContext())
                            .load(Integer.valueOf(R.drawable.ic_file)).centerCrop().placeholder(R.drawable.bgtransparent).crossFade().into(listViewHolder.thumbnail);

                }
            }

            if (loadWithUri) {
                Glide.with(convertView.getContext())
                        .load(imagePath).centerCrop().
                        placeholder(R.drawable.bgtransparent).crossFade().into(listViewHolder.thumbnail);
            }
            if (editMode) {
                // Selected rows are drawn at alpha 0.45, the same value onFileClicked sets. Every
                // other row is reset to 1.0, because views are recycled.
                if (selectedPositions.contains(new Integer(position))) {
                    convertView.setAlpha(0.45f);
                } else {

                    convertView.setAlpha(1.0f);
                }
            } else {
                convertView.setAlpha(1.0f);
            }


            listViewHolder.moreButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View view) {
                    if (category != null) {
                        if (category.equalsIgnoreCase("User Apps") || category.equalsIgnoreCase("System Apps")) {
                            PopupWindow popupWindow = createAppMenu((int) view.getTag());
                            popupWindow.showAsDropDown(view, 0, -view.getHeight());
                        } else {
                            PopupWindow popupWindow = createFileMenu((int) view.getTag());
                            popupWindow.showAsDropDown(view, 0, -view.getHeight());

                        }
                    } else {
                        PopupWindow popupWindow = createFileMenu((int) view.getTag());
                        popupWindow.showAsDropDown(view, 0, -view.getHeight());
                    }
                }
            });
            return convertView;
        }

    }

    /**
     * Classifies by name suffix, checking the lists in a fixed order where the first match wins.
     * No dot is required: "mypdf" counts as pdf. Order matters: "clip.3gpp" ends with the audio
     * entry "3gpp" and becomes audio, while "clip.3gp" does not, so it falls through to video.
     * Directories are always rejected, and fileType stays "default" on any rejection.
     */
    public class FileTypeFilter implements FileFilter {
        public String fileType = "default";

        private final String[] imageExtensions = new String[]{"jpg", "png", "gif", "jpeg"};

        private final String[] pdfExtensions = new String[]{"pdf"};

        private final String[] audioExtensions = new String[]{"mp3", "aac", "wac", "3gpp", "smf", "ogg", "m4a", "amr"};

        private final String[] videoExtensions = new String[]{"mp4", "3gp"};

        private final String[] apkExtensions = new String[]{"apk"};

        private final String[] docExtensions = new String[]{"doc", "docx"};

        private final String[] excelExtensions = new String[]{"xls", "xlsx"};

        private final String[] textExtensions = new String[]{"txt"};

        private final String[] zipExtensions = new String[]{"zip", "rar"};

        File file;

        public FileTypeFilter(File file) {
            this.file = file;
        }

        @Override
        public boolean accept(File pathname) {

            if (pathname.isDirectory()) {
                return false;
            }

            for (String extension : imageExtensions) {
                if (pathname.getName().toLowerCase().endsWith(extension)) {
                    fileType = "image";
                    return true;
                }
            }

            for (String extension : pdfExtensions) {
                if (pathname.getName().toLowerCase().endsWith(extension)) {
                    fileType = "pdf";
                    return true;
                }
            }

            for (String extension : audioExtensions) {
                if (pathname.getName().toLowerCase().endsWith(extension)) {
                    fileType = "audio";
                    return true;
                }
            }

            for (String extension : videoExtensions) {
                if (pathname.getName().toLowerCase().endsWith(extension)) {
                    fileType = "video";
                    return true;
                }
            }

            for (String extension : apkExtensions) {
                if (pathname.getName().toLowerCase().endsWith(extension)) {
                    fileType = "apk";
                    return true;
                }
            }

            for (String extension : docExtensions) {
                if (pathname.getName().toLowerCase().endsWith(extension)) {
                    fileType = "doc";
                    return true;
                }
            }

            for (String extension : excelExtensions) {
                if (pathname.getName().toLowerCase().endsWith(extension)) {
                    fileType = "excel";
                    return true;
                }
            }

            for (String extension : textExtensions) {
                if (pathname.getName().toLowerCase().endsWith(extension)) {
                    fileType = "text";
                    return true;
                }
            }

            for (String extension : zipExtensions) {
                if (pathname.getName().toLowerCase().endsWith(extension)) {
                    fileType = "zip";
                    return true;
                }
            }


            return false;
        }
    }

    /**
     * Grid counterpart of FileListAdapter. It uses the same shared files list and allFiles copy,
     * with grid-sized thumbnails. Images and videos fill the row width, and hidden entries get a
     * dimmed thumbnail.
     */
    class FileGridAdapter extends BaseAdapter {

        class GridViewHolder {
            ImageView thumbnail;
            TextView nameView;
            TextView dateView;
            TextView countView;
            LinearLayout nameLayout;
            ImageView moreButton;
            int position;

            public void setPosition(int position) {
                this.position = position;
            }

        }


        List<File> allFiles = new ArrayList<File>();

        public FileGridAdapter() {
            allFiles.addAll(files);
        }

        /**
         * Same matching as the list adapter; both write the same files list.
         */
        public void filterFiles(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            files.clear();
            if (charText.length() == 0) {
                files.addAll(allFiles);
            } else {
                for (File file : allFiles) {
                    if (file.getName().toString().toLowerCase().contains(charText)) {

                        files.add(file);
                    }
                }
            }
            notifyDataSetChanged();

        }

        @Override
        public int getCount() {
            return files == null ? 0 : files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            GridViewHolder gridViewHolder;

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(
                        R.layout.view_doc_grid_item, parent, false);
                gridViewHolder = new GridViewHolder();
                convertView.setTag(gridViewHolder);
            } else {
                gridViewHolder = (GridViewHolder) convertView.getTag();
            }

            gridViewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.folderImage);
            gridViewHolder.countView = (TextView) convertView.findViewById(R.id.noOfChildFile);
            gridViewHolder.nameView = (TextView) convertView.findViewById(R.id.folderName);
            gridViewHolder.moreButton = (ImageView) convertView.findViewById(R.id.moreOption);
            gridViewHolder.dateView = (TextView) convertView.findViewById(R.id.folderCreationDate);
            gridViewHolder.nameLayout = (LinearLayout) convertView.findViewById(R.id.fileNameLL);
            gridViewHolder.setPosition(position);
            gridViewHolder.moreButton.setTag(position);

            ViewGroup.LayoutParams imageViewParams = gridViewHolder.thumbnail.getLayoutParams();
            // Reset to the grid size on each bind, because image and video rows widen a recycled
            // view to MATCH_PARENT.
            imageViewParams.width = (int) getResources().getDimension(R.dimen.gridView_width);
            imageViewParams.height = (int) getResources().getDimension(R.dimen.gridView_height);

            String imagePath = "";
            final File file = files.get(position);
            boolean loadWithUri = false;
            if (file.isDirectory()) {
                Glide.with(convertView.getContext())
                        .load(Integer.valueOf(R.drawable.ic_file_folder)).fitCenter().placeholder(R.drawable.bgtransparent).crossFade().into(gridViewHolder.thumbnail);
                gridViewHolder.countView.setVisibility(View.VISIBLE);
                File[] children = file.listFiles();
                // A folder that cannot be read lists as null and shows 0.
                gridViewHolder.countView.setText((children == null ? 0 : children.length) + "");
            } else {
                gridViewHolder.countView.setVisibility(View.INVISIBLE);
            }
            gridViewHolder.nameView.setText(file.getName() + "");


            SimpleDateFormat sdfShortFormat = new SimpleDateFormat("dd MMM");
            gridViewHolder.dateView.setText(sdfShortFormat.format(file.lastModified()) + "");


            FileTypeFilter fileTypeFilter = new FileTypeFilter(file);
            boolean fileTypeFound = fileTypeFilter.accept(file);

            if (fileTypeFound) {
                if ("image".equalsIgnoreCase(fileTypeFilter.fileType)) {
                    imageViewParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    imageViewParams.height = (int) getResources().getDimension(R.dimen.imageview_height);
                    imagePath = "file:///" + file.getPath();
                    loadWithUri = true;
                    gridViewHolder.thumbnail.setImageBitmap(null);

                } else if ("pdf".equalsIgnoreCase(fileTypeFilter.fileType)) {
                    imageViewParams.width = (int) getResources().getDimension(R.dimen.gridView_width);
                    imageViewParams.height = (int) getResources().getDimension(R.dimen.gridView_height);
                    Glide.with(convertView.getContext())
                            .load(Integer.valueOf(R.drawable.pdf)).fitCenter().placeholder(R.drawable.bgtransparent).crossFade().into(gridViewHolder.thumbnail);

                } else if ("doc".equalsIgnoreCase(fileTypeFilter.fileType)) {
                    imageViewParams.width = (int) getResources().getDimension(R.dimen.gridView_width);
                    imageViewParams.height = (int) getResources().getDimension(R.dimen.gridView_height);
                    Glide.with(convertView.getContext())
                            .load(Integer.valueOf(R.drawable.doc)).fitCenter().placeholder(R.drawable.bgtransparent).crossFade().into(gridViewHolder.thumbnail);

                } else if ("zip".equalsIgnoreCase(fileTypeFilter.fileType)) {
                    imageViewParams.width = (int) getResources().getDimension(R.dimen.gridView_width);
                    imageViewParams.height = (int) getResources().getDimension(R.dimen.gridView_height);
                    Glide.with(convertView.getContext())
                            .load(Integer.valueOf(R.drawable.zip)).fitCenter().placeholder(R.drawable.bgtransparent).crossFade().into(gridViewHolder.thumbnail);


                } else if ("excel".equalsIgnoreCase(fileTypeFilter.fileType)) {
                    imageViewParams.width = (int) getResources().getDimension(R.dimen.gridView_width);
                    imageViewParams.height = (int) getResources().getDimension(R.dimen.gridView_height);
                    Glide.with(convertView.getContext())
                            .load(Integer.valueOf(R.drawable.xls)).fitCenter().placeholder(R.drawable.bgtransparent).crossFade().into(gridViewHolder.thumbnail);


                } else if ("text".equalsIgnoreCase(fileTypeFilter.fileType)) {
                    imageViewParams.width = (int) getResources().getDimension(R.dimen.gridView_width);
                    imageViewParams.height = (int) getResources().getDimension(R.dimen.gridView_height);
                    Glide.with(convertView.getContext())
                            .load(Integer.valueOf(R.drawable.txt)).fitCenter().placeholder(R.drawable.bgtransparent).crossFade().into(gridViewHolder.thumbnail);


                } else if ("audio".equalsIgnoreCase(fileTypeFilter.fileType)) {
                    imageViewParams.width = (int) getResources().getDimension(R.dimen.gridView_width);
                    imageViewParams.height = (int) getResources().getDimension(R.dimen.gridView_height);
                    Glide.with(convertView.getContext())
                            .load(Integer.valueOf(R.drawable.ic_image_audiotrack)).fitCenter().placeholder(R.drawable.bgtransparent).crossFade().into(gridViewHolder.thumbnail);


                } else if ("video".equalsIgnoreCase(fileTypeFilter.fileType)) {

                    imageViewParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    imageViewParams.height = (int) getResources().getDimension(R.dimen.imageview_height);
                    imagePath = "file:///" + file.getPath();
                    loadWithUri = true;
                    gridViewHolder.thumbnail.setImageBitmap(null);


                } else if ("apk".equalsIgnoreCase(fileTypeFilter.fileType)) {
                    try {
                        String selectedPackageJARAddress = file.getAbsolutePath();
                        PackageManager pm = getActivity().getPackageManager();
                        PackageInfo packageInfo = pm.getPackageArchiveInfo(selectedPackageJARAddress, 0);
                        String packageName = packageInfo.applicationInfo.packageName;
                        ApplicationInfo applicationInfo = getActivity().getPackageManager()
                                .getApplicationInfo(packageName, 0);
                        String appName = (String) pm.getApplicationLabel(applicationInfo);
                        Drawable appIcon = pm.getApplicationIcon(applicationInfo);
                        gridViewHolder.thumbnail.setImageDrawable(appIcon);
                        gridViewHolder.nameView.setText(appName + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    imageViewParams.width = (int) getResources().getDimension(R.dimen.gridView_width);
                    imageViewParams.height = (int) getResources().getDimension(R.dimen.gridView_height);
                    Glide.with(convertView.getContext())
                            .load(Integer.valueOf(R.drawable.ic_file)).fitCenter().placeholder(R.drawable.bgtransparent).crossFade().into(gridViewHolder.thumbnail);
                }
            } else {
                if (file.isFile()) {
                    imageViewParams.width = (int) getResources().getDimension(R.dimen.gridView_width);
                    imageViewParams.height = (int) getResources().getDimension(R.dimen.gridView_height);
                    Glide.with(convertView.getContext())
                            .load(Integer.valueOf(R.drawable.ic_file)).fitCenter().placeholder(R.drawable.bgtransparent).crossFade().into(gridViewHolder.thumbnail);
                }
            }


            if (loadWithUri) {
                Glide.with(convertView.getContext())
                        .load(imagePath).centerCrop().
                        placeholder(R.drawable.bgtransparent).crossFade().into(gridViewHolder.thumbnail);
            }
            // Selected cells are drawn at 0.45. An unselected hidden entry keeps a 0.6 thumbnail
            // alpha, so hidden files still stand out when showHidden lets them through.
            if (editMode) {

                if (selectedPositions.contains(new Integer(position))) {
                    convertView.setAlpha(0.45f);
                } else {

                    convertView.setAlpha(1.0f);
                    if (file.isHidden()) {
                        gridViewHolder.thumbnail.setAlpha(0.6f);
                    } else {
                        gridViewHolder.thumbnail.setAlpha(1.0f);
                    }
                }
            } else {
                convertView.setAlpha(1.0f);
                if (file.isHidden()) {
                    gridViewHolder.thumbnail.setAlpha(0.6f);
                } else {
                    gridViewHolder.thumbnail.setAlpha(1.0f);
                }
            }

            // As in the list adapter, the tag set in this bind gives the popup its position.
            gridViewHolder.moreButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View view) {
                    if (category != null) {
                        if (category.equalsIgnoreCase("User Apps") || category.equalsIgnoreCase("System Apps")) {
                            PopupWindow popupWindow = createAppMenu((int) view.getTag());
                            popupWindow.showAsDropDown(view, 0, -view.getHeight());
                        } else {
                            PopupWindow popupWindow = createFileMenu((int) view.getTag());
                            popupWindow.showAsDropDown(view, 0, -view.getHeight());

                        }
                    } else {
                        PopupWindow popupWindow = createFileMenu((int) view.getTag());
                        popupWindow.showAsDropDown(view, 0, -view.getHeight());
                    }
                }
            });
            return convertView;
        }

    }
}
