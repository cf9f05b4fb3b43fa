/*
 * Captures a journal photo with its own camera preview, or a video through the system capture
 * activity, and copies the result to external storage named by the current time in milliseconds.
 * onResume opens camera 0 and sizes the preview, the surface callback starts the preview once the
 * surface has its size, and onPause stops and releases the camera. A photo tap autofocuses, takes
 * the picture, then writes the JPEG and a thumbnail; a returned video is copied from its content
 * URI and thumbnailed. Both paths end in saved, which stores the PhotoRecord and navigates, while
 * a write failure only pops the back stack.
 */
package com.calbevel.benchtools.journal.album;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.calbevel.benchtools.ContentFragment;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.labchat.LabChatImagesFragment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;

/**
 * Takes a photo with camera 0 (landscape preview, as in ColonyCamera) or records a video through
 * the system video capture, stores it as benchtools/journal/<millis>.jpg or .mp4 and records a
 * PhotoRecord for it. The "state" argument tells who opened it: absent (album) goes back to the
 * album, false (journal) opens the album, true (chat) opens the chat picker to attach the new photo.
 */
public class JournalCamera extends ContentFragment {
    /**
     * Request code that identifies the video capture result in onActivityResult.
     */
    private static final int CAPTURE_VIDEO = 200;
    final int CAMERA_ID = 0;
    /**
     * Open only between onResume and onPause, and null otherwise.
     */
    Camera camera;
    SurfaceView surfaceView;
    View mPhotoButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.jn_camera, container, false);
        // Fixed to landscape, so the preview sizing in onResume works with the display's landscape
        // width and height.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        surfaceView = (SurfaceView) view.findViewById(R.id.jn_camera_preview);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            public void surfaceCreated(SurfaceHolder holder) {
            }

            // Starts the preview only while a camera is open; a surface change after onPause finds
            // camera null and does nothing.
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (camera != null) {
                    try {
                        camera.setPreviewDisplay(holder);
                        camera.startPreview();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        mPhotoButton = view.findViewById(R.id.jn_camera_photo);
        mPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so a second tap cannot call takePicture while one is running.
                mPhotoButton.setEnabled(false);
                // The picture is taken in autoFocusCallback whether or not focus succeeded, and
                // the button stays disabled until the next onResume.
                camera.autoFocus(autoFocusCallback);
            }
        });
        view.findViewById(R.id.jn_camera_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The capture app returns the video's content URI to onActivityResult under
                // CAPTURE_VIDEO.
                startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), CAPTURE_VIDEO);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().getActionBar().hide();
        // Re-enables the photo button that an earlier tap disabled, when coming back from the
        // video app or another screen.
        mPhotoButton.setEnabled(true);
        camera = Camera.open(CAMERA_ID);
        Camera.Parameters parameters = camera.getParameters();
        // The largest size that is both a picture and a preview size, so the preview shows what is taken.
        Camera.Size best = null;
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        for (Camera.Size size : parameters.getSupportedPictureSizes()) {
            // For picture sizes 4000x3000 and 1920x1080, where only 1920x1080 is also a preview
            // size, best becomes 1920x1080; with no common size both sizes stay at the camera's
            // defaults.
            if (previewSizes.contains(size) && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        if (best != null) {
            parameters.setPictureSize(best.width, best.height);
            parameters.setPreviewSize(best.width, best.height);
        }
        // Auto focus is set only when supported, because setParameters rejects an unsupported
        // mode.
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        camera.setParameters(parameters);
        // Fits the preview inside the (landscape) screen, keeping its aspect ratio.
        Camera.Size size = parameters.getPreviewSize();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // For a 1280x720 display and a 640x480 preview, scale is min(2.0, 1.5) = 1.5, which gives
        // a 960x720 view.
        float scale = Math.min((float) display.getWidth() / size.width, (float) display.getHeight() / size.height);
        surfaceView.getLayoutParams().width = (int) (size.width * scale);
        surfaceView.getLayoutParams().height = (int) (size.height * scale);
        surfaceView.requestLayout();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (camera != null) {
            // Releasing here frees the camera for other apps, and onResume opens it again.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        getActivity().getActionBar().show();
    }

    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            camera.takePicture(null, null, new Camera.PictureCallback() {
                public void onPictureTaken(byte[] data, Camera camera) {
                    // The capture time in milliseconds names both the photo and its thumbnail.
                    String fileName = String.valueOf(System.currentTimeMillis());
                    try {
                        OutputStream fos = new FileOutputStream(journalPath(fileName + ".jpg"));
                        try {
                            fos.write(data);
                        } finally {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // After a failed write no record is saved and the screen is simply left.
                        getFragmentManager().popBackStack();
                        return;
                    }
                    // The thumbnail is decoded from the file just written, so it must come after
                    // the write.
                    saveBitmap(fileName);
                    saved(fileName, 1);
                }
            });
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture, or a result without a URI, leaves the screen open and records
        // nothing.
        if (requestCode == CAPTURE_VIDEO && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            String fileName = String.valueOf(System.currentTimeMillis());
            try {
                InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
                try {
                    OutputStream out = new FileOutputStream(journalPath(fileName + ".mp4"));
                    try {
                        byte[] buffer = new byte[8192];
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                getFragmentManager().popBackStack();
                return;
            }
            // The thumbnail is taken from a frame of the copied file, not from the content URI.
            JournalVideo.createThumbnail(fileName);
            saved(fileName, 2);
        }
    }

    /**
     * Records the new file (type 1 photo, 2 video) as an unattached photo, then leaves for the screen
     * the caller expects.
     */
    private void saved(String fileName, int type) {
        PhotoRecord photo = new PhotoRecord();
        photo.photoName = fileName;
        photo.type = type;
        photo.createDate = new Date();
        photo.state = 4;
        PhotoDBHelper.savePhotoRecord(photo, getActivity());
        // This camera screen is popped first. With a "state" argument a new content screen is then
        // shown; without one, the pop alone returns to the album.
        getFragmentManager().popBackStack();
        Bundle args = getArguments();
        if (args != null && args.containsKey("state")) {
            if (args.getBoolean("state")) {
                getMainActivity().setContentFragment(new LabChatImagesFragment());
            } else {
                getMainActivity().setContentFragment(new JournalAlbumMainFragment());
            }
        }
    }

    static String journalPath(String file) {
        // Assumes the journal and thumb folders already exist, because FileOutputStream does not
        // create them.
        return Environment.getExternalStorageDirectory() + "/benchtools/journal/" + file;
    }

    /**
     * Writes the thumbnail thumb/tb_<name>.jpg of the photo <name>.jpg (name without extension),
     * scaled down to about the 220 px the album cells show. Does nothing if the photo can't be read.
     */
    public static void saveBitmap(String name) {
        saveThumbnail(ImageAdapter.decodeSampledBitmapFromUri(journalPath(name + ".jpg"), 220, 220), name);
    }

    static void saveThumbnail(Bitmap bitmap, String name) {
        if (bitmap == null) {
            return;
        }
        try {
            OutputStream out = new FileOutputStream(journalPath("thumb/tb_" + name + ".jpg"));
            // A compress or write error is only logged, so the photo record is still saved even
            // without a thumbnail.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
