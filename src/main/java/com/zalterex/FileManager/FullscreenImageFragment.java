/*
 * Shows one image full screen, loaded with Glide from the path in the "filePath" argument, and
 * offers menu actions on it. Share, open, edit and set-as hand the file to other apps through
 * intents, and properties opens FilePropertiesDialog. Copy and move record the path in the shared
 * BrowseState and pop back to the previous screen. Delete goes through DeleteConfirmationDialog,
 * which calls onResult here; on confirmation the file and its MediaStore row are removed and the
 * viewer is popped.
 */
package com.zalterex.FileManager;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalterex.filemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FullscreenImageFragment extends Fragment implements DeleteConfirmationDialog.ConfirmListener{
    /**
     * Set only when arguments are present; every menu action reads it.
     */
    File file;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        View rootView=inflater.inflate(R.layout.fragment_fullscreen_image,container,
                false);

        ImageView imageView=(ImageView)rootView.findViewById(R.id.pageImage);
        setHasOptionsMenu(true);
        if(getArguments()!=null) {
            file=new File(getArguments().getString("filePath"));
            String url = "file:///"+file.getPath();
            // The transparent placeholder shows until the image has loaded, then the image
            // cross-fades in.
            Glide.with(rootView.getContext()).load(url).placeholder(R.drawable.bgtransparent).crossFade().into(imageView);
        }
        return rootView;
    }

    void showProperties(){
        FilePropertiesDialog dialogFragment=new FilePropertiesDialog();
        Bundle args=new Bundle();
        args.putString("selFile",file.getAbsolutePath().toString());
        dialogFragment.setArguments(args);
        dialogFragment.show(getFragmentManager(), "FileProperties");
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops items added by the activity or other fragments, so only this
        // screen's menu is shown.
        menu.clear();
        inflater.inflate(R.menu.fragment_fullscreen_image, menu);
    }


    void confirmDelete(ArrayList<File> selectedList){
        // Paths travel as absolute strings because the dialog reads them back from its bundle as a
        // string list.
        ArrayList<String> selectedPaths=new ArrayList<>();
        for(int i=0;i<selectedList.size();i++)
            selectedPaths.add(selectedList.get(i).getAbsolutePath());

        DeleteConfirmationDialog dialog=DeleteConfirmationDialog.newInstance(this);
        Bundle args=new Bundle();
        args.putStringArrayList("selFilePath",selectedPaths);
        // Replaces the empty bundle that newInstance set; the "selFilePath" key must match the one
        // the dialog reads.
        dialog.setArguments(args);
        dialog.show(getFragmentManager(), "FileDeleteConfirmation");
    }

    @Override
    public void onResult(boolean confirmed, List<String> selectedPaths) {
        // Cancel does nothing here; once confirmed, the file no longer exists, so the viewer
        // leaves by popping the back stack.
        if(confirmed) {
            List<File> files;
            files = new ArrayList<>();
            for (int i = 0; i < selectedPaths.size(); i++)
                files.add(new File(selectedPaths.get(i)));
            FileUtils.deleteAll(files,getActivity());
            getActivity().getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        List<File> files;
        switch (id){
            case R.id.nav_share:

                Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);

                sendIntent.setType("image/*");
                ArrayList<Uri> files2=new ArrayList<>();
                // A single-element list, because ACTION_SEND_MULTIPLE takes a list of streams.
                files2.add(Uri.fromFile(file));
                sendIntent.putExtra(Intent.EXTRA_STREAM,files2);
                getActivity().startActivity(Intent.createChooser(sendIntent, getActivity()
                        .getResources().getString(R.string.share_result)));
                break;

            // Edit and Open With both hand the file to openFile, so they behave the same.
            case R.id.action_edit:
                FileUtils.openFile(getActivity(),file);
                break;

            case R.id.action_openWith:
                FileUtils.openFile(getActivity(),file);
                break;

            case R.id.action_setAs:
                Uri path = Uri.fromFile(file);
                // ACTION_ATTACH_DATA lets the chosen app use the image elsewhere, for example as
                // wallpaper or a contact photo.
                Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA);
                setAs.addCategory(Intent.CATEGORY_DEFAULT);
                setAs.setDataAndType(path, "image/*");
                setAs.putExtra("mimeType", "image/jpeg");
                startActivity(Intent.createChooser(setAs, getString(R.string.setAs)));
                break;

            case R.id.action_properties:
                showProperties();
                break;

            case R.id.action_copy:
                 files = new ArrayList<>();
                files.add(file);
                // Adds to the shared selection without clearing it, so paths chosen earlier stay;
                // this screen only records the path and mode before popping back.
                BrowseState.INSTANCE.selectedPaths.add(files.get(0).getAbsolutePath());
                BrowseState.INSTANCE.setMode("Copy");
                getActivity().getSupportFragmentManager().popBackStackImmediate();
                break;

            case R.id.action_move:
                files = new ArrayList<>();
                files.add(file);
                BrowseState.INSTANCE.selectedPaths.add(files.get(0).getAbsolutePath());
                // Same as copy, except that the mode is "Cut".
                BrowseState.INSTANCE.setMode("Cut");
                getActivity().getSupportFragmentManager().popBackStackImmediate();
                break;

            case R.id.delete:
                files = new ArrayList<>();
                files.add(file);
                // The cast holds because files was just created as an ArrayList.
                confirmDelete((ArrayList<File>) files);
                break;
        }
        // Every item is reported as consumed, including ids not handled above.
        return true;
    }
}
