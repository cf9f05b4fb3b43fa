/*
 * Uploads a PDF from the pubchase folder on external storage as a multipart form POST on an
 * AsyncTask background thread, and returns the HTTP status code as the task result. The form's
 * key, name, policy and signature fields come from the PDFUpload object passed to the constructor.
 */
package com.calbevel.benchtools.pubchase;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.calbevel.benchtools.api.ClientFactory;
import com.calbevel.benchtools.pubchase.api.PDFUpload;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class AmazonS3upload extends AsyncTask<Void, Void, Integer> {

	/**
	 * Keeps its default 0 when the request throws IOException, so a result of 0 means no response
	 * arrived.
	 */
	private int code_amazon_response;

	/** Object of class PDFUpload**/
	PDFUpload object;

	/** File Object**/
	File file;

	public AmazonS3upload(String file_name, PDFUpload object) {

		super();
		// file_name is relative to the same pubchase folder that APIClient.updateFileIDs scans.
		file = new File(Environment.getExternalStorageDirectory() + "/benchtools/pubchase/" + file_name);
		this.object = object;
	}

	@Override
	protected Integer doInBackground(Void... params) {

		HttpClient httpclient = new DefaultHttpClient();

		HttpPost httppost = new HttpPost(ClientFactory.host("https://pdf-bucket.s3.example"));

		try {

			MultipartEntity mpEntity = new MultipartEntity();

			ContentBody cbFile = new FileBody(file);

			// The AWSAccessKeyId part carries s3Key and the key part carries fileName; policy and
			// signature pass through unchanged, and acl is fixed at private.
			ContentBody key = new StringBody(object.s3Key);
			ContentBody name = new StringBody(object.fileName);
			ContentBody acl = new StringBody("private");
			ContentBody policy = new StringBody(object.policy);
			ContentBody signature = new StringBody(object.signature);

			mpEntity.addPart("AWSAccessKeyId", key);
			mpEntity.addPart("key", name);
			mpEntity.addPart("acl", acl);
			mpEntity.addPart("Policy",  policy);
			mpEntity.addPart("Signature", signature);

			mpEntity.addPart("file", cbFile);

			httppost.setEntity(mpEntity);			

			HttpResponse response = httpclient.execute(httppost);

			code_amazon_response = response.getStatusLine().getStatusCode();

			Log.d("Http Response:", String.valueOf(code_amazon_response));

		} catch (IOException e) {
			Log.d(getClass().getName(), "Failed to execute POST request: " + e.toString());
		} finally {
			// Runs in finally, so connections are shut down after both success and failure.
			httpclient.getConnectionManager().shutdown();
		}
		// Returns whatever status the server sent, error codes included; the caller must check it.
		return code_amazon_response;
	}

}
