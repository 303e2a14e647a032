/*
 * Builds the home screen of category tiles and storage cards. It counts images, videos, music,
 * user and system launcher apps, downloads, documents, archives and recent files, shows total,
 * free and used space for the primary volume and for one secondary volume when found, and draws a
 * ring chart of the used share. Counts come from MediaStore queries, the package manager and a
 * folder listing, and are filled in only when MainActivity reports storage permission. Tapping a
 * tile opens a MediaFolderFragment or FileListFragment through MainActivity.showFragment, with a
 * Bundle naming a category or a home directory. The layout sits inside a FrameLayout so it can be
 * rebuilt in place on configuration changes.
 */
package com.zalterex.FileManager;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalterex.filemanager.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CategoryFragment extends android.support.v4.app.Fragment implements View.OnClickListener{

	private LinearLayout externalMemory;
	private LinearLayout internalMemory;
	private LinearLayout imagesLayout;
	private LinearLayout videosLayout;
	private LinearLayout musicLayout;
	private LinearLayout userAppsLayout;
	private LinearLayout systemAppsLayout;
	private LinearLayout compressedLayout;
	private LinearLayout documentsLayout;
	private LinearLayout downloadsLayout;
	private LinearLayout recentLayout;

	private TextView imageCount ;
	private TextView videoCount ;
	private TextView musicCount ;
	private TextView userAppsCount ;
	private TextView systemAppsCount ;
	private TextView compressedCount ;
	private TextView documentsCount ;
	private TextView downloadsCount ;
	private TextView internalStats;
	private TextView externalStats;
	private TextView recentCount;
	private ImageView internalChart;
	private ImageView externalChart;
	/**
	 * Last fragments opened from a tile; each tap replaces them with a new instance.
	 */
	FileListFragment  folderFragment;
	MediaFolderFragment mediaFragment;
	String TAG = "CategoryFragment";
	String DOWNLOADS_CATEGORY = "Downloads";
	String INTERNAL_MEMORY_CATEGORY = "InternalMemory";
	String EXTERNAL_MEMORY_CATEGORY = "ExternalMemory";
	String SEL_CATEGORY_KEY = "SelCategory";

	/**
	 * Category of the last tile tapped, saved under "category" in onSaveInstanceState and kept
	 * across activity recreation because the instance is retained.
	 */
	String selectedCategory;


	/**
	 * Counts launcher activities, not packages, whose app has FLAG_SYSTEM equal to systemApps, so
	 * an app with two launcher entries counts twice; true counts system apps, false user apps.
	 */
	private int countLauncherApps(boolean systemApps){
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		final List<ResolveInfo> apps = getActivity().getPackageManager().queryIntentActivities(intent, 0);
		List<ResolveInfo> selected = new ArrayList<ResolveInfo>();
		for (int x=0;x<apps.size();x++){
			if(systemApps == isSystemApp(apps.get(x))){
				selected.add(apps.get(x));
			}
		}
		return selected.size();
	}
	private boolean isSystemApp(ResolveInfo rInfo) {
		return (rInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}

	private int countDocuments(){
		// Turns each extension into its MIME type so the query can match MediaStore's MIME_TYPE
		// column; the seven types fill the seven placeholders of IN(?,?,?,?,?,?,?) in order.
		String[] type = new String[] {MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf"),MimeTypeMap.getSingleton().getMimeTypeFromExtension("txt"),
				MimeTypeMap.getSingleton().getMimeTypeFromExtension("doc"),MimeTypeMap.getSingleton().getMimeTypeFromExtension("xls"),
				MimeTypeMap.getSingleton().getMimeTypeFromExtension("ppt"),MimeTypeMap.getSingleton().getMimeTypeFromExtension("xlsx"),
				MimeTypeMap.getSingleton().getMimeTypeFromExtension("docx")};
		// Only _ID is fetched because just the row count is used; the finally block closes the
		// cursor on every path.
		Cursor cursor = getActivity().getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[] {MediaStore.Files.FileColumns._ID}, MediaStore.Files.FileColumns.MIME_TYPE + " IN(?,?,?,?,?,?,?) ", type, null);
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}
	private int countDownloads(){
		// Only direct entries of the Downloads folder on primary storage are counted, files and
		// subfolders alike, without looking inside subfolders.
		String downloadsFilePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS;
		File downloads = new File(downloadsFilePath);
		File[] allDownloads = downloads.listFiles();
		// listFiles gives null when the folder is missing or can't be listed, which counts as 0.
		return allDownloads == null ? 0 : Arrays.asList(allDownloads).size();
	}
	private int countRecent(){
		// The LIMIT is appended to the sort order, so the count is capped at the 200 most recently
		// modified entries; with 350 matching rows the tile shows 200.
		Cursor cursor = getActivity().getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[] {MediaStore.Files.FileColumns._ID,MediaStore.Files.FileColumns.DATE_MODIFIED,MediaStore.Files.FileColumns.DATA}, null, null, MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC Limit 200");
		try {
			// An empty cursor fails moveToFirst and gives 0.
			if(cursor.moveToFirst()){
				return cursor.getCount();
			}
			return 0;
		} finally {
			cursor.close();
		}
	}
	private int countCompressed(){
		// Matches rows whose MIME type is the one MimeTypeMap gives for zip or for rar.
		Cursor cursor = getActivity().getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[] {MediaStore.Files.FileColumns._ID}, MediaStore.Files.FileColumns.MIME_TYPE + " IN(?,?) ", new String[] {MimeTypeMap.getSingleton().getMimeTypeFromExtension("zip"),MimeTypeMap.getSingleton().getMimeTypeFromExtension("rar")}, null);
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}
	/**
	 * Picks the Images, Video or Audio media table by comparing category, ignoring case, with the
	 * localized cat_image, cat_video and cat_music strings, and returns that table's row count.
	 * Any exception during the query is printed and gives 0.
	 */
	private int countCategory(String category){
		Cursor cursor;
		Uri queryUri = null;
		int count = 0;
		String[] projection  = new String[] {};
		try {

			String orderBY = "";
			if (category.equalsIgnoreCase(getString(R.string.cat_image))) {
				queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				projection  = new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
				orderBY = MediaStore.Images.Media.DATE_TAKEN;
			} else if (category.equalsIgnoreCase(getString(R.string.cat_video))) {
				queryUri = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				projection  = new String[] { MediaStore.Video.Media.DATA,MediaStore.Video.Media._ID };
				orderBY = MediaStore.Images.Media.DATE_TAKEN;
			} else if (category.equalsIgnoreCase(getString(R.string.cat_music))) {
				queryUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				projection  = new String[] { MediaStore.Audio.Media.DATA,MediaStore.Audio.Media._ID };
				orderBY = MediaStore.Audio.Media.TITLE_KEY;
			}


			// The sort order has no effect on the count; only the chosen table matters.
			cursor = getActivity().getContentResolver().query(queryUri, projection, null, null, orderBY + " DESC");
			cursor.moveToFirst();
			count = cursor.getCount();
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;

	}

	/**
	 * Stores every tile, counter, stats text and chart of the freshly inflated layout in fields
	 * and makes this fragment the click handler of each tile, so onClick tells them apart by view
	 * id. It must run after every inflation because the previous views are discarded.
	 */
	private void bindViews(View rootView){
		imagesLayout = (LinearLayout) rootView.findViewById(R.id.images);
		videosLayout = (LinearLayout) rootView.findViewById(R.id.videos);
		musicLayout = (LinearLayout) rootView.findViewById(R.id.music);
		userAppsLayout = (LinearLayout) rootView.findViewById(R.id.userApps);
		systemAppsLayout = (LinearLayout) rootView.findViewById(R.id.systemApps);
		compressedLayout = (LinearLayout) rootView.findViewById(R.id.compressed);
		documentsLayout = (LinearLayout) rootView.findViewById(R.id.documents);
		downloadsLayout = (LinearLayout) rootView.findViewById(R.id.downloads);
		recentLayout = (LinearLayout) rootView.findViewById(R.id.recent);

		imageCount = (TextView) rootView.findViewById(R.id.imgCnt);
		videoCount = (TextView) rootView.findViewById(R.id.videoCnt);
		musicCount = (TextView) rootView.findViewById(R.id.musicCnt);
		userAppsCount = (TextView) rootView.findViewById(R.id.userAppsCnt);
		systemAppsCount = (TextView) rootView.findViewById(R.id.systemAppsCnt);
		compressedCount = (TextView) rootView.findViewById(R.id.compressedCnt);
		documentsCount = (TextView) rootView.findViewById(R.id.documentsCnt);
		downloadsCount = (TextView) rootView.findViewById(R.id.downloadsCnt);
		internalStats = (TextView) rootView.findViewById(R.id.storage1MemStats1);
		externalStats = (TextView) rootView.findViewById(R.id.storage1MemStats2);
		recentCount = (TextView) rootView.findViewById(R.id.recentCnt);
		internalChart = (ImageView) rootView.findViewById(R.id.storage1);
		externalChart = (ImageView) rootView.findViewById(R.id.storage2);
		internalMemory = (LinearLayout) rootView.findViewById(R.id.internalMemory);
		externalMemory = (LinearLayout) rootView.findViewById(R.id.externalMemory);

		imagesLayout.setOnClickListener(this);
		videosLayout.setOnClickListener(this);
		musicLayout.setOnClickListener(this);
		userAppsLayout.setOnClickListener(this);
		systemAppsLayout.setOnClickListener(this);
		compressedLayout.setOnClickListener(this);
		documentsLayout.setOnClickListener(this);
		downloadsLayout.setOnClickListener(this);
		recentLayout.setOnClickListener(this);
		internalMemory.setOnClickListener(this);
		externalMemory.setOnClickListener(this);

	}

	private void buildView(LayoutInflater inflator, ViewGroup container){
		// Old children are dropped first; otherwise a rebuild on configuration change would stack
		// a second layout over the first.
		container.removeAllViewsInLayout();	
		// Passing the container as root attaches the inflated layout to it and returns the
		// container, which bindViews then searches.
		View tempRootView = inflator.inflate(R.layout.fragment_category_list, container);
		bindViews(tempRootView);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		super.onCreateView(inflater, container, savedInstanceState);
		// A plain FrameLayout stays the fragment's root view, so buildView can swap its contents
		// without replacing the root.
		FrameLayout rootView = new FrameLayout(getActivity());
		buildView(inflater, rootView); 
		updateCounts();
		return rootView;
	}

	public void updateCounts(){
		// Without storage permission nothing is queried and the views keep the values from the
		// layout.
		if(!MainActivity.hasStoragePermission(getActivity())){
			return;
		}
		imageCount.setText("" + countCategory(getString(R.string.cat_image)));
		videoCount.setText("" + countCategory(getString(R.string.cat_video)));
		musicCount.setText("" + countCategory(getString(R.string.cat_music)));
		userAppsCount.setText(""+countLauncherApps(false));
		systemAppsCount.setText(""+countLauncherApps(true));
		downloadsCount.setText("" + countDownloads());
		documentsCount.setText("" + countDocuments());
		compressedCount.setText("" + countCompressed());
		recentCount.setText("" + countRecent());
		String baseDirExt = "";
		// getExternalFilesDirs gives the app's files folder on each storage volume, the primary
		// one first; an entry is null when its volume is not available.
		File[] externalStorageVolumes =
				ContextCompat.getExternalFilesDirs(getContext().getApplicationContext(), null);
		String baseDir = String.valueOf(Environment.getExternalStorageDirectory());
		// Only arrays of two or three entries are used, taking the last entry as the secondary
		// volume; any other length, or a null entry, leaves baseDirExt empty and the external card
		// hidden.
		if(externalStorageVolumes !=null && externalStorageVolumes.length > 1){
			if(externalStorageVolumes.length == 2)
			{
				if (externalStorageVolumes[1] != null) {
					baseDirExt = externalStorageVolumes[1].getAbsolutePath();
					int end = baseDirExt.indexOf("/Android");
					// Cutting at "/Android" keeps the volume root, e.g.
					// "/storage/ABCD-1234/Android/data/app/files" becomes "/storage/ABCD-1234".
					baseDirExt = baseDirExt.substring(0,end);
				}
			}

			if(externalStorageVolumes.length == 3){
				if (externalStorageVolumes[2] != null) {
					baseDirExt = externalStorageVolumes[2].getAbsolutePath();
					int end = baseDirExt.indexOf("/Android");
					baseDirExt = baseDirExt.substring(0,end);
				}
			}
		}

		// Formats with at most two decimals and no trailing zeros, e.g. 12.5 shows as "12.5" and
		// 12.0 as "12".
		DecimalFormat df = new DecimalFormat("#.##"); 

		if(!"".equalsIgnoreCase(baseDirExt)){
			File extstorage = new File(baseDirExt);
			// Bytes are divided by 1073741824, which is 2^30, giving gigabytes; 32212254720 bytes
			// becomes 30.0.
			double totalGB = extstorage.getTotalSpace()/1073741824.0;
			double freeGB = extstorage.getFreeSpace()/1073741824.0;
			double usedGB = totalGB - freeGB;
			String stats="";
			stats = " Total:"+ df.format(totalGB)+"GB"+"\n"+" Free:"+ df.format(freeGB)+"GB"+"\n"+"Used:"+ df.format(usedGB)+"GB";
			externalStats.setText(stats);
			// Used share as a percentage from 0 to 100: 24 used of 32 total gives 0.75, times 100
			// gives 75.
			float percentage = (float)(usedGB/totalGB);
			percentage = percentage * 100;
			drawStorageChart(externalChart,percentage);
		} else {
			// No secondary volume was found, so its card is removed from the layout.
			externalMemory.setVisibility(View.GONE);
		}
		
		// The primary volume's card is filled on every call, from the path Environment reports.
		File storage = new File(baseDir);
		double totalGB = storage.getTotalSpace()/1073741824.0;
		double freeGB = storage.getFreeSpace()/1073741824.0;
		double usedGB = totalGB - freeGB;
		String stats="";
		stats = "Total:"+ df.format(totalGB)+"GB"+"\n"+" Free:"+ df.format(freeGB)+"GB"+"\n"+"Used:"+ df.format(usedGB)+"GB";
		internalStats.setText(stats);
		float percentage = (float)(usedGB/totalGB);
		percentage = percentage * 100;
		drawStorageChart(internalChart,percentage);
	}
	/**
	 * Draws a 350 by 350 ring: a full background circle in storageColor, then an accent arc over
	 * the used share starting at 12 o'clock, and the percentage text in the middle. usedGB holds a
	 * percentage from 0 to 100, as updateCounts passes it.
	 */
	private void drawStorageChart(ImageView image,float usedGB){
		Bitmap bmp = Bitmap.createBitmap(350, 350, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint();
		paint.setColor(getResources().getColor(R.color.storageColor));
		paint.setStrokeWidth(25);
		paint.setStyle(Paint.Style.STROKE);
		// Circle centred at 175,175 with radius 150; the 25-pixel stroke covers 137.5 to 162.5
		// pixels from the centre.
		canvas.drawCircle(175, 175, 150, paint);
		paint.setColor(Color.parseColor("#2aacb6"));
		paint.setStrokeWidth(25);
		paint.setStyle(Paint.Style.FILL);
		RectF oval2 = new RectF();
		paint.setStyle(Paint.Style.STROKE);
		// The box 25..325 describes the same circle of radius 150, so the arc lies exactly on the
		// background ring.
		oval2.set(25,25,325,325);
		// On the canvas, angle 270 is 12 o'clock and the sweep runs clockwise; a percentage of 75
		// sweeps 360*75/100 = 270 degrees.
		canvas.drawArc(oval2, 270, 360*usedGB/100, false, paint);
		String intpercent = null;
		paint.setStrokeWidth(4);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.parseColor("#2aacb6"));
		paint.setTextSize(50);
		DecimalFormat df = new DecimalFormat("#.##"); 
		intpercent = df.format(usedGB)+"%"; 
		// CENTER alignment centres the text horizontally; the baseline is moved down by a third of
		// the 50-pixel size, to about 191.7, so the digits sit near the vertical middle.
		canvas.drawText(intpercent, 175, 175 + (paint.getTextSize() /3), paint); 
		image.setImageBitmap(bmp);
	}
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The instance outlives activity recreation, so fields such as selectedCategory and the
		// opened fragments are kept.
		setRetainInstance(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState){
		outState.putString("category", selectedCategory);
		
	}
	
	/**
	 * Does nothing without storage permission. Each tile records its category, builds arguments
	 * and opens its target with showFragment(..., true). Images and Video open a
	 * MediaFolderFragment with SelMedia 1 or 2; the other tiles open a FileListFragment, either
	 * with an empty homeDir and a category name, or, for Downloads and the two memory cards, with
	 * a homeDir path and no category.
	 */
	@Override
	public void onClick(View v) {
		if(MainActivity.hasStoragePermission(getActivity())){
		int id = v.getId();
		Bundle args = new Bundle();
		switch(id){
		case R.id.images:
			selectedCategory = "Images";
			args.putInt("SelMedia", 1);
			args.putString("category","Images");
			mediaFragment = new MediaFolderFragment();
			mediaFragment.setArguments(args);
			((MainActivity) getActivity()).showFragment(mediaFragment, true);
			break;
		case R.id.videos:
			selectedCategory = "Video";
			args.putInt("SelMedia", 2);
			args.putString("category","Video");
			mediaFragment = new MediaFolderFragment();
			mediaFragment.setArguments(args);
			((MainActivity) getActivity()).showFragment(mediaFragment, true);
			break;
		case R.id.music:
			selectedCategory = "Audio";
			args.putString("homeDir", "");
			args.putString("category", "Audio");
			folderFragment = new FileListFragment();
			folderFragment.setArguments(args);
			((MainActivity) getActivity()).showFragment(folderFragment, true);
			break;
		case R.id.userApps:
			selectedCategory = "User Apps";
			args.putString("homeDir", "");
			args.putString("category", "User Apps");
			folderFragment = new FileListFragment();
			folderFragment.setArguments(args);
			((MainActivity) getActivity()).showFragment(folderFragment, true);
			break;
		case R.id.systemApps:
			selectedCategory = "System Apps";
			args.putString("homeDir", "");
			args.putString("category", "System Apps");
			folderFragment = new FileListFragment();
			folderFragment.setArguments(args);
			((MainActivity) getActivity()).showFragment(folderFragment, true);
			break;
		case R.id.compressed:
			selectedCategory = "Compressed";
			args.putString("homeDir", "");
			args.putString("category", "Compressed");
			folderFragment = new FileListFragment();
			folderFragment.setArguments(args);
			((MainActivity) getActivity()).showFragment(folderFragment, true);
			break;
		case R.id.documents:
			selectedCategory = "Documents";
			args.putString("homeDir", "");
			args.putString("category", "Documents");
			folderFragment = new FileListFragment();
			folderFragment.setArguments(args);
			((MainActivity) getActivity()).showFragment(folderFragment, true);
			break;
		case R.id.downloads:
			selectedCategory = DOWNLOADS_CATEGORY;
			// Same Downloads path that countDownloads lists, so the opened list matches the
			// counted folder.
			String downloadsFilePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS;
			File downloads = new File(downloadsFilePath);
			Bundle args2 = new Bundle();
			args2.putString("homeDir", downloads.getAbsolutePath());
			folderFragment = new FileListFragment();
			folderFragment.setArguments(args2);
			((MainActivity) getActivity()).showFragment(folderFragment, true);
			break;
		case R.id.recent:
			selectedCategory = "Recent";
			args.putString("homeDir", "");
			args.putString("category", "Recent");
			folderFragment = new FileListFragment();
			folderFragment.setArguments(args);
			((MainActivity) getActivity()).showFragment(folderFragment, true);
			break;
		case R.id.internalMemory:
			selectedCategory = INTERNAL_MEMORY_CATEGORY;
			args.putString("homeDir", MainActivity.getInternalStorageDir().getAbsolutePath());
			folderFragment = new FileListFragment();
			folderFragment.setArguments(args);
			((MainActivity) getActivity()).showFragment(folderFragment, true);
			break;
			
		case R.id.externalMemory:
			selectedCategory = EXTERNAL_MEMORY_CATEGORY;
			// Repeats the volume lookup of updateCounts to find the secondary volume's root.
			String baseDirExt = "";
			File[] externalStorageVolumes =
					ContextCompat.getExternalFilesDirs(getContext().getApplicationContext(), null);
			if(externalStorageVolumes !=null && externalStorageVolumes.length > 1){
				if(externalStorageVolumes.length == 2)
				{
					if (externalStorageVolumes[1] != null) {
						baseDirExt = externalStorageVolumes[1].getAbsolutePath();
						int end = baseDirExt.indexOf("/Android");
						baseDirExt = baseDirExt.substring(0,end);
					}
				}

				if(externalStorageVolumes.length == 3){
					if (externalStorageVolumes[2] != null) {
						baseDirExt = externalStorageVolumes[2].getAbsolutePath();
						int end = baseDirExt.indexOf("/Android");
						baseDirExt = baseDirExt.substring(0,end);
					}
				}
			}
			File externalStorage = new File(baseDirExt);
			Bundle arg = new Bundle();
			arg.putString("homeDir",externalStorage.getAbsolutePath());
			folderFragment = new FileListFragment();
			folderFragment.setArguments(arg);
			((MainActivity) getActivity()).showFragment(folderFragment, true);
		}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// Re-inflates the layout under the new configuration and rebinds all fields. updateCounts
		// then fills the new views with the counts and charts again.
		buildView(inflater, (ViewGroup) getView());
		updateCounts();
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);
		MainActivity.setFolderViewActive(false);
	}
}
