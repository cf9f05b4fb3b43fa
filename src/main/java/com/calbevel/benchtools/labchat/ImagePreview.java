/*
 * Fragment that shows a chat image with a zoomable view and can save it into the journal photo
 * album. The image URL and a boolean "from" flag arrive as fragment arguments. onStart reads them,
 * loads the image with Picasso and invalidates the options menu so onCreateOptionsMenu picks a
 * menu from the flag. Choosing save downloads the image through DownloadImage to a file under the
 * external storage directory named by the current time. Once the download finishes, it records the
 * photo with PhotoDBHelper and calls JournalCamera.saveBitmap with the same name.
 */
package com.calbevel.benchtools.labchat;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lornetec.utility.TouchImageView;
import com.squareup.picasso.Picasso;
import com.calbevel.benchtools.ContentFragment;
import com.calbevel.benchtools.DownloadImage;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.journal.album.JournalCamera;
import com.calbevel.benchtools.journal.album.PhotoDBHelper;
import com.calbevel.benchtools.journal.album.PhotoRecord;

import java.io.File;
import java.util.Date;

public class ImagePreview extends ContentFragment {
    @InjectView(R.id.imgView)
    TouchImageView imgView;
    ProgressDialog pDialog;

    /**
     * Set only in loadImageUrlFromBundle; both Picasso and the save download read it.
     */
    String imageUrl;
    public final static String IMAGE_URL = "image_url";
    public final static String FROM = "from";

    /**
     * Chooses between the chat_image_preview menu (true) and the actionbar_menu_back menu (false).
     */
    boolean isFrom;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.jn_photo, container, false);
        ButterKnife.inject(this, v);
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().getActionBar().setTitle("Preview");
        getActivity().getActionBar().setIcon(R.drawable.icon_labchat);
    }

    /**
     * Arguments are read in onStart rather than onCreateView, so they are reapplied and the image
     * reloaded each time the fragment starts again.
     */
    @Override
    public void onStart() {
        super.onStart();
        Bundle bundle = this.getArguments();

        if (bundle != null)
            loadImageUrlFromBundle(bundle);
    }

    public void loadImageUrlFromBundle(Bundle bundle) {
        imageUrl = bundle.getString(IMAGE_URL);
        isFrom = bundle.getBoolean(FROM);
        // Invalidating the menu makes the activity rebuild it now that isFrom is known. A menu
        // built before this point sees the default false.
        getActivity().invalidateOptionsMenu();
        if (!imageUrl.isEmpty())
            Picasso.with(getActivity()).load(imageUrl).into(imgView);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (isFrom)
            inflater.inflate(R.menu.chat_image_preview, menu);
        else
            inflater.inflate(R.menu.actionbar_menu_back, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // back pops the fragment back stack. save needs a network connection, and otherwise an
        // alert is shown. Any other item goes to the superclass.
        if (item.getItemId() == R.id.back) {
            getFragmentManager().popBackStack();
        } else if (item.getItemId() == R.id.save) {
            if (com.lornetec.utility.Functions.isOnline(getActivity())) {
                StringBuilder pathToCroppedImages = new StringBuilder();
                // The clock in milliseconds names the file; a reading of 12345 gives
                // /benchtools/journal/12345.jpg under the external storage directory.
                final String fileName = String.valueOf(System.currentTimeMillis());
                pathToCroppedImages.append(Environment.getExternalStorageDirectory()).append("/benchtools/journal/").append(fileName).append(".jpg");

                // The progress dialog is shown before the download starts and dismissed when it
                // returns. The photo record is written only after that.
                DownloadImage downloadImage = new DownloadImage() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        pDialog = new ProgressDialog(getActivity());
                        pDialog.setMessage("Saving! Please, wait...");
                        pDialog.show();
                    }

                    @Override
                    protected void onPostExecute(String file_url) {
                        super.onPostExecute(file_url);
                        pDialog.dismiss();
                        PhotoRecord photo = new PhotoRecord();
                        // Only the bare name, without folder or ".jpg", is stored, matching the
                        // name passed to JournalCamera.saveBitmap.
                        photo.photoName = fileName.toString();
                        photo.state =  4;
                        photo.type =   1; //Photo From On-Line
                        photo.createDate = new Date();
                        PhotoDBHelper.savePhotoRecord(photo, getActivity());

                        JournalCamera.saveBitmap(fileName);
                    }

                    @Override
                    protected void onProgressUpdate(String... values) {
                        super.onProgressUpdate(values);
                    }
                };
                // The two execute parameters are the source URL followed by the absolute target
                // path, in that order.
                String[] urls = {imageUrl, new File(pathToCroppedImages.toString()).getAbsolutePath()};
                downloadImage.execute(urls);
            } else {
                com.lornetec.utility.Functions.showAlertMessage(getActivity(), R.string.no_network_connection);
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
