/*
 * Adds an article to the user's library on the server, gets upload parameters, uploads the PDF
 * through AmazonS3upload, then asks the server to verify the upload. Each step is a callback that
 * starts the next one, so addLibraryServer is the only call the chain needs. A reply other than OK
 * ends the chain with no message. The shared pDialog field holds the progress dialog shown while
 * the upload runs.
 */
package com.calbevel.benchtools.pubchase;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.calbevel.benchtools.MainBus;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.api.Client;
import com.calbevel.benchtools.api.ClientFactory;
import com.calbevel.benchtools.api.ResponseRequest;
import com.calbevel.benchtools.pubchase.api.PDFUpload;
import com.calbevel.benchtools.pubchase.event.UpdateMode;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Save chain: addLibraryServer, then putParametersAmazonS3, then the S3 upload, then
 * verifyUploadPDF. Each step runs only when the previous one reports "OK" (or status 204), and
 * a failed request shows a short error message. The no-argument constructor leaves mContext null, and every step
 * passes mContext on.
 */
public class SavePDF {
    ProgressDialog pDialog;
    Context mContext;

    public SavePDF(Context context)  {
        this.mContext = context;
    }

    public SavePDF() {
    }

    /**
     * The file name is aid plus .pdf, e.g. aid 123 gives 123.pdf. The PDFUpload reply carries the
     * fileId and the data handed to AmazonS3upload.
     */
    protected void putParametersAmazonS3(final String aid) {
        final String fileName = aid + ".pdf";
        Client client = ClientFactory.makeClient();
        Callback<PDFUpload> cb = new Callback<PDFUpload>() {
            @Override
            public void success(PDFUpload object, Response response) {
                if (object.request.equals("OK")) {
                    final int fileId = object.fileId;
                    // The progress dialog opens before the upload and is dismissed after it,
                    // whatever the result.
                    AmazonS3upload amazon = new AmazonS3upload(fileName, object) {
                        @Override
                        protected void onPreExecute() {
                            pDialog = new ProgressDialog(mContext);
                            pDialog.setMessage("Saving! Please, wait...");
                            pDialog.show();
                        }

                        @Override
                        protected void onPostExecute(Integer result) {
                            pDialog.dismiss();

                            // Only result 204 leads to verification; any other result just closes
                            // the dialog and stops.
                            if (result == 204) {
                                verifyUploadPDF(fileId, aid);
                            }
                        }
                    };
                    amazon.execute();
                }
            }

            @Override
            public void failure(RetrofitError arg0) {
                Toast.makeText(mContext, "Could not upload the PDF. Please, try again.", Toast.LENGTH_LONG).show();
            }
        };
        client.mputpdf(Options.userID(mContext), fileName, aid, cb);
    }

    /**
     * fid is the file ID from the upload-parameters reply and aid is the article ID.
     */
    private void verifyUploadPDF(int fid, final String aid){
        Client client = ClientFactory.makeClient();
        Callback<ResponseRequest> cb = new Callback<ResponseRequest>() {
            @Override
            public void success(ResponseRequest ResponseObject, Response response) {
                if (ResponseObject.request.equals("OK")){
                    new AlertDialog.Builder(mContext)
                            .setTitle(R.string.dialog_about_title_mputverify)
                            .setMessage(R.string.dialog_about_message_mputverify)
                            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                // Only when the user confirms the dialog is the refresh event
                                // posted and aid plus .pdf recorded as a file ID.
                                public void onClick(DialogInterface dialog, int which) {
                                    MainBus.bus.post(new UpdateMode());

                                    String articleID = aid + ".pdf";
                                    APIClient.addFileID(articleID);
                                }

                            })
                            .show();


                }
            }

            @Override
            public void failure(RetrofitError arg0) {
                Toast.makeText(mContext, "Could not verify the uploaded PDF. Please, try again.", Toast.LENGTH_LONG).show();
            }
        };
        client.mverifypdf(Options.userID(mContext), fid, aid, cb);
    }



    protected void addLibraryServer(final String articleId){
        Client client = ClientFactory.makeClient();
        Callback<ResponseRequest> cb = new Callback<ResponseRequest>() {
            @Override
            public void success(ResponseRequest ResponseObject, Response response) {
                    if (ResponseObject.request.equals("OK")){
                        // The article ID is recorded before the upload starts, so it stays
                        // recorded even if a later step fails.
                        APIClient.addLibraryID(articleId);
                        putParametersAmazonS3(articleId);
                    }
            }

            @Override
            public void failure(RetrofitError arg0) {
                Toast.makeText(mContext, "Could not add the article to the library. Please, try again.", Toast.LENGTH_LONG).show();
            }
        };
        client.addarticle(Options.userID(mContext), articleId, cb);
    }


}
