/*
 * Shows a grid of photo records loaded from a local ORMLite table, under a custom action bar that
 * switches between browse and selection modes. In browse mode a tap opens a single-photo preview.
 * In selection mode each tap flips a record's enabled flag and adds or drops it in selectPhotos,
 * and the delete, attach and detach actions work from that map. Delete and detach first change
 * record states in the database, then call the server through Retrofit callbacks, which finish
 * deleting rows or move states on when the reply is "OK". onStart must look up the action bar
 * views before updateFields runs, and the fragment listens on the event bus only between onResume
 * and onPause.
 */
package com.calbevel.benchtools.journal.album;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.lornetec.utility.Functions;
import com.squareup.otto.Subscribe;
import com.calbevel.benchtools.ContentFragment;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.TimeUtils;
import com.calbevel.benchtools.api.Client;
import com.calbevel.benchtools.api.ClientFactory;
import com.calbevel.benchtools.api.JSONRequestLC;
import com.calbevel.benchtools.api.ResponseRequest;
import com.calbevel.benchtools.pubchase.Options;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class JournalAlbumMainFragment extends ContentFragment {
    /**
     * Request code for the gallery pick, matched again in onActivityResult.
     */
    private static final int SELECT_PICTURE = 100;
    @InjectView(R.id.jn_gridview)
    GridView mGridView;
    ImageAdapter adapter;
    /**
     * Backing list for the grid; loadPhotos refills it, and item clicks index into it by grid
     * position.
     */
    List<PhotoRecord> photos = new ArrayList<PhotoRecord>();
    /**
     * Keyed by photoName, so two records with the same name share one entry.
     */
    Map<String, PhotoRecord> selectPhotos = new HashMap<String, PhotoRecord>();
    /**
     * Fetched again by several methods and also used inside the server callbacks.
     */
    Dao<PhotoRecord, Integer> dao;
    ViewGroup mActionSection;
    ViewGroup mAttachSection;
    TextView mSelectTextView;
    ImageView mGalleryView;
    ImageView mCaptureView;
    ImageView mDeleteView;
    ImageView mAttachView;
    ImageView mDetachView;
    /**
     * False means browse mode and true means selection mode; onResume and detachPhotos set it back
     * to false.
     */
    private boolean isSelectImage = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.jn_photos_preview, container, false);
        // Fills mGridView, which updateFields and loadPhotos need before they run.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because the mode is reset to browse first, updateFields itself clears the selection and
        // reloads the grid before the explicit loadPhotos call.
        isSelectImage = false;
        selectPhotos.clear();
        updateFields();
        loadPhotos();
        // Needed for onJournalReload to receive events; undone in onPause.
        com.calbevel.benchtools.MainBus.bus.register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Inflated with no parent, so its layout params are passed separately to setCustomView
        // below.
        ViewGroup actionBarLayout = (ViewGroup) getActivity().getLayoutInflater().
                inflate(R.layout.jn_photo_preview_actionbar, null);
        LinearLayout.LayoutParams linnear_lay = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ActionBar.LayoutParams ActBarParams = new ActionBar.LayoutParams(linnear_lay);
        getActivity().getActionBar().setIcon(R.drawable.icon_journal);
        getActivity().getActionBar().setDisplayShowTitleEnabled(false);
        getActivity().getActionBar().setDisplayShowCustomEnabled(true);
        getActivity().getActionBar().setDisplayUseLogoEnabled(false);
        getActivity().getActionBar().setCustomView(actionBarLayout, ActBarParams);
        // These lookups must come before updateFields, which reads mSelectTextView, mAttachSection
        // and mActionSection; the lifecycle runs onStart before onResume's call.
        mSelectTextView = (TextView) actionBarLayout.findViewById(R.id.jn_select);
        mAttachSection = (ViewGroup) actionBarLayout.findViewById(R.id.section_attach);
        mActionSection = (ViewGroup) actionBarLayout.findViewById(R.id.section_action);
        mGalleryView = (ImageView) actionBarLayout.findViewById(R.id.jn_device_album_image);
        mCaptureView = (ImageView) actionBarLayout.findViewById(R.id.jn_take_picture);
        mDeleteView = (ImageView) actionBarLayout.findViewById(R.id.jn_delete_image);
        mAttachView = (ImageView) actionBarLayout.findViewById(R.id.jn_attach);
        mDetachView = (ImageView) actionBarLayout.findViewById(R.id.jn_remove);
        updateFields();
        mSelectTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either direction drops the current selection; going back to browse mode also
                // reloads the grid through updateFields.
                isSelectImage = !isSelectImage;
                updateFields();
                selectPhotos.clear();
            }
        });
        mCaptureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity().setContentFragment(new JournalCamera());
            }
        });
        mDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSelectedImages();
            }
        });
        mAttachView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSaveAsDialog();
            }
        });
        mDetachView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detachPhotos();
            }
        });
        mGalleryView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the system image picker; the chosen image comes back in onActivityResult
                // under SELECT_PICTURE.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, SELECT_PICTURE);
            }

        });
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(getClass().getName(), "onStop");
    }

    public void loadPhotos() {
        try {
            // Walks every row in the table and rebuilds photos from scratch each time.
            dao = com.calbevel.benchtools.DBHelper.instance(getActivity()).getDao(PhotoRecord.class);
            CloseableIterator<PhotoRecord> iterator = dao.iterator();
            photos.clear();
            while (iterator.hasNext()) {
                iterator.moveToNext();
                PhotoRecord obj = iterator.current();
                // Records in state 5 are left out of the grid; removeSelectedImages and the
                // offline delete path set that state.
                if (obj.state != 5) {
                    File f = null;
                    // Type 1 records are checked against their full local file, other types
                    // against their thumbnail, and only when a local path exists; otherwise f
                    // stays null.
                    if (obj.type == 1) {
                        f = new File(obj.getLocalPath());
                    } else {
                        if (obj.getLocalPath() != null) {
                            f = new File(obj.getThumbLocalPath());
                        }
                    }
                    // Photos not yet uploaded are shown only if their local file still exists
                    if (obj.amazonPath.isEmpty()) {
                        if (f != null && f.exists()) {
                            photos.add(obj);
                        }
                    } else {
                        // Records that have an amazonPath are shown even when no local copy
                        // exists.
                        photos.add(obj);
                    }
                }
            }
            Log.d(getClass().getName(), "size array " + photos.size());
            // A new adapter is built over the same photos list, so grid positions line up with
            // list indexes.
            adapter = new ImageAdapter(getActivity(), photos);
            mGridView.setAdapter(adapter);
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    PhotoRecord photo = photos.get(position);
                    if (!isSelectImage) {
                        Bundle bundle = new Bundle();
                        // Only the record's _id is handed on, under the key "photo_id".
                        bundle.putInt("photo_id", photo._id);
                        JournalPhotoPreview photoPreview = new JournalPhotoPreview();
                        photoPreview.setArguments(bundle);
                        getMainActivity().setContentFragment(photoPreview);
                    } else {
                        try {
                            // The flipped flag is saved right away; if the save fails an alert is
                            // shown, but the in-memory flag and the selection still change.
                            photo.enabled = !photo.enabled;
                            dao.update(photo);
                        } catch (SQLException e) {
                            Functions.showAlertMessage(getActivity(), "Error");
                        }
                        adapter.notifyDataSetChanged();
                        // Tapping a record twice adds it to selectPhotos and then removes it
                        // again, leaving the map as it was.
                        if (photo.enabled) {
                            selectPhotos.put(photo.photoName, photo);
                        } else {
                            if (selectPhotos.containsKey(photo.photoName)) {
                                selectPhotos.remove(photo.photoName);
                            }
                        }
                    }
                }
            });
        } catch (SQLException e) {
            // If the database can't be read, the fragment leaves this screen by popping the back
            // stack.
            getFragmentManager().popBackStack();
        }
    }

    public void updateFields() {
        // Browse mode shows the action buttons, labels the toggle "Select", clears the selection
        // and reloads; selection mode shows the attach and detach buttons instead and labels the
        // toggle "Cancel".
        if (!isSelectImage) {
            mAttachSection.setVisibility(View.GONE);
            mActionSection.setVisibility(View.VISIBLE);
            mSelectTextView.setText("Select");
            selectPhotos.clear();
            // Drops the grid's child views before loadPhotos sets a new adapter.
            mGridView.removeAllViewsInLayout();
            loadPhotos();
        } else {
            mAttachSection.setVisibility(View.VISIBLE);
            mActionSection.setVisibility(View.GONE);
            mSelectTextView.setText("Cancel");
        }
    }

    private void removeSelectedImages() {
        List<PhotoRecord> deletePhotos = new ArrayList<PhotoRecord>();
        try {
            // Uploaded records (non-empty amazonPath) are only marked state 5 and stay in the map;
            // local-only records lose their file and row, and iterator.remove also removes them
            // from selectPhotos, because values() is a view of the map.
            dao = com.calbevel.benchtools.DBHelper.instance(getActivity()).getDao(PhotoRecord.class);
            Collection<PhotoRecord> photos = selectPhotos.values();
            Iterator<PhotoRecord> iterator = photos.iterator();
            while (iterator.hasNext()) {
                PhotoRecord obj = iterator.next();
                File file = new File(obj.getLocalPath());
                if (!obj.amazonPath.isEmpty()) {
                    obj.state = 5;
                    dao.update(obj);
                } else {
                    file.delete();
                    dao.delete(obj);
                    iterator.remove();
                }
            }
            // Records returned by PhotoDBHelper.deletePhotoRecord are collected here; when there
            // are any, they go to the server if the user is online and logged in, and otherwise
            // each is saved again in state 5 with a fresh createDate.
            deletePhotos.addAll(PhotoDBHelper.deletePhotoRecord(getActivity()));
            if (deletePhotos.size() > 0) {
                if (Functions.isOnline(getActivity()) && Options.userIsLoggedIn(getActivity())) {
                    // removeImages adds the pending deletions itself.
                    removeImages(new ArrayList<PhotoRecord>());
                } else {
                    for (PhotoRecord obj : deletePhotos) {
                        obj.state = 5;
                        obj.createDate = new Date();
                        dao.update(obj);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The grid reloads whether or not the database steps succeeded.
        mGridView.removeAllViewsInLayout();
        loadPhotos();
    }

    private void showSaveAsDialog() {
        // The selection is passed on through a static map shared by all instances, so it is
        // cleared first to drop any earlier hand-off.
        ImageExperimentAdapter.attachPhotos.clear();
        ImageExperimentAdapter.attachPhotos.putAll(selectPhotos);
        getMainActivity().setContentFragment(new ImageExperimentAdapter());
    }

    @Override
    public void onPause() {
        super.onPause();
        com.calbevel.benchtools.MainBus.bus.unregister(this);
        Log.d(getClass().getName(), "onPause");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(getClass().getName(), "onDestroy");
        // The next screen may already have put up its own bar; only this screen's is taken down.
        if (getActivity().getActionBar().getCustomView() == mSelectTextView.getParent()) {
            getActivity().getActionBar().setCustomView(null);
            getActivity().getActionBar().setDisplayShowTitleEnabled(true);
            getActivity().getActionBar().setDisplayShowHomeEnabled(true);
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
            getActivity().getActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_PICTURE) {
                Uri selectedImageUri = data.getData();
                // A null path goes to the FileNotFoundException branch, which leaves the screen.
                String selectedImagePath = Functions.getPath(getActivity(), selectedImageUri);
                FileInputStream fin = null;
                BufferedInputStream buf = null;
                OutputStream fos = null;
                try {
                    if (selectedImagePath == null) {
                        throw new FileNotFoundException();
                    }
                    fin = new FileInputStream(selectedImagePath);
                    buf = new BufferedInputStream(fin);
                    byte[] bMapArray = new byte[buf.available()];
                    buf.read(bMapArray);
                    // The current time in milliseconds names the copy, so a value of 1234 gives
                    // "1234.jpg" under benchtools/journal, and photoName keeps "1234" without the
                    // extension.
                    String fileName = String.valueOf(System.currentTimeMillis());
                    File newFile = new File(Environment.getExternalStorageDirectory() + "/benchtools/journal/" + fileName + ".jpg");
                    fos = getActivity().getContentResolver().openOutputStream(Uri.fromFile(newFile));
                    fos.write(bMapArray);
                    fos.flush();
                    fos.close();
                    PhotoRecord photo = new PhotoRecord();
                    photo.photoName = fileName;
                    photo.createDate = new Date();
                    // Imports start in state 4, the same state that removeImages gives detached
                    // photos after an "OK" reply.
                    photo.state = 4;
                    PhotoDBHelper.savePhotoRecord(photo, getActivity());
                    JournalCamera.saveBitmap(fileName);
                } catch (FileNotFoundException e) {
                    // Any read or write error leaves the screen through the back stack.
                    getFragmentManager().popBackStack();
                } catch (IOException e) {
                    getFragmentManager().popBackStack();
                } finally {
                    try {
                        // Closes whatever streams were opened; errors while closing are ignored.
                        if (fin != null)
                            fin.close();
                        if (buf != null)
                            buf.close();
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    private void detachPhotos() {
        List<PhotoRecord> rows = new ArrayList<PhotoRecord>();
        rows.clear();
        try {
            dao = com.calbevel.benchtools.DBHelper.instance(getActivity()).getDao(PhotoRecord.class);
            Collection<PhotoRecord> photos = selectPhotos.values();
            for (PhotoRecord obj : photos) {
                // Only records in state 1 or 2 are detached: they move to state 3, lose their
                // experiment links and get a fresh createDate.
                if (obj.state == 1 || obj.state == 2) {
                    obj.state = 3;
                    obj.photoExperiments.clear();
                    obj.createDate = new Date();
                    dao.update(obj);
                }
            }
        } catch (SQLException e) {
            // After a database error an alert is shown, but the server step below still runs.
            Functions.showAlertMessage(getActivity(), "Error");
        }
        // The server is called only when the user is online and logged in; otherwise detached
        // records simply stay in state 3.
        if (Functions.isOnline(getActivity()) && Options.userIsLoggedIn(getActivity())) {
            Client client = ClientFactory.makeClient();
            Callback<ResponseRequest> cb = new Callback<ResponseRequest>() {
                @Override
                public void success(ResponseRequest ResponseObject, Response response) {
                    if (ResponseObject.request.equals("OK")) {
                        try {
                            // After an "OK" reply, the records from detachPhotoRecord go to
                            // removeImages, which adds the pending deletions to the same request.
                            removeImages(PhotoDBHelper.detachPhotoRecord(getActivity()));
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Functions.showAlertMessage(getActivity(), R.string.error_dialog);
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    Log.d("myLog", "Delete failure");
                }
            };
            // Sends the records returned by attachPhotoRecord as JSON, with "[]" as the third
            // argument.
            client.createJournal(Options.userID(getActivity()), PhotoDBHelper.getImagesJSON(PhotoDBHelper.attachPhotoRecord(getActivity()), getActivity(), false), "[]", cb);
        }
        // The UI reset runs straight away and does not wait for the callback; updateFields in
        // browse mode reloads the grid.
        mGridView.removeAllViewsInLayout();
        adapter.notifyDataSetChanged();
        isSelectImage = false;
        updateFields();
    }

    /**
     * The list passed in is added to here, so it must be changeable. Its photo_ids become a comma
     * list: ids 12 and 40 give "12 40 ", then "12 40" after trim, then "12,40".
     */
    private void removeImages(final List<PhotoRecord> photos) {
        StringBuilder sb = new StringBuilder();
        try {
            photos.addAll(PhotoDBHelper.deletePhotoRecord(getActivity()));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        for (PhotoRecord photo : photos) {
            sb.append(photo.photo_id).append(" ");
        }
        Client client = ClientFactory.makeClient();
        // The callback keeps a reference to the same photos list, which decides what happens to
        // each record once the reply arrives.
        Callback<ResponseRequest> cb = new Callback<ResponseRequest>() {
            @Override
            public void success(ResponseRequest ResponseObject, Response response) {
                try {
                    dao = com.calbevel.benchtools.DBHelper.instance(getActivity()).getDao(PhotoRecord.class);
                    if (ResponseObject.request.equals("OK")) {
                        for (PhotoRecord photo : photos) {
                            // After an "OK" reply, state 5 records lose their file and row, and
                            // state 3 records go back to state 4 with amazonPath cleared and
                            // photo_id set to -1.
                            if (photo.state == 5) {
                                File file = new File(photo.getLocalPath());
                                file.delete();
                                dao.delete(photo);
                            } else if (photo.state == 3) {
                                photo.state = 4;
                                photo.amazonPath = "";
                                photo.photo_id = -1;
                                dao.update(photo);
                            }
                        }
                    } else {
                        // Any other reply only refreshes createDate on the state 5 records; state
                        // 3 records are left as they are.
                        for (PhotoRecord photo : photos) {
                            if (photo.state == 5) {
                                photo.state = 5;
                                photo.createDate = new Date();
                                dao.update(photo);
                            }
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // Refreshes the grid views; photos itself is not queried again here.
                mGridView.removeAllViewsInLayout();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d("myLog", "Delete failure");
            }
        };
        client.mremoveimage(Options.userID(getActivity()), sb.toString().trim().replace(" ", ","), cb);
    }

    /**
     * Static and driven only by the given Context, so it can run without this fragment. After an
     * "OK" reply it stores the current time in seconds (milliseconds divided by 1000) and moves
     * state 1 records that have an amazonPath to state 2.
     */
    public static void attachPhotos(final Context context) {
        Client client = ClientFactory.makeClient();
        Callback<ResponseRequest> cb = new Callback<ResponseRequest>() {
            @Override
            public void success(ResponseRequest ResponseObject, Response response) {
                if (ResponseObject.request.equals("OK")) {
                    TimeUtils.setTimestamp(context, (int) (System.currentTimeMillis() / 1000L));
                    try {
                        Dao<PhotoRecord, Integer> dao = com.calbevel.benchtools.DBHelper.instance(context).getDao(PhotoRecord.class);
                        List<PhotoRecord> photos = PhotoDBHelper.attachPhotoRecord(context);
                        for (PhotoRecord photo : photos) {
                            if (photo.state == 1) {
                                if (!photo.amazonPath.isEmpty()) {
                                    photo.state = 2;
                                    dao.update(photo);
                                }
                            }
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                } else {
                    Functions.showAlertMessage(context, R.string.error_dialog);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d("myLog", "Delete failure");
            }
        };
        // The request body comes from JSONRequestLC.createJson, not from the current selection.
        client.createJournal(Options.userID(context), JSONRequestLC.createJson(context, false), "[]", cb);
    }

    @Subscribe
    public void onJournalReload(JournalReload event) {
        Log.d(getClass().getName(), "notifyData");
        adapter.notifyDataSetChanged();
    }
}
