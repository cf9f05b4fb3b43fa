/*
 * Counts colonies in a photo. The photo named in the fragment arguments is shown in a pan-and-zoom
 * view beside a mask, and a background ColonyCounterTask turns what is visible into square
 * markers, one for each detected colony. processCount grabs the view, runs Canny edge detection,
 * drops contours with too few points and those not touching a black mask pixel, and replaces each
 * survivor with a 30-pixel square. The fields Edges, contourBitmap and colonyCounter carry each
 * result from the task to drawing, to touch edits that add or remove squares, and to saving.
 * Saving asks for project, experiment and sample names, writes the project and experiment in one
 * database transaction, and copies the photo into the journal folder. A count must finish before
 * saving, because mExperiment is only set at that point.
 */
package com.calbevel.benchtools.colony;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import boofcv.alg.feature.detect.edge.CannyEdge;
import boofcv.alg.feature.detect.edge.EdgeContour;
import boofcv.alg.feature.detect.edge.EdgeSegment;
import boofcv.android.ConvertBitmap;
import boofcv.android.VisualizeImageData;
import boofcv.factory.feature.detect.edge.FactoryEdgeDetectors;
import boofcv.struct.image.ImageSInt16;
import boofcv.struct.image.ImageUInt8;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.lornetec.utility.Functions;
import com.lornetec.utility.TouchImageView;
import com.calbevel.benchtools.ContentFragment;
import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.Project;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.SaveDialogCC;
import com.calbevel.benchtools.api.JSONRequestLC;
import com.calbevel.benchtools.growthcurves.SaveProject;
import com.calbevel.benchtools.journal.album.JournalCamera;
import com.calbevel.benchtools.journal.album.PhotoDBHelper;
import com.calbevel.benchtools.journal.album.PhotoRecord;
import com.calbevel.benchtools.journal.album.ProjectPhoto;
import com.calbevel.benchtools.labcounter.LabCounterExperiment;
import com.calbevel.benchtools.pubchase.Options;

import georegression.struct.point.Point2D_I32;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Counting colonies
 *
 */

public class ColonyProcessing extends ContentFragment implements SeekBar.OnSeekBarChangeListener {

    /**
     * Request code for the gallery picker; onActivityResult handles only results that carry it.
     */
    private static final int SELECT_PICTURE = 100;
    /**
     * Set by the generated ColonyProcessing$$ViewInjector when onCreateView calls
     * ButterKnife.inject; all seven injected fields are null before that call.
     */
    @InjectView(R.id.button1) ImageButton mProcessingButton;
    @InjectView(R.id.imageView1) ImageView imageView;
    @InjectView(R.id.imageView2) TouchImageView imageView2;
    @InjectView(R.id.imageView3) ImageView mask;
    @InjectView(R.id.progressBar) ProgressBar progressBar;
    @InjectView(R.id.seekBar) SeekBar seekBar;
    @InjectView(R.id.counter) TextView counter;
    /**
     * seekBar1, counter1 and the buttons below come from the custom action bar, not the injected
     * layout. Both seek bars report to onProgressChanged, and both counters always show the same
     * value.
     */
    SeekBar seekBar1;
    /**
     * Grayscale copy of what imageView2 showed when the last count ran. Contours are drawn onto it
     * in place, and imageView displays it.
     */
    Bitmap contourBitmap;
    Button mProcessingButton1;
    /**
     * A contour needs more than this many points to count. It is derived as MAX_SENS/(progress+1):
     * progress 0 gives 100, progress 4 gives 20 and progress 9 gives 10, so a higher setting keeps
     * smaller contours.
     */
    int sensitivity;
    Uri ufileName;
    /**
     * The same string as ufileName before parsing; it is only logged.
     */
    String sfileName;
    /**
     * Colony count shown in both counters. getContours sets it, each touch edit moves it by one,
     * and SaveExperiment stores it.
     */
    int colonyCounter;
    static final int MAX_SENS=100;
    /**
     * The task started last. onProgressChanged checks its status, and onPostExecute compares
     * itself with it before running a pending recount.
     */
    ColonyCounterTask mt;
    // Set by a seek bar change made while mt runs; mt starts one more count when it ends.
    boolean recountPending;
    /**
     * Name, without extension, of the copied photo under benchtools/colony on external storage;
     * copyToJournal copies that file.
     */
    String fName;
    /**
     * Positioning mode: imageView2 is enabled for pan and zoom and the contour overlay is hidden.
     * Starts true.
     */
    boolean isEditable;
    /**
     * Add/remove mode: touches on imageView add or delete a square, while the edit button, the
     * calculate button and the action bar seek bar are disabled.
     */
    boolean isEditableContours;
    /**
     * True once a count has finished, until positioning is toggled again. It gates seek bar
     * recounts and the popup's edit item.
     */
    boolean isCalculated;
    /**
     * Contours currently drawn and counted, in imageView2's on-screen pixel coordinates. Each
     * count replaces the list, and touches edit it in place.
     */
    List<EdgeContour> Edges;
    /**
     * The photo decoded at half size by loadBitmap; it is recycled in onDestroy.
     */
    Bitmap bmp1;
    TextView counter1;
    /**
     * Set by copyImage only after the copy is written, so a null value afterwards means the copy
     * failed.
     */
    String tmpFName;
    /**
     * Anchor for the popup menu in the custom action bar; onPause compares its parent with the
     * bar's current custom view.
     */
    ImageView ccMenu;
    Button btnLoad;
    Button btnSave;
    Button btnSave1;
    Button editBtn;
    Button addRemoveBtn;
    /**
     * Argument keys: FILE_PATH holds the image URI string and FILE_NAME the copied file's base
     * name. FROM_CAMERA is put as false for gallery picks.
     */
    public static final String FILE_PATH = "file_path";
    public static final String FILE_NAME = "file_name";
    public static final String FROM_CAMERA = "from_camera";
    public static final String LOG_SAVE_CC = "save_cc";

    /**
     * A fresh experiment is built by each finished count; SaveExperiment and createExperiment fill
     * it in, so they depend on a count having run.
     */
    private ColonyCounterExperiment mExperiment;
    /**
     * Result of the last copyToJournal call; saveJournalPhoto records no photo when it is false.
     */
    private boolean journalCopied;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.cc_photo_processing, container, false);
        // Views must be bound before any of the code below uses seekBar, mask, imageView2 or the
        // progress bar.
        ButterKnife.inject(this, view);
        Crashlytics.start(getActivity());

        setHasOptionsMenu(true);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        seekBar.setOnSeekBarChangeListener(this);

        // Initial sensitivity comes from the layout seek bar's starting progress; for example,
        // progress 0 gives 100 points.
        sensitivity=MAX_SENS/(seekBar.getProgress()+1);

        getTargetFragment();

        // initialise custom action bar
        ViewGroup actionBarLayout = (ViewGroup) inflater.inflate(R.layout.cc_actionbar, null);
        // The custom bar view fills the action bar's full width and height.
        RelativeLayout.LayoutParams linnear_lay = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        android.app.ActionBar.LayoutParams ActBarParams = new android.app.ActionBar.LayoutParams(linnear_lay);
        // The custom bar has its own counter, seek bar and buttons, which are looked up by id
        // inside actionBarLayout rather than injected.
        ccMenu = (ImageView) actionBarLayout.findViewById(R.id.cc_menu);

        (getActivity()).getActionBar().setDisplayShowCustomEnabled(true);
        (getActivity()).getActionBar().setCustomView(actionBarLayout, ActBarParams);

        counter1 = (TextView)actionBarLayout.findViewById(R.id.counter);
        seekBar1=(SeekBar)actionBarLayout.findViewById(R.id.seekBar);
        seekBar1.setOnSeekBarChangeListener(this);
        mProcessingButton1 = (Button)actionBarLayout.findViewById(R.id.btn_calculate);
        editBtn = (Button)actionBarLayout.findViewById(R.id.btn_edit);
        addRemoveBtn = (Button)actionBarLayout.findViewById(R.id.btn_add);
        btnLoad = (Button)actionBarLayout.findViewById(R.id.btn_load);
        btnSave = (Button)actionBarLayout.findViewById(R.id.btn_save);
        btnSave1 = (Button)actionBarLayout.findViewById(R.id.btn_save1);

        // Overflow popup whose load, save and edit items repeat the actions of btnLoad, the save
        // buttons and addRemoveBtn.
        ccMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(getActivity(), ccMenu);
                popup.getMenuInflater().inflate(R.menu.cc_popup_menu, popup.getMenu());
                // The save item follows btnSave1, which onPostExecute enables; the edit item
                // appears only after a count has finished.
                popup.getMenu().findItem(R.id.cc_save).setEnabled(btnSave1.isEnabled());
                popup.getMenu().findItem(R.id.cc_edit).setVisible(isCalculated);

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if(item.getItemId() == R.id.cc_load) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            // Gallery returns through onActivityResult with SELECT_PICTURE. Camera
                            // swaps in ColonyCamera with empty arguments and puts the change on
                            // the back stack, so going back returns here.
                            builder.setMessage("From camera or galery?")
                                    .setPositiveButton("Galery", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface selectType, int id) {
                                            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                            photoPickerIntent.setType("image/*");
                                            startActivityForResult(photoPickerIntent, SELECT_PICTURE);

                                        }


                                    }).setNegativeButton("Camera", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
                                    Fragment colony = new ColonyCamera();
                                    Bundle bundle = new Bundle();
                                    colony.setArguments(bundle);
                                    ft.replace(R.id.content_frame, colony);
                                    ft.addToBackStack(null);
                                    ft.commit();

                                }
                            });
                            builder.show();

                        }
                        if(item.getItemId() == R.id.cc_save) {

                            final SaveDialogCC dialog = SaveDialogCC.newInstance("","","");
                            // The non-short-circuit & runs both checks. The result is fixed when
                            // the dialog opens, not when the user presses save.
                            boolean loggedIn = Options.userIsLoggedIn(getActivity()) & Functions.isOnline(getActivity());
                            dialog.setOnSaveListener(new SaveDialogCC.OnSaveListener() {
                                public void onSave(CharSequence projectName, CharSequence experimentName, CharSequence sampleName) {
                                    SaveExperiment(loggedIn, false, String.valueOf(projectName), String.valueOf(experimentName), String.valueOf(sampleName));
                                }
                            });
                            dialog.show(getFragmentManager(), "dialog");

                        }
                        if(item.getItemId() == R.id.cc_edit) {
                            // Same toggle as addRemoveBtn's handler. Entering add/remove mode
                            // disables the edit button, the calculate button and the action bar
                            // seek bar, so neither repositioning nor a recount replaces Edges
                            // during edits.
                            isEditableContours=!isEditableContours;
                            if(isEditableContours) {
                                addRemoveBtn.setText("Done");
                                editBtn.setEnabled(false);
                                mProcessingButton1.setEnabled(false);
                                seekBar1.setEnabled(false);

                            } else {
                                addRemoveBtn.setText("+/- colony");
                                editBtn.setEnabled(true);
                                mProcessingButton1.setEnabled(true);
                                seekBar1.setEnabled(true);

                            }
                        }
                        return true;
                    }
                });

                popup.show();

            }
        });

        // Shows the same camera-or-gallery choice as the popup's load item.
        btnLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("From camera or galery?")
                        .setPositiveButton("Galery", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface selectType, int id) {
                                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                photoPickerIntent.setType("image/*");
                                startActivityForResult(photoPickerIntent, SELECT_PICTURE);

                            }


                        }).setNegativeButton("Camera", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
                        Fragment colony = new ColonyCamera();
                        Bundle bundle = new Bundle();
                        colony.setArguments(bundle);
                        ft.replace(R.id.content_frame, colony);
                        ft.addToBackStack(null);
                        ft.commit();

                    }
                });
                builder.show();

            }
        });

        // btnSave and btnSave1 open the same save dialog as the popup, and every save path passes
        // false for status_sample.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SaveDialogCC dialog = SaveDialogCC.newInstance("","","");
                boolean loggedIn = Options.userIsLoggedIn(getActivity()) & Functions.isOnline(getActivity());
                dialog.setOnSaveListener(new SaveDialogCC.OnSaveListener() {
                    public void onSave(CharSequence projectName, CharSequence experimentName, CharSequence sampleName) {
                        SaveExperiment(loggedIn, false, String.valueOf(projectName), String.valueOf(experimentName), String.valueOf(sampleName));
                    }
                });
                dialog.show(getFragmentManager(), "dialog");

            }
        });

        btnSave1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SaveDialogCC dialog = SaveDialogCC.newInstance("","","");
                boolean loggedIn = Options.userIsLoggedIn(getActivity()) & Functions.isOnline(getActivity());
                dialog.setOnSaveListener(new SaveDialogCC.OnSaveListener() {
                    public void onSave(CharSequence projectName, CharSequence experimentName, CharSequence sampleName) {
                        SaveExperiment(loggedIn, false, String.valueOf(projectName), String.valueOf(experimentName), String.valueOf(sampleName));
                    }
                });
                dialog.show(getFragmentManager(), "dialog");

            }
        });


        addRemoveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles add/remove mode. The layout seek bar stays enabled, but
                // onProgressChanged skips recounts while isEditableContours is set.
                isEditableContours=!isEditableContours;
                if(isEditableContours) {
                    addRemoveBtn.setText("Done");
                    editBtn.setEnabled(false);
                    mProcessingButton1.setEnabled(false);
                    seekBar1.setEnabled(false);

                } else {
                    addRemoveBtn.setText("+/- colony");
                    editBtn.setEnabled(true);
                    mProcessingButton1.setEnabled(true);
                    seekBar1.setEnabled(true);

                }
            }
        });

        // Starts a new count and replaces mt; an earlier task still running is not cancelled.
        mProcessingButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mt = new ColonyCounterTask();
                mt.execute();

            }
        });

        // Arguments must be present with FILE_PATH set. The URI is parsed, decoded by loadBitmap
        // and shown in imageView2 for positioning.
        Bundle bundle = getArguments();
        ufileName = Uri.parse(bundle.getString(FILE_PATH));
        sfileName = bundle.getString(FILE_PATH);
        fName = bundle.getString(FILE_NAME);
        Log.d("myLog","FileName: "+ fName);
        bmp1 = loadBitmap(ufileName);
        Log.d("myLog","sFileName: "+ sfileName);

        // Sets the mask view's alpha on the 0–255 scale of ImageView.setAlpha(int).
        mask.setAlpha(98);

        imageView2.setImageBitmap(bmp1);

        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggling in either direction clears isCalculated, so seek bar changes do not
                // recount until the next count finishes. Leaving positioning mode freezes
                // imageView2 and counts what it now shows.
                isEditable=!isEditable;
                isCalculated=false;
                if(isEditable) {
                    imageView2.setEnabled(true);
                    imageView.setVisibility(View.INVISIBLE);

                } else {
                    imageView2.setEnabled(false);

                    mt = new ColonyCounterTask();
                    mt.execute();

                }
                updateViewVisibility();
            }
        });
        // The layout's image button runs the same count as the action bar's calculate button.
        mProcessingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //finds edges inside the image
                mt = new ColonyCounterTask();
                mt.execute();
            }
        });

        ActivityManager actManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        int memClassBytes = actManager.getMemoryClass();
        Log.d("myLog", memClassBytes+" byte");


        // Opens in positioning mode with no count yet: addRemoveBtn is hidden, the popup has no
        // edit item, and seek bar changes start no count.
        isEditable=true;
        isCalculated=false;
        isEditableContours=false;
        updateViewVisibility();

        return view;
    }

    @Override
    public void onResume() {
        // Shows the action bar and its custom view again, which onPause may have hidden.
        super.onResume();
        (getActivity()).getActionBar().show();
        (getActivity()).getActionBar().setDisplayShowCustomEnabled(true);
        (getActivity()).getActionBar().setIcon(getResources().getDrawable(R.drawable.colony_inv));
        Log.d("myLog","ColonyProcessing onResume");

    }

    @Override
    public void onPause() {

        Log.d("myLog", "ColonyProcessing onPause");

        // The next screen may already have put up its own bar; only this screen's is hidden.
        if ((getActivity()).getActionBar().getCustomView() == ccMenu.getParent())
            (getActivity()).getActionBar().setDisplayShowCustomEnabled(false);
        super.onPause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("myLog", "ColonyProcessing onDestroy");
        // Frees the photo's pixel memory; the field is then nulled so nothing here touches the
        // recycled bitmap.
        if (bmp1 != null)
            bmp1.recycle();
        bmp1=null;
        System.gc();
    }

    /**
     * Counting pipeline: grab what imageView2 currently shows, including the user's pan and zoom,
     * then run Canny edge detection. Contours of sensitivity points or fewer are dropped, then
     * those not touching the mask are dropped. Each remaining contour is replaced by a square.
     * This runs from ColonyCounterTask.doInBackground, which the image button also starts.
     */
    void processCount()

    {

        // The drawing cache holds imageView2 as rendered, so contour points are in the view's
        // pixels, not the photo's. createBitmap copies the cache before it is switched off.
        imageView2.setDrawingCacheEnabled(true);

        contourBitmap = Bitmap.createBitmap(imageView2.getDrawingCache());
        imageView2.setDrawingCacheEnabled(false);

        ImageUInt8 gray = ConvertBitmap.bitmapToGray(contourBitmap, (ImageUInt8)null, null);

        ImageUInt8 edgeImage = new ImageUInt8(gray.width,gray.height);

        // Canny edge detector that keeps the traced contours
        CannyEdge<ImageUInt8,ImageSInt16> canny = FactoryEdgeDetectors.canny(2, true, true
                , ImageUInt8.class, ImageSInt16.class);

        // The edge image is actually an optional parameter.  If you don't need it just pass in null
        canny.process(gray,0.1f,0.2f,edgeImage);

// First get the contour created by canny
        List<EdgeContour> edgeContours = canny.getContours();

// The 'contours' lists has a list of contours.
// Contours are further described by the 'segments' of line's it has inside it.
        byte[] workBuffer = ConvertBitmap.declareStorage(contourBitmap, null);
        // grayToBitmap overwrites contourBitmap with the grayscale image, so the markers are later
        // drawn over a gray copy of the view.
        ConvertBitmap.grayToBitmap(gray, contourBitmap, workBuffer);

        // Keeps contours whose point count, summed over all segments, is greater than sensitivity.
        // At sensitivity 20, a contour with segments of 15 and 8 points stays, while one with
        // exactly 20 points is dropped.
        List<EdgeContour> newEdgeContours = new ArrayList<EdgeContour>();
        for( EdgeContour i : edgeContours ) {
            int count=0;
                for (EdgeSegment j: i.segments) {
                    count+=j.points.size();
                }

            if(count>sensitivity) {
                newEdgeContours.add(i);
            }
        }
        // getContours filters by the mask and sets colonyCounter; createSquareContours then swaps
        // Edges for one square per kept contour, so the count matches the size of Edges.
        createSquareContours(getContours(newEdgeContours));


    }

    /**
     * Decodes the image at half width and height. The first pass, with inJustDecodeBounds, reads
     * only the size and returns no bitmap, and the second decode replaces that result. If an
     * exception occurs before the first decode, the blank display-sized ARGB_4444 bitmap is
     * returned.
     */
    private Bitmap loadBitmap(Uri imageFileUri){
        Display currentDisplay = this.getActivity().getWindowManager().getDefaultDisplay();
        float dw = currentDisplay.getWidth();
        float dh = currentDisplay.getHeight();
        Bitmap returnBmp = Bitmap.createBitmap((int) dw, (int) dh, Bitmap.Config.ARGB_4444);

        try{
            BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
            bmpFactoryOptions.inJustDecodeBounds = true;
            InputStream in = getActivity().getContentResolver().openInputStream(imageFileUri);
            returnBmp = BitmapFactory.decodeStream(in, null, bmpFactoryOptions);
            in.close();
            // inSampleSize 2 halves each side; for example, 4000x3000 decodes to 2000x1500, a
            // quarter of the pixels.
            bmpFactoryOptions.inSampleSize = 2;
            bmpFactoryOptions.inJustDecodeBounds = false;
            in = getActivity().getContentResolver().openInputStream(imageFileUri);
            returnBmp = BitmapFactory.decodeStream(in, null, bmpFactoryOptions);
            in.close();
        }catch(Exception e){
            Log.v("ERROR",e.toString());
        }
        return returnBmp;
    }

    /**
     * Keeps each contour that has at least one point on a mask pixel whose red, green and blue are
     * all 0; alpha is ignored. It stores the kept list in Edges and its size in colonyCounter, and
     * also returns the list.
     */
    public List<EdgeContour> getContours(List<EdgeContour> Contours) {

        //Counts the ammount of colonies
        int count=0;
        mask.setDrawingCacheEnabled(true);
        // Contour points index this bitmap directly, and Bitmap.getPixel throws
        // IllegalArgumentException for a point outside it.
        Bitmap maskBmp = Bitmap.createBitmap(mask.getDrawingCache());
        mask.setDrawingCacheEnabled(false);

        List<EdgeContour> newEdgeContours = new ArrayList<EdgeContour>();

        for (EdgeContour i : Contours) {
            boolean inCircle = false;
            for (EdgeSegment j : i.segments) {
                for (Point2D_I32 k : j.points) {
                    int pixel = maskBmp.getPixel(k.getX(), k.getY());
                    // Extracts the channels from the ARGB int: 0xFF000000 gives R=G=B=0 and counts
                    // as inside, while 0xFF010000 has R=1 and does not.
                    int R = (pixel >> 16) & 0xff;
                    int G = (pixel >> 8) & 0xff;
                    int B = pixel & 0xff;
                    if (R == 0 && G == 0 && B == 0) inCircle = true;
                }
            }
            if (inCircle) {
                newEdgeContours.add(i);
                count++;
            }
        }
        Edges = newEdgeContours;
        colonyCounter=count;

        // The mask copy is only needed for this pass, so recycling it frees its pixels at once.
        maskBmp.recycle();
        return newEdgeContours;
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Both seek bars land here, including changes not made by the user, since fromUser is not
        // checked. For example, progress 9 gives 100/10 = 10 points.
        sensitivity=MAX_SENS/(progress+1);
        // Seek bar changes rerun the count only after a first count has finished. A change made
        // while a count runs waits for its onPostExecute (mt turns FINISHED only after it), so a
        // recount never writes Edges and contourBitmap while that count's result is drawn.
        if(isCalculated && !isEditableContours) {
            // mt is non-null here, because isCalculated only becomes true inside a task's
            // onPostExecute.
            if(mt.getStatus() != AsyncTask.Status.FINISHED) {
                recountPending=true;
            } else {
                mt = new ColonyCounterTask();
                mt.execute();
            }
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
    /*
     * Async Task Class
     */
    class ColonyCounterTask extends AsyncTask<Void, Void, Void> {

        /**
         * Runs on the UI thread before doInBackground, so the progress bar is visible while
         * processCount works.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // processCount's results reach onPostExecute only through the fields Edges,
            // contourBitmap and colonyCounter; the task's own result is always null.
            processCount();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            progressBar.setVisibility(View.GONE);

            // Draws the squares onto the gray contourBitmap in place, then shows it in imageView.
            VisualizeImageData.drawEdgeContours(Edges, 0xFF, contourBitmap, null);

            imageView.setImageBitmap(contourBitmap);
            // From here imageView takes touches for add/remove mode, and imageView2 is frozen so
            // that the view stays lined up with the drawn contours.
            imageView.setOnTouchListener(TouchOnImage);
            imageView.setVisibility(View.VISIBLE);
            btnSave.setEnabled(true);
            btnSave1.setEnabled(true);

            imageView2.setEnabled(false);
            imageView.setOnTouchListener(TouchOnImage);

            counter1.setText(String.valueOf(colonyCounter));
            counter.setText(String.valueOf(colonyCounter));
            // Each finished count starts a new, unnamed experiment; the names are filled in only
            // when saving.
            ColonyCounterExperiment experiment = null;
            if(experiment == null){
                experiment = new ColonyCounterExperiment();
                experiment.samplename = "";
                experiment.name = "";
            }
            // If looking up the default project throws, a new project is used instead.
            if(experiment.project == null) {
                try {
                    experiment.project = getDefaultProject();
                } catch (SQLException e) {
                    e.printStackTrace();
                    experiment.project = new Project();
                }
            }
            loadExperiment(experiment);

            Toast.makeText(getActivity(), "Colony: "+colonyCounter, Toast.LENGTH_SHORT).show();
                // From here, seek bar changes trigger recounts and the popup shows its edit item.
                isCalculated=true;

            updateViewVisibility();
            // A seek bar change made while the last started count ran is counted now with the
            // latest sensitivity, unless contour editing has begun since.
            if(mt == this && recountPending) {
                recountPending=false;
                if(!isEditableContours) {
                    mt = new ColonyCounterTask();
                    mt.execute();
                }
            }
        }
    }

    /**
     * In add/remove mode, each touch event that reaches imageView edits at its position. Returning
     * false leaves the event unconsumed.
     */
    View.OnTouchListener TouchOnImage = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(isEditableContours) {
               float x=event.getX();
               float y=event.getY();
                Log.d("Colony counter", "Touch place: " + x+"x"+y);
               getColonyContour(x,y);
            }

            return false;
        }
    };

    /**
     * If any contour point lies within 30 pixels of (x, y), that contour is removed and the count
     * drops by one; otherwise a new square is added there and the count rises by one. When several
     * contours are near, the last one in Edges wins. For example, a touch at (100,100) removes a
     * square that has a point at (120,110), which is about 22.4 pixels away.
     */
    void getColonyContour(float x, float y)
    {
        EdgeContour Edge =null;

        for(EdgeContour i : Edges) {
            for (EdgeSegment j : i.segments) {
                for (Point2D_I32 k : j.points) {
                    if (Math.sqrt(Math.pow(x - k.getX(), 2) + Math.pow(y - k.getY(), 2)) < 30) {
                        Edge = i;
                    }
                }
            }
        }
        if(Edge!=null) {
            Log.d("Colony counter", "Is contour");
            Edges.remove(Edge);
            VisualizeImageData.drawEdgeContours(Edges, 0xFF, contourBitmap, null);

            imageView.setImageBitmap(contourBitmap);
            colonyCounter--;
            counter1.setText(String.valueOf(colonyCounter));
            counter.setText(String.valueOf(colonyCounter));
        } else {
            Log.d("Colony counter", "Is not contour");
            // createColonyContour appends the square and redraws; only the counters are updated
            // here.
            createColonyContour(x, y);
            colonyCounter++;
            counter1.setText(String.valueOf(colonyCounter));
            counter.setText(String.valueOf(colonyCounter));
        }

    }

    /**
     * Builds the same 30-pixel square as addContour around (x, y), appends it to Edges and redraws
     * contourBitmap.
     */
    void createColonyContour(float x, float y)
    {
        // Corners are at (x-15, y-15) and (x+15, y+15). The int casts below truncate toward zero,
        // so x = 100.7 gives X0 = 85.7 and a left edge at column 85.
        float X0=x-15;
        float Y0=y-15;
        float X1=X0+30;
        float Y1=Y0+30;


        EdgeContour c = new EdgeContour();
        EdgeSegment s = new EdgeSegment();
        Point2D_I32 p0 = new Point2D_I32();
        p0.set((int)X0,(int)Y0);
        s.points.add(p0);
        Point2D_I32 p1 = new Point2D_I32();
        p1.set((int)X1,(int)Y1);
        s.points.add(p1);

        for(int i=0; i<30; i++) {
            Point2D_I32 p2 = new Point2D_I32();
            p2.set((int)X0+i,(int)Y0);
            s.points.add(p2);
            Point2D_I32 p3 = new Point2D_I32();
            p3.set((int)X0,(int)Y0+i);
            s.points.add(p3);
            Point2D_I32 p4 = new Point2D_I32();
            p4.set((int)X1-i,(int)Y1);
            s.points.add(p4);
            Point2D_I32 p5 = new Point2D_I32();
            p5.set((int)X1,(int)Y1-i);
            s.points.add(p5);
        }

        c.segments.add(s);

        Edges.add(c);

        VisualizeImageData.drawEdgeContours(Edges, 0xFF, contourBitmap, null);

        imageView.setImageBitmap(contourBitmap);
    }

    /**
     * Replaces each contour with a square centred on the mean of all its points, keeping their
     * order and number, and stores the squares in Edges. For example, points (10,20), (14,24) and
     * (12,22) average to (12,22), which gives a square from (-3,7) to (27,37).
     */
    void createSquareContours(List<EdgeContour> EdgeContours)
    {
        float x,y;

        int count=0;
        List<EdgeContour> newEdgeContours = new ArrayList<EdgeContour>();
        for( EdgeContour i : EdgeContours ) {
            x=0;
            y=0;
            // The sums and the point count restart for each contour, and the count is the divisor
            // for that contour's mean.
            count=0;

            for (EdgeSegment j: i.segments) {
                for (Point2D_I32 k: j.points) {
                    count++;

                    x+=k.getX();
                    y+=k.getY();

                }

            }
            x/=count;
            y/=count;
            newEdgeContours.add(addContour(x,y));

        }
        Edges=newEdgeContours;

    }

    /**
     * Returns a 30-by-30 square outline: the two corner points, then 30 points along each side,
     * 122 points in all. The top and left sides run forward from (X0, Y0), and the bottom and
     * right sides run back from (X1, Y1).
     */
    EdgeContour addContour(float x, float y)
    {
        float X0=x-15;
        float Y0=y-15;
        float X1=X0+30;
        float Y1=Y0+30;


        EdgeContour c = new EdgeContour();
        EdgeSegment s = new EdgeSegment();
        Point2D_I32 p0 = new Point2D_I32();
        p0.set((int)X0,(int)Y0);
        s.points.add(p0);
        Point2D_I32 p1 = new Point2D_I32();
        p1.set((int)X1,(int)Y1);
        s.points.add(p1);

        for(int i=0; i<30; i++) {
            Point2D_I32 p2 = new Point2D_I32();
            p2.set((int)X0+i,(int)Y0);
            s.points.add(p2);
            Point2D_I32 p3 = new Point2D_I32();
            p3.set((int)X0,(int)Y0+i);
            s.points.add(p3);
            Point2D_I32 p4 = new Point2D_I32();
            p4.set((int)X1-i,(int)Y1);
            s.points.add(p4);
            Point2D_I32 p5 = new Point2D_I32();
            p5.set((int)X1,(int)Y1-i);
            s.points.add(p5);
        }

        c.segments.add(s);
        return c;
    }

    /**
     * Outside positioning mode, addRemoveBtn is shown.
     */
    void updateViewVisibility()
    {
        // Positioning mode labels editBtn as the way out and hides addRemoveBtn; editBtn stays
        // visible in both modes.
        if(isEditable) {
            editBtn.setText("Done Positioning");
            editBtn.setVisibility(View.VISIBLE);
            addRemoveBtn.setVisibility(View.GONE);
        } else {
            editBtn.setText("Position Image");
            editBtn.setVisibility(View.VISIBLE);
            addRemoveBtn.setVisibility(View.VISIBLE);

        }

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful gallery picks are handled; cancelled results and other request codes are
        // ignored.
        if (resultCode == getActivity().RESULT_OK) {
            if (requestCode == SELECT_PICTURE) {
                tmpFName = null;
                // The picked image is copied under benchtools/colony first. tmpFName stays null
                // when that fails, and on a stream error copyImage has already popped the back
                // stack.
                copyImage(data);
                if (tmpFName == null) {
                    return;
                }
                Uri selectedImageUri = data.getData();
                FragmentTransaction ft = (getActivity()).getFragmentManager().beginTransaction();
                // A new ColonyProcessing replaces this one. FILE_PATH is the picked content URI,
                // while FILE_NAME is the copy's name, which is used later when saving to the
                // journal.
                Fragment colony = new ColonyProcessing();
                Bundle bundle = new Bundle();
                bundle.putString(FILE_PATH, selectedImageUri.toString());
                bundle.putBoolean(FROM_CAMERA, false);
                bundle.putString(FILE_NAME,tmpFName);
                colony.setArguments(bundle);
                ft.replace(R.id.content_frame, colony);
                ft.addToBackStack(null);
                ft.commit();

            }
        }
    }

    /**
     * Saves the current count under the given names. A project id of 0, or an experiment id of 0
     * from the lookup, creates the experiment straight away. An existing experiment is replaced
     * only after the user confirms: its row is deleted and createExperiment is called with its id.
     * Needs mExperiment, which exists only after a count has finished.
     */
    private void SaveExperiment(final boolean loggedIn, final boolean status_sample, final String projectName, final String experimentName, final String sampleName) {

        mExperiment.count = colonyCounter;

        final int experiment_id;
        int project_id;
        try {
            // Any SQLException from the lookups ends in the outer catch, which shows the save
            // error.
            project_id = findOrCreateProjectByName(projectName);
            if (project_id == 0) {
                Log.d(LOG_SAVE_CC,"Project_id = 0");
                project_id = 0;
                experiment_id=0;
                createExperiment(projectName, experimentName, sampleName, project_id, experiment_id, status_sample, loggedIn);

            }
            else {
                SaveProject saveProject = new SaveProject(getActivity());
                experiment_id = saveProject.findOrCreateExperimentByName(experimentName, projectName, sampleName);
                if (experiment_id == 0) {
                    Log.d(LOG_SAVE_CC,"Experiment_id = 0");
                    createExperiment(projectName, experimentName, sampleName, project_id, 0, status_sample, loggedIn);
                } else {
                    final int finalProjectId = project_id;
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.overwrite_experiment)
                            .setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    try {
                                        Dao<ColonyCounterExperiment, Integer> mCCDao = DBHelper.instance(getActivity()).getDao(ColonyCounterExperiment.class);
                                        // The old row is deleted before createExperiment writes
                                        // mExperiment with experiment_id set on it.
                                        mCCDao.deleteById(experiment_id);
                                        createExperiment(projectName, experimentName,
                                                sampleName, finalProjectId, experiment_id,
                                                status_sample, loggedIn);
                                        saveJournalPhoto(projectName, experimentName);
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                        Functions.showAlertMessage(getActivity(), R.string.lc_error_saving_counters);
                                    }
                                }
                            })
                            .show();
                    return;
                }
            }
            // For an existing experiment these steps run from the overwrite dialog, only once
            // the user confirms.
            saveJournalPhoto(projectName, experimentName);

    } catch (SQLException e1) {
            e1.printStackTrace();
            Functions.showAlertMessage(getActivity(), R.string.lc_error_saving_counters);
        }
    }

    /**
     * Copies the photo into the journal folder, then records it as a PhotoRecord named fName with
     * state 1 and a ProjectPhoto that links it to the project and experiment names. Nothing is
     * recorded when the copy fails.
     */
    private void saveJournalPhoto(String projectName, String experimentName) throws SQLException {
        Log.d(LOG_SAVE_CC,"sfileName = " + sfileName);
        copyToJournal();
        if (!journalCopied) {
            return;
        }

        PhotoRecord mFileRecord = new PhotoRecord();
        mFileRecord.photoName = fName;
        mFileRecord.createDate = new Date();
        mFileRecord.state = 1;
        ProjectPhoto project= new ProjectPhoto();
        project.projectName=projectName;
        project.experimentName=experimentName;
        project.createDate = new Date();
        project.photo = mFileRecord;

        // The photo record is saved before the ProjectPhoto that refers to it.
        PhotoDBHelper.savePhotoRecord(mFileRecord,getActivity());
        PhotoDBHelper.saveExperiment(project,getActivity());
        JournalCamera.saveBitmap(fName);
    }

    /**
     * Puts ids, names, the context and a new modification date onto mExperiment and its project,
     * then persists both through saveState. An id of 0 is passed when no existing project or
     * experiment was found.
     */
    private void createExperiment(String projectName, String experimentName, String sampleName,
                                  int project_id, int experiment_id, boolean status, boolean loggedIn){
        // mExperiment.project must be non-null. Each finished count sets it, using a new project
        // when getDefaultProject throws.
        mExperiment.project.isScratchProject= false;
        mExperiment.project._id=project_id;
        mExperiment.mContext = getActivity();
        mExperiment._id=experiment_id;
        mExperiment.project.name=projectName;
        mExperiment.name=experimentName;
        mExperiment.samplename=sampleName;
        mExperiment.modificationDate = new Date();
        // Both branches call saveState, so status does not change what is written.
        if(status){
            saveState();
        }
        else {
            saveState();
        }
        // Runs only when the user was logged in and online at the moment the save dialog opened.
        if (loggedIn) {
            JSONRequestLC.createJournal(getActivity(),
                    false, false);
        }
    }
    /**
     * Writes the project and then the experiment with createOrUpdate inside one ORMLite
     * transaction, so an exception in either write rolls back both. Errors show the save alert
     * instead of propagating.
     */
    private void saveState(){
        try {
            final DBHelper helper = DBHelper.instance(getActivity());
            TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Object>() {
                @Override
                public Object call() throws Exception {

                    Dao<Project, Integer> projectDao = helper.getDao(Project.class);

                    {{
                        projectDao.createOrUpdate(mExperiment.project);
                    }}
                    Dao<ColonyCounterExperiment, Integer> experimentDao = helper.getDao(ColonyCounterExperiment.class);

                    experimentDao.createOrUpdate(mExperiment);

                    return null;
                }
            });

        } catch (java.sql.SQLException e) {
            e.printStackTrace();
            Functions.showAlertMessage(getActivity(), R.string.lc_error_saving_counters);
        }
    }
    /**
     * Makes this the experiment that SaveExperiment will store and copies the count into it;
     * SaveExperiment copies the count again, so touch edits made after the count are included.
     */
    private void loadExperiment(ColonyCounterExperiment experiment){
        mExperiment = experiment;
        mExperiment.count = colonyCounter;
    }

    /**
     * Returns the project with the latest saveDate. If the table is empty, it creates and stores a
     * scratch project, so a project comes back unless the query throws.
     */
    @Override
    protected Project getDefaultProject() throws SQLException {

        Dao<Project, Integer> dao = DBHelper.instance(getActivity()).getDao(Project.class);

        QueryBuilder<Project, Integer> queryBuilder = dao.queryBuilder();
        queryBuilder.orderBy("saveDate", false);
        Project project = dao.queryForFirst(queryBuilder.prepare());
        if(project == null) {

            project = new Project();
            project.isScratchProject = true;
            dao.createOrUpdate(project);
        }
        return project;
    }
    /**
     * Copies the picked image file byte for byte to benchtools/colony/<current millis>.jpg on
     * external storage and sets tmpFName to that base name. A missing path or an I/O error pops
     * the back stack, and a folder that cannot be created returns quietly; in both cases tmpFName
     * is left unset.
     */
    public void copyImage(Intent data) {
        InputStream fin = null;
        OutputStream fos = null;
        BufferedInputStream buf = null;

        try {
            Uri selectedImageUri = data.getData();
            String selectedImagePath = Functions.getPath(getActivity(), selectedImageUri);

            if (selectedImagePath == null) {
                throw new FileNotFoundException();
            }
            fin = new FileInputStream(selectedImagePath);
            buf = new BufferedInputStream(fin);
            byte[] bMapArray = new byte[buf.available()];
            buf.read(bMapArray);

            File path =  new File(Environment.getExternalStorageDirectory(), "/benchtools/colony/");
            String fileName;
            if(!path.exists()) {
                if(!path.mkdirs()){
                    return;
                }
            }
            // The current time in milliseconds becomes the file name, and the next screen receives
            // it as FILE_NAME.
            fileName = String.valueOf(System.currentTimeMillis());
            File newFile = new File(Environment.getExternalStorageDirectory() + "/benchtools/colony/"+fileName+".jpg");
            fos = getActivity().getContentResolver().openOutputStream(Uri.fromFile(newFile));
            fos.write(bMapArray);
            fos.flush();
            fos.close();
            tmpFName = fileName;

        } catch (FileNotFoundException e) {
            getFragmentManager().popBackStack();

        } catch (IOException e) {
            getFragmentManager().popBackStack();

        } finally {
            // Closes each stream that was opened; errors while closing are ignored.
            try {
                if (fin != null) {
                    fin.close();
                }
                if (buf != null) {
                    buf.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ex) {
            }
        }
    }

    /**
     * Copies benchtools/colony/<fName>.jpg to benchtools/journal/<fName>.jpg and sets
     * journalCopied only once the write completes. On an I/O error it pops the back stack and
     * leaves journalCopied false, which saveJournalPhoto checks.
     */
    public void copyToJournal() {
        // Reset first, so a success from an earlier save cannot carry over.
        journalCopied = false;
        InputStream fin = null;
        OutputStream fos = null;
        BufferedInputStream buf = null;

        try {
            String selectedImagePath = Environment.getExternalStorageDirectory() + "/benchtools/colony/"+fName+".jpg";

            fin = new FileInputStream(selectedImagePath);
            buf = new BufferedInputStream(fin);
            byte[] bMapArray = new byte[buf.available()];
            buf.read(bMapArray);

            File newFile = new File(Environment.getExternalStorageDirectory()+"/benchtools/journal/"+fName+".jpg");
            fos = getActivity().getContentResolver().openOutputStream(Uri.fromFile(newFile));
            fos.write(bMapArray);
            fos.flush();
            fos.close();
            journalCopied = true;

        } catch (FileNotFoundException e) {
            getFragmentManager().popBackStack();

        } catch (IOException e) {
            getFragmentManager().popBackStack();

        } finally {
            try {
                if (fin != null) {
                    fin.close();
                }
                if (buf != null) {
                    buf.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ex) {
            }
        }
    }

}
