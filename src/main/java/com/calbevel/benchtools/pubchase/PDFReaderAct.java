/*
 * Opens one downloaded PDF read-only in onCreate and keeps its PdfRenderer for the activity's
 * life, closing it in onDestroy. PageAdapter draws a page into a fresh bitmap each time the list
 * asks for a row. If the file cannot be opened, the descriptor is closed and the activity finishes
 * before the adapter is set, so mRenderer stays null. The save menu is inflated only when the
 * intent asked for it, and its item passes the article id to SavePDF.
 */
package com.calbevel.benchtools.pubchase;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.calbevel.benchtools.R;

import java.io.File;
import java.io.IOException;

/**
 * Shows <external storage>/benchtools/pubchase/<article_id>.pdf, one page per list row. When
 * "save_status" is true the menu offers saving the article and its PDF to the cloud library
 * through SavePDF.
 */
public class PDFReaderAct extends Activity {

    private String mArticleId;
    private boolean mSaveStatus;
    /**
     * Null when opening failed; otherwise it owns the file descriptor until onDestroy.
     */
    private PdfRenderer mRenderer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pb_pdf_reader);
        mArticleId = getIntent().getStringExtra("article_id");
        mSaveStatus = getIntent().getBooleanExtra("save_status", false);

        // Same folder DownloadPDF writes to; the name is the article id plus ".pdf".
        File file = new File(Environment.getExternalStorageDirectory() + "/benchtools/pubchase/" + mArticleId + ".pdf");
        ParcelFileDescriptor pfd = null;
        try {
            pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            // The constructor can throw for a file that is not a valid PDF, and then the
            // descriptor it did not take over is closed in the catch.
            mRenderer = new PdfRenderer(pfd);
        } catch (IOException e) {
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (IOException ignored) {
                }
            }
            // Missing or unreadable file (e.g. a failed download).
            Toast.makeText(this, R.string.pdf_open_failed, Toast.LENGTH_LONG).show();
            // The return skips setting the adapter, whose methods assume an open renderer.
            finish();
            return;
        }
        ((ListView) findViewById(R.id.pdf_pages)).setAdapter(new PageAdapter());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Needed because onDestroy also runs after the finish() of a failed open.
        if (mRenderer != null) {
            mRenderer.close();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With save_status false nothing is inflated, so no save item can be chosen.
        if (mSaveStatus) {
            getMenuInflater().inflate(R.menu.pb_pdf_reader_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save_pdf) {
            // Adds the article to the library, then uploads and verifies the PDF.
            new SavePDF(this).addLibraryServer(mArticleId);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Renders each page at the screen width on a white background.
     */
    private class PageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mRenderer.getPageCount();
        }

        @Override
        public Object getItem(int position) {
            // The position doubles as the page index.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast holds because this adapter only ever creates ImageViews.
            ImageView view = (ImageView) convertView;
            if (view == null) {
                view = new ImageView(PDFReaderAct.this);
                view.setAdjustViewBounds(true);
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // PdfRenderer allows only one open page at a time, so the close below must come before
            // the next row is drawn.
            PdfRenderer.Page page = mRenderer.openPage(position);
            int width = getResources().getDisplayMetrics().widthPixels;
            // Height keeps the page's aspect ratio in integer math; e.g. a 1080-pixel-wide screen
            // and a 612x792 page give 1080 * 792 / 612 = 1397.
            Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(),
                    Bitmap.Config.ARGB_8888);
            // Render only draws the page's content, so the bitmap is filled white first and the
            // page does not show through as transparent.
            bitmap.eraseColor(Color.WHITE);
            // A null clip and transform scale the page to fill the whole bitmap.
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            view.setImageBitmap(bitmap);
            return view;
        }
    }
}
