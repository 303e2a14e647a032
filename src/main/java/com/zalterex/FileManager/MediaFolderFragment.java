/*
 * Lists the device's image or video folders, one entry per MediaStore bucket, in a grid or a list
 * that the user can switch between and sort. initViews reads the fragment arguments and the saved
 * view type, builds both adapters over the shared folders list, then calls loadMediaFolders. That
 * method queries MediaStore and hands the result to sortFolders, which reorders the list, saves
 * the sort choice to shared preferences and notifies both adapters. The sort dialog reports the
 * user's choice back through onSortChanged, and tapping a folder opens a FileListFragment for that
 * folder.
 */
package com.zalterex.FileManager;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalterex.filemanager.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MediaFolderFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, MediaSortListener {
    /**
     * Most recently opened folder detail page; it is replaced on each tap.
     */
    FileListFragment detailFragment;
    GridView gridView;
    FolderGridAdapter gridAdapter;
    private Menu menu;
    /**
     * When multiSelect is set, the grid adapter dims the cells whose positions are in
     * selectedPositions.
     */
    private boolean multiSelect;
    private ArrayList<Integer> selectedPositions;
    private android.support.v7.app.ActionBar actionBar;
    SwipeRefreshLayout refreshLayout;
    /**
     * Shared by both adapters and both click listeners: loadMediaFolders clears and refills it,
     * sortFolders reorders it in place, and view positions index straight into it.
     */
    private List<FileItem> folders;
    /**
     * The app-name preference file, also read by SortDialogFragment; it holds the ViewType,
     * MediaSortType and MediaOrder keys.
     */
    SharedPreferences preferences;
    private File externalStorage = null;
    private long cachedSize = 0;
    ListView listView;
    FolderListAdapter listAdapter;
    /**
     * Either the grid-view or the list-view label string; it decides which view and which menu
     * toggle are visible.
     */
    String viewType;
    /**
     * imageTag and videoTag label the items built for image and video buckets.
     */
    private final String homePageTag = "HomePage", imageListTag = "ImageList", imageListToAlbumTag = "ImageListToCreateAlbum", videoTag = "Video", imageTag = "Image";
    /**
     * 1 loads image buckets and 2 loads video buckets; it comes from the SelMedia argument, and
     * any other value leaves the list empty.
     */
    int mediaType;
    String categoryName = "", fragmentTag = "MediaFileGridFragment";
    public static int defaultMediaType = 1;
    private final String[] mediaExtensions = new String[]{".jpg", ".png", ".gif", ".jpeg", ".mp4",".3gp"};
    String sortOrder = null;
    long lastRefreshTime = 0;

    /**
     * Rebuilds folders from MediaStore for the current mediaType, then applies the saved sort,
     * which also refreshes both adapters. Without storage permission nothing happens and the old
     * list stays shown. It relies on preferences and both adapters having been set by initViews.
     */
    private void loadMediaFolders() {
        if (MainActivity.hasStoragePermission(getActivity())) {
            String[] projections = new String[]{MediaStore.Files.FileColumns.BUCKET_ID, MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME, MediaStore.Files.FileColumns.DATE_TAKEN, MediaStore.Files.FileColumns.DATA};
            // Cleared before the query so that a refresh replaces the old entries instead of
            // appending to them.
            folders.clear();
            if (mediaType == 1) {
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                // Stops when the fragment has no activity, since the content resolver comes from
                // it; the list is then left empty.
                if (getActivity() == null || isDetached()) return;
                ContentResolver cr = getActivity().getContentResolver();
                // The provider wraps the selection in parentheses, so this string yields WHERE (1)
                // GROUP BY 1,(2): one row per bucket id and name pair, ordered by each bucket's
                // newest date taken.
                Cursor cursor = cr.query(uri, projections, "1) GROUP BY 1,(2", null, "MAX(" + MediaStore.Files.FileColumns.DATE_TAKEN + ") DESC");
                if (cursor.moveToFirst()) {
                    int bucketNameColumn = cursor.getColumnIndex(
                            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME);
                    int bucketTakenColumn = cursor.getColumnIndex(
                            MediaStore.Files.FileColumns.DATE_TAKEN);
                    int bucketURLColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                    int bucketIdColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID);
                    do {
                        String bucketName = cursor.getString(bucketNameColumn);
                        String bucketTaken = cursor.getString(bucketTakenColumn);
                        String url = cursor.getString(bucketURLColumn);
                        long bucketId = cursor.getInt(bucketIdColumn);
                        // Buckets without a display name are left out.
                        if (bucketName != null && bucketName.length() > 0) {
                            File f = new File(url);
                            // A second query per bucket counts all of its images; that row count
                            // goes into the item built for the bucket.
                            String where = MediaStore.Files.FileColumns.BUCKET_ID + " = \"" + bucketId + "\"";
                            ContentResolver cr1 = getActivity().getContentResolver();
                            Cursor cursor1 = cr1.query(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, where, null, MediaStore.Files.FileColumns.DATE_TAKEN + " DESC");
                            // The bucket's folder is taken as the parent of the file in this
                            // grouped row, and that file's path is passed along as well.
                            folders.add(new FileItem(f.getParent(), f.getAbsolutePath(), cursor1.getCount(), bucketId, bucketName, imageTag, bucketTaken));
                            cursor1.close();
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            if (mediaType == 2) {

                ///////video
                Uri uri1 = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                String[] projections1 = new String[]{MediaStore.Files.FileColumns.BUCKET_ID, MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME, MediaStore.Files.FileColumns.DATE_TAKEN, MediaStore.Files.FileColumns.DATA};
                // Same grouping trick as the image query: one row per bucket, with the newest
                // bucket first.
                String selection1 = "1) GROUP BY 1,(2";
                ContentResolver mContentResolver = getActivity().getContentResolver();
                Cursor cursor1 = mContentResolver.query(uri1, projections1, selection1, null, "MAX(" + MediaStore.Files.FileColumns.DATE_TAKEN + ") DESC");

                if (cursor1.moveToFirst()) {
                    int bucketNameColumn1 = cursor1.getColumnIndex(
                            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME);
                    int bucketTakenColumn1 = cursor1.getColumnIndex(
                            MediaStore.Files.FileColumns.DATE_TAKEN);
                    int bucketURLColumn1 = cursor1.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                    int bucketIdColumn1 = cursor1.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID);

                    do {
                        String bucketName1 = cursor1.getString(bucketNameColumn1);
                        String bucketTaken1 = cursor1.getString(bucketTakenColumn1);
                        String url1 = cursor1.getString(bucketURLColumn1);
                        long bucketId1 = cursor1.getInt(bucketIdColumn1);
                        // Skips the bucket when containsBucket finds it, so each id is added at
                        // most once.
                        if (!containsBucket(folders, bucketId1)) {

                            if (bucketName1 != null && bucketName1.length() > 0) {
                                File f1 = new File(url1);
                                // Videos are counted by bucket id, as images are, so folders that
                                // share a display name keep their own counts.
                                String where1 = MediaStore.Files.FileColumns.BUCKET_ID + " = ?";
                                ContentResolver cr1 = getActivity().getContentResolver();
                                Cursor cursor11 = cr1.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, where1, new String[]{String.valueOf(bucketId1)}, MediaStore.Files.FileColumns.DATE_TAKEN + " DESC");
                                FileItem videoHeader = new FileItem(f1.getParent(), f1.getAbsolutePath(), cursor11.getCount(), bucketId1, bucketName1, videoTag, bucketTaken1);
                                folders.add(videoHeader);
                                cursor11.close();
                            }
                        }

                    } while (cursor1.moveToNext());
                }
                cursor1.close();
            }

            // Applies the last saved sort, or last-modified descending when nothing has been saved
            // yet.
            sortFolders(preferences.getString("MediaSortType", getString(R.string.sort_lastModify)),
                    preferences.getString("MediaOrder", getString(R.string.sort_descending)));
        }
    }

    /**
     * Adds up the file lengths under dir recursively. For example, a folder holding a 100-byte
     * file and a subfolder with a 300-byte file gives 400. A path that cannot be listed counts as
     * 0.
     */
    static long getFolderSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        // unreadable or missing directory
        if (files == null) return size;
        for (File file : files) {
            if (file.isFile()) size += file.length();
            else size += getFolderSize(file);
        }
        return size;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // initViews needs the inflated root, so it runs before the view is returned.
        View rootView = inflater.inflate(R.layout.fragragment_image_grid, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onRefresh() {
        // The load runs synchronously on this thread, so the spinner clears as soon as
        // loadMediaFolders returns.
        refreshLayout.setRefreshing(true);
        loadMediaFolders();
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Drops any items already in the menu, so only this fragment's menu resource shows.
        menu.clear();
        inflater.inflate(R.menu.fragment_media_file, menu);
        this.menu = menu;

        // Shows only the toggle for the view not in use; for any other viewType, both items keep
        // the visibility set in the menu resource.
        if (viewType.equalsIgnoreCase(getString(R.string.action_gridview))) {
            menu.findItem(R.id.action_gridView).setVisible(false);
            menu.findItem(R.id.action_listView).setVisible(true);
        } else if (viewType.equalsIgnoreCase(getString(R.string.action_listview))) {
            menu.findItem(R.id.action_gridView).setVisible(true);
            menu.findItem(R.id.action_listView).setVisible(false);
        }
    }

    /**
     * Sorts folders ascending by the chosen key, then reverses the list when the order is
     * descending. type and order are compared case-insensitively with the sort string resources. A
     * type that matches none leaves the order as it was, but the pair is still saved and both
     * adapters are still notified, so both must exist before this runs.
     */
    void sortFolders(String type, String order) {
        if (getString(R.string.sort_lastModify).equalsIgnoreCase(type)) {
            Collections.sort(folders, new Comparator<FileItem>() {
                public int compare(FileItem f1, FileItem f2) {
                    // Compares the last-modified time of each folder path itself, not of the media
                    // files inside it.
                    File file1 = new File(f1.getName());
                    double lastModified1 = new Date(file1.lastModified()).getTime();
                    File file2 = new File(f2.getName());
                    double lastModified2 = new Date(file2.lastModified()).getTime();
                    return Double.compare(lastModified1, lastModified2);
                }
            });
            if (getString(R.string.sort_descending).equalsIgnoreCase(order))
                Collections.reverse(folders);
        } else if (getString(R.string.sort_name).equalsIgnoreCase(type)) {
            Collections.sort(folders, new Comparator<FileItem>() {
                public int compare(FileItem f1, FileItem f2) {
                    File file1 = new File(f1.getName());
                    // Only the last path segment is compared, so /a/Camera sorts as Camera.
                    String name1 = file1.getName();
                    File file2 = new File(f2.getName());
                    String name2 = file2.getName();
                    return String.CASE_INSENSITIVE_ORDER.compare(name1, name2);
                }
            });
            if (getString(R.string.sort_descending).equalsIgnoreCase(order))
                Collections.reverse(folders);
        } else if (getString(R.string.sort_size).equalsIgnoreCase(type)) {
            Collections.sort(folders, new Comparator<FileItem>() {
                public int compare(FileItem f1, FileItem f2) {
                    File file1 = new File(f1.getName());
                    // Each comparison walks both folder trees again through getFolderSize.
                    double sise1 = getFolderSize(file1);
                    File file2 = new File(f2.getName());
                    double size2 = getFolderSize(file2);
                    return Double.compare(sise1, size2);
                }
            });
            if (getString(R.string.sort_descending).equalsIgnoreCase(order))
                Collections.reverse(folders);
        }

        // Saving here makes this choice the default for the next loadMediaFolders and for the
        // radio button the dialog preselects.
        Editor editor = preferences.edit();
        editor.putString("MediaSortType", type);
        editor.putString("MediaOrder", order);
        editor.commit();
        // Both adapters are notified because either view may be the visible one.
        gridAdapter.notifyDataSetChanged();
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Editor editor = preferences.edit();
        FragmentManager supportFragmentManager;
        switch (id) {
            case R.id.home:
                // popBackStack only queues the pop, so the entry count read by the loop stays
                // fixed and the loop queues one pop per entry.
                supportFragmentManager = getActivity().getSupportFragmentManager();
                for (int index = 0; index < supportFragmentManager.getBackStackEntryCount(); ++index) {
                    supportFragmentManager.popBackStack();
                }
                MainActivity.setSubPageShown(false);
                break;
            case R.id.action_refresh:
                refresh();
                break;
            case R.id.sort:
                // The dialog gets this fragment as its listener, so the user's choice comes back
                // through onSortChanged.
                SortDialogFragment sortByDialog = SortDialogFragment.newInstance(this);
                sortByDialog.show(getFragmentManager(), "SortBy");
                break;
            case R.id.action_listView:
                // Switches to the list and saves the choice so that initViews restores it next
                // time.
                menu.findItem(R.id.action_listView).setVisible(false);
                menu.findItem(R.id.action_gridView).setVisible(true);
                listView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                editor.putString("ViewType", getString(R.string.action_listview)).commit();
                break;
            case R.id.action_gridView:
                // Switches to the grid and saves the choice for initViews, just as the list case
                // does.
                menu.findItem(R.id.action_listView).setVisible(true);
                menu.findItem(R.id.action_gridView).setVisible(false);
                listView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                editor.putString("ViewType", getString(R.string.action_gridview)).commit();
                break;
        }
        // Every item is reported as handled, including ids that have no case here.
        return true;
    }


    /**
     * Linear scan that reports whether any item's getSize() value equals bucketID.
     */
    boolean containsBucket(List<FileItem> listBucket, long bucketID) {
        boolean bckt = false;
        for (FileItem v : listBucket) {
            if (v.getSize() == bucketID) {
                bckt = true;
                break;
            }
        }
        return bckt;
    }


    /**
     * Notifies the grid adapter again after the load; the list adapter is refreshed only by the
     * sortFolders call inside the load.
     */
    public void refresh() {
        loadMediaFolders();
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * Fragment initializer
     *
     * @param view
     */
    void initViews(View view) {
        gridView = (GridView) view.findViewById(R.id.gridFiles);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        listView = (ListView) view.findViewById(R.id.listFiles);
        // Opens the same preference file that SortDialogFragment reads for the saved sort type.
        preferences = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        setHasOptionsMenu(true);
        selectedPositions = new ArrayList<>();
        actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        folders = new ArrayList<>();
        // The grid is the default view until the user picks one.
        viewType = preferences.getString("ViewType", getString(R.string.action_gridview));

        // Final so the click listeners below can capture it. It is empty when getArguments() returns null.
        final String categoryFinal;
        // The adapters are created and the folders loaded only when arguments are present.
        // loadMediaFolders must come after both adapters exist, because sortFolders notifies them.
        if (getArguments() != null) {
            mediaType = getArguments().getInt("SelMedia");
            categoryFinal = getArguments().getString("category");
            gridView.setNumColumns(2);
            if (viewType.equalsIgnoreCase(getString(R.string.action_gridview))) {
                listView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            } else if (viewType.equalsIgnoreCase(getString(R.string.action_listview))) {
                listView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
            }
            gridAdapter = new FolderGridAdapter();
            gridView.setAdapter(gridAdapter);
            listAdapter = new FolderListAdapter();
            listView.setAdapter(listAdapter);
            externalStorage = new File(Environment.getExternalStorageState());
            loadMediaFolders();
            // The category argument becomes the action bar title.
            actionBar.setTitle(categoryFinal);
        } else categoryFinal = "";

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MainActivity.prepareFolderOpen();
                Bundle bundle = new Bundle();
                // The tapped position indexes folders directly. The folder path, the category, the
                // getSize() value as id and the getModified() value as bucketName go to the detail
                // page.
                bundle.putString("homeDir", folders.get(position).getName());
                bundle.putString("category", categoryFinal);
                bundle.putLong("id", folders.get(position).getSize());
                bundle.putString("bucketName", folders.get(position).getModified());
                detailFragment = new FileListFragment();
                detailFragment.setArguments(bundle);

                ((MainActivity) getActivity()).showFragment(detailFragment, true);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MainActivity.prepareFolderOpen();
                Bundle bundle = new Bundle();
                // Same extras as the grid listener, except that bucketName is not passed.
                bundle.putString("homeDir", folders.get(position).getName());
                bundle.putString("category", categoryFinal);
                bundle.putLong("id", folders.get(position).getSize());
                detailFragment = new FileListFragment();
                detailFragment.setArguments(bundle);

                ((MainActivity) getActivity()).showFragment(detailFragment, true);
            }
        });
    }


    /**
     * Adapter for grid view
     */
    class FolderGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return folders.size();
        }

        @Override
        public Object getItem(int position) {
            return folders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every cell reports id 0.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            GridItemHolder holder;
            // A new cell is inflated only when no recycled view is given; the holder is kept on
            // the view's tag.
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.view_gallerygrid_item, viewGroup, false);
                holder = new GridItemHolder();
                view.setTag(holder);
            } else {
                holder = (GridItemHolder) view.getTag();
            }

            holder.childCount = (TextView) view.findViewById(R.id.childCount);
            holder.folderName = (TextView) view.findViewById(R.id.folderName);
            holder.image = (ImageView) view.findViewById(R.id.image);
            File file = new File(folders.get(i).getName());
            // Shows the last segment of the folder path, such as Camera for /storage/DCIM/Camera.
            holder.folderName.setText("" + file.getName());
            String url = "file:///" + folders.get(i).getPath();
            // Glide loads the getPath() value as a file URL, showing a transparent placeholder
            // until the image arrives.
            Glide.with(view.getContext()).load(url).centerCrop().placeholder(R.drawable.bgtransparent).crossFade().into(holder.image);

            // The getType() value is shown as the cell's child count.
            int count = folders.get(i).getType();
            holder.childCount.setText("" + count);

            // Alpha is set on every call because a recycled view may come from a dimmed cell;
            // selected positions show at 0.45 opacity.
            if (multiSelect) {
                if (selectedPositions.contains(new Integer(i)))
                    view.setAlpha(0.45f);
                else
                    view.setAlpha(1f);
            } else
                view.setAlpha(1f);
            return view;
        }

        class GridItemHolder {
            TextView folderName, childCount;
            ImageView image;
        }
    }

    @Override
    public void onSortChanged(String type, String order) {
        sortFolders(type, order);
    }

    /**
     * Dialog with sort-key radio buttons and ascending and descending buttons. Each button sends
     * the checked radio label as the sort type and its own label as the order.
     */
    public static class SortDialogFragment extends DialogFragment {
        int dialogWidth;

        /**
         * The listener becomes the dialog's target fragment, which the fragment manager restores
         * with the dialog, so a result after recreation reaches the live fragment.
         */
        public static SortDialogFragment newInstance(MediaSortListener listener) {
            SortDialogFragment fragment = new SortDialogFragment();
            // The listener must be a Fragment, or this cast throws ClassCastException.
            fragment.setTargetFragment((Fragment) listener, 0);
            Bundle args = new Bundle();
            fragment.setArguments(args);
            return fragment;
        }

        private void setupButtons(final View view) {
            final Button descending = (Button) view.findViewById(R.id.descending);
            final Button ascending = (Button) view.findViewById(R.id.ascending);
            final RadioGroup rdgSort = (RadioGroup) view.findViewById(R.id.rdgSort);
            final RadioButton rdbName = (RadioButton) view.findViewById(R.id.rdbName);
            final RadioButton rdbLastModified = (RadioButton) view.findViewById(R.id.rdbLastModified);
            final RadioButton rdbSize = (RadioButton) view.findViewById(R.id.rdbSize);
            // Taken from the target fragment; when it is null, the buttons only close the dialog.
            final MediaSortListener sortListener = (MediaSortListener) getTargetFragment();
            // check the radio button of the saved sort type
            String sortType = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE).getString("MediaSortType", getString(R.string.sort_lastModify));
            // The saved type is the radio label picked last time, so matching the labels restores
            // that choice; if none matches, no button is checked.
            if (sortType.equalsIgnoreCase(rdbName.getText().toString()))
                rdbName.setChecked(true);
            else if (sortType.equalsIgnoreCase(rdbLastModified.getText().toString()))
                rdbLastModified.setChecked(true);
            else if (sortType.equalsIgnoreCase(rdbSize.getText().toString()))
                rdbSize.setChecked(true);

            descending.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioButton radioButton = (RadioButton) view.findViewById(rdgSort.getCheckedRadioButtonId());
                    if (sortListener != null) {
                        // Labels are passed as they are, so sortFolders reorders only when they
                        // match its sort string resources, ignoring case.
                        sortListener.onSortChanged(radioButton.getText().toString(), descending.getText().toString());
                    }
                    getDialog().dismiss();
                }
            });

            ascending.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioButton radioButton = (RadioButton) view.findViewById(rdgSort.getCheckedRadioButtonId());
                    if (sortListener != null) {
                        sortListener.onSortChanged(radioButton.getText().toString(), ascending.getText().toString());
                    }
                    getDialog().dismiss();
                }
            });
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                      Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            View rootView = inflater.inflate(R.layout.dialog_media_sort, container,
                    false);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // The dialog width is the screen width less 50 pixels, so 1080 gives 1030; onStart
            // applies it.
            dialogWidth = displayMetrics.widthPixels - 50;
            setupButtons(rootView);
            return rootView;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            // requestFeature must run before the dialog's content is set, which DialogFragment
            // does after this method returns.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE); // no title bar
            return dialog;
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null) {
                // Applied in onStart, once the dialog has been created and given its content.
                dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                        Color.WHITE));
            }
        }
    }


    /**
     * List rows with thumbnail, name, count and date, drawn from the same folders list as the grid
     * adapter.
     */
    class FolderListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return folders.size();
        }

        @Override
        public Object getItem(int position) {
            return folders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ListItemHolder holder;
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.view_list_view_item, viewGroup, false);
                holder = new ListItemHolder();
                view.setTag(holder);
            } else {
                holder = (ListItemHolder) view.getTag();
            }
            holder.thumbnail = ((ImageView) view.findViewById(R.id.folderImage));
            holder.fileCount = ((TextView) view.findViewById(R.id.noOfChildFile));
            holder.folderName = ((TextView) view.findViewById(R.id.folderName));
            holder.moreOption = ((ImageView) view.findViewById(R.id.moreOption));
            holder.creationDate = ((TextView) view.findViewById(R.id.folderCreationDate));
            // The more-options icon is hidden on every row.
            holder.moreOption.setVisibility(View.GONE);

            File file = new File(folders.get(i).getName());
            holder.folderName.setText("" + file.getName());
            String url = "file:///" + folders.get(i).getPath();
            Glide.with(view.getContext()).load(url).centerCrop().placeholder(R.drawable.bgtransparent).crossFade().into(holder.thumbnail);
            // The getType() value is shown as the row's file count, as in the grid.
            holder.fileCount.setText("" + folders.get(i).getType());
            SimpleDateFormat stf = new SimpleDateFormat("dd MMM yyyy");
            // getMimeType() is parsed as a number of milliseconds and formatted as day, short
            // month and year; when it is null, the date text is not touched.
            if (folders.get(i).getMimeType() != null)
                holder.creationDate.setText("" + stf.format(Double.parseDouble(folders.get(i).getMimeType())));
            return view;
        }

        class ListItemHolder {
            TextView folderName, fileCount, creationDate;
            ImageView thumbnail, moreOption;
        }
    }
}
