/*
 * AsyncTask that uploads a video, read from photoRecord.getLocalPath(), to an Amazon S3 bucket as
 * a multipart form POST. Bucket, key ID, object key, policy, signature and content type are taken
 * from the VideoUpload passed in, and acl is always public-read. doInBackground returns the HTTP
 * status code, or 0 if the request throws IOException and the field is never assigned. The same
 * path accessor as the photo upload is used, so the PhotoRecord must carry the video's local path.
 */
package com.calbevel.benchtools.labchat;

import android.os.AsyncTask;
import android.util.Log;

import com.calbevel.benchtools.api.ClientFactory;
import com.calbevel.benchtools.journal.album.PhotoRecord;
import com.calbevel.benchtools.journal.album.VideoUpload;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class JournalAmazonVideoS3upload  extends AsyncTask<Void, Void, Integer> {

    String fileName;
    VideoUpload parameters;
    private int code_amazon_response;

    public JournalAmazonVideoS3upload(PhotoRecord photoRecord, VideoUpload jsonResponseParameters) {
        fileName = photoRecord.getLocalPath();
        Log.d("abc" , "JournalVideo constructor");
        parameters  =  jsonResponseParameters;
    }


    protected Integer doInBackground(Void... params) {
        HttpClient httpclient = new DefaultHttpClient();

        StringBuilder s3AmazonUrl = new StringBuilder();
        // The URL is the bucket name plus .s3.amazonaws.com over https, routed through
        // ClientFactory.host.
        s3AmazonUrl.append("https://").append(parameters.s3_bucket).append(".s3.amazonaws.com");

        HttpPost httppost = new HttpPost(ClientFactory.host(s3AmazonUrl.toString()));

        try {
            MultipartEntity multipartEntity = new MultipartEntity();

            File file = new File(fileName);

            multipartEntity.addPart("AWSAccessKeyId", new StringBody(parameters.s3key));
            multipartEntity.addPart("key", new StringBody(parameters.file_name));
            multipartEntity.addPart("acl", new StringBody("public-read"));
            multipartEntity.addPart("Policy", new StringBody(parameters.policy_str));
            multipartEntity.addPart("Signature", new StringBody(parameters.policy_sig));
            multipartEntity.addPart("bucket", new StringBody(parameters.s3_bucket));
            multipartEntity.addPart("Content-Type", new StringBody(parameters.ContentType));
            // The file goes last because S3 POST uploads disregard any form field that follows it.
            multipartEntity.addPart("file",new FileBody(file));

            httppost.setEntity(multipartEntity);

            HttpResponse httpResponse = httpclient.execute(httppost);

            code_amazon_response  = httpResponse.getStatusLine().getStatusCode();
            Log.d("Http Response:",String.valueOf(code_amazon_response));

        } catch (IOException e) {
            Log.d("myLog", "Failed to execute POST request: " + e.toString());

        } finally {
            // Connections are released in finally, whether the upload succeeded or failed.
            httpclient.getConnectionManager().shutdown();
        }
        return code_amazon_response;
    }
}
