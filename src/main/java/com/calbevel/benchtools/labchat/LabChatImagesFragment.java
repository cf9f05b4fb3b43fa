/*
 * Shows a grid of stored photo records for choosing a Lab Chat attachment, with menu actions to go
 * back, capture a new one or pick from the gallery. onStart reloads the records from the database
 * into the photos list, and the adapter and the click listener both read that list. Choosing an
 * item whose file is on the device sets LabChatMessageFragment's static attachment fields and pops
 * the back stack. A missing file is downloaded first when online. A gallery pick comes back
 * through onActivityResult, which copies the image into the journal folder and saves a new record.
 */
package com.calbevel.benchtools.labchat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.lornetec.utility.Functions;
import com.calbevel.benchtools.ContentFragment;
import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.DownloadImage;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.journal.album.ImageAdapter;
import com.calbevel.benchtools.journal.album.JournalCamera;
import com.calbevel.benchtools.journal.album.JournalVideo;
import com.calbevel.benchtools.journal.album.PhotoDBHelper;
import com.calbevel.benchtools.journal.album.PhotoRecord;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

public class LabChatImagesFragment extends ContentFragment {
    /**
     * Shared by the adapter and the click listener. A grid position indexes straight into this
     * list, so it must not change between building the adapter and a click.
     */
    ArrayList<PhotoRecord> photos = new ArrayList<>();
    Dao<PhotoRecord,Integer> dao;
    /**
     * Created in the download's onPreExecute and dismissed in its onPostExecute.
     */
    ProgressDialog pDialog;
    @InjectView(R.id.jn_gridview)
    GridView mGridView;
    /**
     * Request code passed to startActivityForResult; onActivityResult acts only when it gets this
     * value back.
     */
    private static final int SELECT_PICTURE = 100;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.jn_photos_preview, container, false);
        ButterKnife.inject(this, view);
        setHasOptionsMenu(true);
        return view;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.cl_image_main, menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = true;
        // Back pops this screen and returns true without calling the superclass. Any other item
        // also falls through to the superclass, whose result is returned even after capture or
        // pick ran here.
        if (item.getItemId() == R.id.back) {
            getFragmentManager().popBackStack();
        }else{
            if (item.getItemId() == R.id.jn_capture_menu) {
                // This screen is popped before JournalCamera is shown with "state" set to true in
                // its arguments.
                getFragmentManager().popBackStack();
                Bundle args = new Bundle();
                args.putBoolean("state", true);
                JournalCamera journalFragment = new JournalCamera();
                journalFragment.setArguments(args);
                getMainActivity().setContentFragment(journalFragment);
            }
            if(item.getItemId() == R.id.jn_photos_menu) {
                Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, SELECT_PICTURE);
            }
            success = super.onOptionsItemSelected(item);
        }
        return success;
    }
    @Override
    public void onResume(){
        super.onResume();
        getActivity().getActionBar().setTitle(R.string.lab_chat);
        getActivity().getActionBar().setIcon(R.drawable.icon_labchat);
    }
    @Override
    public void onStart() {
        super.onStart();
        // Loading in onStart rebuilds the grid each time the fragment becomes visible, including
        // after returning from the camera or the gallery.
        loadImages();
    }
    private void loadImages() {
        photos.clear();
        CloseableIterator<PhotoRecord> iterator = null;
        try {
            dao = DBHelper.instance(getActivity()).getDao(PhotoRecord.class);
            iterator = dao.iterator();
            photos.clear();
            while (iterator.hasNext()) {
                iterator.moveToNext();
                PhotoRecord photo = iterator.current();
                String imageKey;
                // Type 1 records are checked by their full local path; all other types are checked
                // by their thumbnail path.
                if (photo.type == 1) {
                    imageKey = photo.getLocalPath();
                } else {
                    imageKey = photo.getThumbLocalPath();
                }
                File image = new File(imageKey);
                // A record with an empty amazonPath is kept only if its local file exists, while a
                // record with a remote path is always kept so it can be downloaded on tap. For
                // example, an empty amazonPath with no file on disk is dropped.
                if (photo.amazonPath.isEmpty()) {
                    if (image.exists()) {
                        photos.add(photo);
                    }
                } else {
                    photos.add(photo);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (iterator != null) {
                // Runs in finally so the iterator's database cursor is released whether or not the
                // loop failed.
                iterator.closeQuietly();
            }
        }
        ImageAdapter adapter = new ImageAdapter(getActivity(), photos);
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                final PhotoRecord photo = photos.get(position);
                String imageKey;
                if (photo.type == 1) {
                    imageKey = photo.getLocalPath();
                } else {
                    imageKey = photo.getThumbLocalPath();
                }
                File image = new File(imageKey);
                // A file already on disk is attached at once; otherwise a download is needed,
                // which requires a network connection.
                if (image.exists()) {
                    LabChatMessageFragment.isImgAttachment = true;
                    LabChatMessageFragment.photo = photo;
                    getFragmentManager().popBackStack();
                } else {
                    if (com.lornetec.utility.Functions.isOnline(getActivity())) {
                        DownloadImage download = new DownloadImage() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                pDialog = new ProgressDialog(getActivity());
                                pDialog.setMessage("Loading! Please, wait...");
                                pDialog.show();
                            }
                            @Override
                            protected void onPostExecute(String file_url) {
                                super.onPostExecute(file_url);
                                pDialog.dismiss();
                                // After the download, type 1 records go through
                                // JournalCamera.saveBitmap and others through
                                // JournalVideo.createThumbnail, both keyed by photoName, before
                                // the record is attached.
                                if (photo.type == 1) {
                                    JournalCamera.saveBitmap(photo.photoName);
                                } else {
                                    JournalVideo.createThumbnail(photo.photoName);
                                }
                                LabChatMessageFragment.isImgAttachment = true;
                                LabChatMessageFragment.photo = photo;
                                getFragmentManager().popBackStack();
                            }
                        };
                        // Downloads from amazonPath into the record's local path, whatever its
                        // type.
                        download.execute(photo.amazonPath, photo.getLocalPath());
                    } else {
                        com.lornetec.utility.Functions.showAlertMessage(getActivity(), R.string.no_network_connection);
                    }
                }
            }});
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Results that are not RESULT_OK, or that carry another request code, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_PICTURE) {
                Uri selectedImageUri = intent.getData();
                // A null path is turned into FileNotFoundException, so that case leaves the screen
                // the same way a failed read does.
                String selectedImagePath = Functions.getPath(getActivity(), selectedImageUri);
                  FileInputStream fIn = null;
                BufferedInputStream bufferStream = null;
                try {
                    if (selectedImagePath == null) {
                        throw new FileNotFoundException();
                    }
                    fIn = new FileInputStream(selectedImagePath);
                    bufferStream = new BufferedInputStream(fIn);
                    byte[] bMapArray = new byte[bufferStream.available()];
                    bufferStream.read(bMapArray);
                    // The current time in milliseconds becomes the file name. For example, 12345
                    // gives benchtools/journal/12345.jpg under external storage, and the same name
                    // is stored in the record.
                    String fileName = String.valueOf(System.currentTimeMillis());
                    File newFile = new File(Environment.getExternalStorageDirectory() + "/benchtools/journal/" + fileName + ".jpg");

                    // The copy is written through the ContentResolver to a file Uri for the new
                    // path.
                    OutputStream fos =  getActivity().getContentResolver().openOutputStream(Uri.fromFile(newFile));

                    fos.write(bMapArray);
                    fos.flush();
                    fos.close();

                   PhotoRecord photo = new PhotoRecord();
                   photo.photoName = fileName;
                   photo.createDate = new Date();
                   photo.state = 4;
                   // The record is saved first, and then JournalCamera.saveBitmap is called with
                   // the same file name.
                   PhotoDBHelper.savePhotoRecord(photo, getActivity());
                   JournalCamera.saveBitmap(fileName);
                }
                catch(FileNotFoundException e) {
                    // A missing path or a failed read or write pops this screen; no record is
                    // saved in either case.
                    getFragmentManager().popBackStack();
                }
                catch (IOException ioe) {
                    getFragmentManager().popBackStack();
                }
                finally {
                    // Both streams are closed in finally, whatever happened above, and any error
                    // while closing them is ignored.
                    try {
                        if (fIn != null) {
                            fIn.close();
                        }
                        if (bufferStream != null) {
                            bufferStream.close();
                        }
                    }
                    catch (IOException ioe) {
                    }
                }
            }
        }
    }
}
