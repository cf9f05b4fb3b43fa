/*
 * A fragment that shows a landscape camera preview and takes a JPEG when the capture button is
 * tapped and autofocus succeeds. It can also import an image picked from the gallery instead.
 * Either way the image is saved as a timestamp-named .jpg under benchtools/colony on external
 * storage. The content frame is then replaced with ColonyProcessing, passing file_path, file_name
 * and from_camera. The camera is opened and configured in onResume and released in onPause, and
 * HolderCallback starts the preview once the surface reports its size. fileName is shared state,
 * written by generateFileUri or copyImage and read when the bundle is built.
 */
package com.calbevel.benchtools.colony;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.calbevel.benchtools.ContentFragment;
import com.calbevel.benchtools.R;
import com.lornetec.utility.Functions;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

public class ColonyCamera extends ContentFragment {
    /**
     * Request code for the gallery pick, matched again in onActivityResult.
     */
    private static final int SELECT_PICTURE = 100;
    Camera camera;
    final int CAMERA_ID = 0;
    SurfaceHolder holder;
    HolderCallback holderCallback;

    @InjectView(R.id.Button01) ImageButton mCaptureButton;

    @InjectView(R.id.imageView1) ImageView imageView;

    @InjectView(R.id.imageView) ImageView mask;

    @InjectView(R.id.SurfaceView01) SurfaceView surfaceView;

    @InjectView(R.id.gallery_button) ImageView mGalleryView;

    /**
     * Base name of the last saved image, a millisecond timestamp without ".jpg". It is null after
     * a failed gallery copy.
     */
    String fileName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cc_camera, container, false);

        // Must run before the listeners below, because they dereference the fields it fills.
        ButterKnife.inject(this, view);
        setHasOptionsMenu(true);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // On the 0 to 255 alpha scale, 40 leaves the mask overlay about 16% opaque.
        mask.setAlpha(40);

        mCaptureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The photo is taken only inside autoFocusCallback when focus succeeds, so a
                // failed focus produces no photo until the next tap.
                camera.autoFocus(autoFocusCallback);

            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processCount();
            }
        });

        mGalleryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                intent.setType("image/*");

                // The chosen image comes back through onActivityResult under SELECT_PICTURE.
                startActivityForResult(intent, SELECT_PICTURE);
            }
        });

    return view;

    }


    @Override
    public void onResume() {

        super.onResume();
        Log.d("myLog", "JournalCamera onResume");


        // Hidden for the full-screen preview; onPause and onDestroy show it again.
        getActivity().getActionBar().hide();

        // Opened on every resume and paired with release in onPause, so the camera is held only
        // while the fragment is visible.
        camera = Camera.open(CAMERA_ID);
        holder = surfaceView.getHolder();
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holderCallback = new HolderCallback();
        // The preview is not started here; HolderCallback.surfaceChanged starts it once the
        // surface exists.
        holder.addCallback(holderCallback);

        Camera.Parameters parameters = camera.getParameters();

        parameters.setJpegQuality(100);
        parameters.setPictureFormat(ImageFormat.JPEG);

        // Picks the largest size no bigger than 1500x1500 that is both a picture and a preview
        // size, so the preview matches the capture. getBestSize returns null if no size fits both
        // lists, and the camera's default sizes are then kept.
        Camera.Size result = getBestSize(1500, 1500, parameters);
        if (result != null) {
            parameters.setPictureSize(result.width, result.height);
            parameters.setPreviewSize(result.width, result.height);
            Log.d("myLog", "Picture and Preview size: " + result.width + "x" + result.height);
        }
        // Auto focus is set only when the camera lists it as supported; otherwise the current
        // focus mode is kept.
        if (parameters.getSupportedFocusModes().contains(
                Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        camera.setParameters(parameters);
        // Runs after setParameters so that getPreviewSize inside it reads the size just chosen.
        setPreviewSize(false);
    }

    @Override
    public void onPause() {
        Log.d("myLog", "ColonyCamera onPause");
        super.onPause();

        // Removing the callback first keeps surfaceChanged from reaching a released camera.
        // Setting camera to null lets the next onResume open it again.
        if (camera != null) {
            holder.removeCallback(holderCallback);
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }

        getActivity().getActionBar().show();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        getActivity().getActionBar().show();
    }

    /**
     * Sizes the SurfaceView so the preview keeps its aspect ratio. For example, a 1280x720
     * landscape display with a 1280x960 preview scales by min(1280/1280, 720/960) = 0.75, giving a
     * 960x720 surface. With fullScreen, the display is mapped into the preview and then inverted,
     * so the preview instead covers the whole screen and overflows one side.
     */
    void setPreviewSize(boolean fullScreen) {

        // получаем размеры экрана
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // Preview sizes are width-major, so the rectangle's sides are swapped below when the
        // screen is taller than wide.
        boolean widthIsMax = display.getWidth() > display.getHeight();

        // определяем размеры превью камеры
        Camera.Size size = camera.getParameters().getPreviewSize();

        RectF rectDisplay = new RectF();
        RectF rectPreview = new RectF();

        // RectF экрана, соотвествует размерам экрана
        rectDisplay.set(0, 0, display.getWidth(), display.getHeight());

        // RectF первью
        if (widthIsMax) {
            // превью в горизонтальной ориентации
            rectPreview.set(0, 0, size.width, size.height);
        } else {
            // превью в вертикальной ориентации
            rectPreview.set(0, 0, size.height, size.width);
        }

        Matrix matrix = new Matrix();
        // подготовка матрицы преобразования
        if (!fullScreen) {
            // если превью будет "втиснут" в экран
            matrix.setRectToRect(rectPreview, rectDisplay,
                    Matrix.ScaleToFit.START);
        } else {
            // если экран будет "втиснут" в превью
            matrix.setRectToRect(rectDisplay, rectPreview,
                    Matrix.ScaleToFit.START);
            // Inverts in place, turning the display-to-preview mapping into the scale applied to
            // the preview.
            matrix.invert(matrix);
        }
        // преобразование
        matrix.mapRect(rectPreview);

        // установка размеров surface из получившегося преобразования
        surfaceView.getLayoutParams().height = (int) (rectPreview.bottom);
        surfaceView.getLayoutParams().width = (int) (rectPreview.right);
    }

    /**
     * Sets the preview rotation from the screen rotation and the sensor's mounting angle. Back
     * camera: (360 - degrees + orientation) % 360, so screen 90 and sensor 90 give 0. Front
     * camera: (360 - degrees - orientation + 360) % 360, so screen 270 and sensor 270 give 180.
     * The extra 360 keeps the value non-negative before the modulo.
     */
    void setCameraDisplayOrientation(int cameraId) {
        // определяем насколько повернут экран от нормального положения

        int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();

        int degrees = 0;

        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }


        int result = 0;

        // получаем инфо по камере cameraId
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        // задняя камера
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            result = ((360 - degrees) + info.orientation);
        } else
            // передняя камера
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = ((360 - degrees) - info.orientation);
                result += 360;
            }
        result = result % 360;
        camera.setDisplayOrientation(result);
    }


    /**
     * Returns null when external storage is not mounted or the folder cannot be made. As a side
     * effect it sets fileName, so two calls within one millisecond produce the same name.
     */
    public Uri generateFileUri() {
        Uri uri = null;
        String state = Environment.getExternalStorageState();

        if (state.equals(Environment.MEDIA_MOUNTED)) {

            File path = new File(
                    Environment.getExternalStorageDirectory(), "/benchtools/colony/");


            // mkdirs also creates missing parent folders; an existing folder is reused.
            if (path.exists() || path.mkdirs()) {
                this.fileName = String.valueOf(System.currentTimeMillis());
                File mediaFile = new File(path.getPath() + File.separator
                        + fileName + ".jpg");
                uri = Uri.fromFile(mediaFile);
            }
        }
        return uri;
    }

    /**
     * Keeps the largest-area picture size that fits within width by height and also appears in the
     * preview list; on equal areas the first one wins. With a 1500x1500 limit and sizes 1600x1200,
     * 1280x960 and 1280x720, the first is too wide and 1280x960 (1228800) beats 1280x720 (921600).
     * contains relies on Camera.Size equality by width and height.
     */
    private Camera.Size getBestSize(int width, int height, Camera.Parameters parameters) {
        Camera.Size result = null;

        for (Camera.Size size : parameters.getSupportedPictureSizes()) {

            Log.d("Camera size", "Picture size " + size.width + "x" + size.height);

            if (size.width <= width && size.height <= height) {
                if (parameters.getSupportedPreviewSizes().contains(size)) {
                    if (result == null) {
                        result = size;
                    } else {
                        int resultArea = result.width * result.height;
                        int newArea = size.width * size.height;

                        if (newArea > resultArea) result = size;
                    }
                }
            }
        }

        // Logging only; it does not affect the result.
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            Log.d("Camera size", "Preview Size" + size.width + "x" + size.height);
        }
        return result;
    }

    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {

        public void onAutoFocus(boolean success, final Camera camera) {
            if (success) {
                // Only the JPEG callback is given, so there is no shutter sound callback, raw data
                // or postview image.
                camera.takePicture(null, null, null, new Camera.PictureCallback() {

                    public void onPictureTaken(byte[] data, Camera camera) {

                        try {
                            // Any failure in this block, including a null uri or a write error, is
                            // only logged, and no navigation happens.
                            Uri uri = generateFileUri();
                            OutputStream fos = getActivity().getContentResolver().openOutputStream(uri);

                            try {
                                fos.write(data);
                            } finally {
                                // Closed in finally so the stream is released even when the write
                                // throws.
                                fos.close();
                            }
                            Toast.makeText(getActivity(), "Photo created ", Toast.LENGTH_LONG).show();

                            FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();

                            Fragment colony = new ColonyProcessing();

                            Bundle bundle = new Bundle();

                            bundle.putString("file_path", uri.toString());
                            bundle.putString("file_name", fileName);
                            // from_camera lets ColonyProcessing tell a fresh capture from a
                            // gallery import.
                            bundle.putBoolean("from_camera", true);
                            colony.setArguments(bundle);

                            ft.replace(R.id.content_frame, colony);
                            // Adding to the back stack lets Back return to the camera.
                            ft.addToBackStack(null);

                            ft.commit();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

            }
        }
    };

    /**
     * surfaceChanged runs after creation and on every later format or size change, and each call
     * reattaches the display and restarts the preview.
     */
    class HolderCallback implements SurfaceHolder.Callback {

        public void surfaceCreated(SurfaceHolder holder) {
        }

        public void surfaceChanged(SurfaceHolder holder, int format,
                                   int width, int height) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void surfaceDestroyed(SurfaceHolder holder) {

       }
    }

    /**
     * The bitmap is built before the drawing cache is disabled, since disabling it discards the
     * cache. The snapshot of the view's current rendering then becomes its image.
     */
    void processCount() {

        imageView.setDrawingCacheEnabled(true);

        Bitmap bitmap = Bitmap.createBitmap(imageView.getDrawingCache());

        imageView.setDrawingCacheEnabled(false);
        imageView.setImageBitmap(bitmap);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick is ignored, and the camera stays on screen.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_PICTURE) {

                copyImage(data);
                // copyImage leaves fileName null on any failure, and in that case no navigation
                // happens.
                if (fileName == null) {
                    return;
                }
                Uri selectedImageUri = data.getData();

                FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();

                Fragment colony = new ColonyProcessing();

                Bundle bundle = new Bundle();

                // file_path here is the picked content Uri, not the copy; the copy is identified
                // only through file_name.
                bundle.putString("file_path", selectedImageUri.toString());
                bundle.putBoolean("from_camera", false);
                bundle.putString("file_name", fileName);
                colony.setArguments(bundle);

                ft.replace(R.id.content_frame, colony);
                ft.addToBackStack(null);

                ft.commit();

            }
        }
    }

    /**
     * Resolves the picked Uri to a file path through Functions.getPath, treating a null path as
     * file-not-found. It reads the file into a buffer and writes it to a new timestamp-named .jpg.
     * On an I/O failure it clears fileName and pops the back stack, which is the signal
     * onActivityResult checks.
     */
    public void copyImage(Intent data) {
        this.fileName = null;
        Uri selectedImageUri = data.getData();

        String selectedImagePath = Functions.getPath(getActivity(), selectedImageUri);

        FileInputStream fin = null;
        BufferedInputStream buf = null;

        try {

            if (selectedImagePath == null) {
                throw new FileNotFoundException();
            }
            fin = new FileInputStream(selectedImagePath);
            buf = new BufferedInputStream(fin);

            // The buffer is sized from available() and filled by one read call.
            int available = buf.available();
            byte[] bMapArray= new byte[available];
            buf.read(bMapArray);


            File path = new File(
                    Environment.getExternalStorageDirectory(), "/benchtools/colony/");

            if (path.exists() || path.mkdirs()) {
                this.fileName = String.valueOf(System.currentTimeMillis());
                File mediaFile = new File(Environment.getExternalStorageDirectory() + "/benchtools/colony/"
                        + fileName + ".jpg");

                OutputStream fos = getActivity().getContentResolver().openOutputStream(Uri.fromFile(mediaFile));


                try {
                    fos.write(bMapArray);
                    fos.flush();
                } finally {
                    fos.close();
                }
            }

        } catch (FileNotFoundException ex) {
            this.fileName = null;
            getFragmentManager().popBackStack();
        } catch (IOException ex) {
            this.fileName = null;
            getFragmentManager().popBackStack();
        } finally {
            // fin is closed before buf, and errors while closing are ignored.
            try {
                if (fin != null) {
                    fin.close();
                }
                if (buf != null) {
                    buf.close();
                }
            } catch (IOException e) {
            }

        }

    }
}
