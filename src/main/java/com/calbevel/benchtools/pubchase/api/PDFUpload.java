/*
 * Maps the API's upload reply onto fields: a request status, a policy string and its signature, an
 * S3 bucket and key, and the file's name and numeric id.
 */
package com.calbevel.benchtools.pubchase.api;

import com.google.gson.annotations.SerializedName;

/**
 * Upload details for a PDF file.
 */
public class PDFUpload {

    @SerializedName("request")
    public String request;

    @SerializedName("policy_sig")
    public String signature;

    @SerializedName("policy_str")
    public String policy;

    @SerializedName("s3_bucket")
    public String s3Bucket;

    @SerializedName("s3_key")
    public String s3Key;

    @SerializedName("file_name")
    public String fileName;

    @SerializedName("file_id")
    public int fileId;
}
