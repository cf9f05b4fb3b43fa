/*
 * Gson-mapped upload parameters for a video, read from JSON whose keys are given by the
 * SerializedName annotations.
 */
package com.calbevel.benchtools.journal.album;

import com.google.gson.annotations.SerializedName;

public class VideoUpload {

    @SerializedName("ContentType")
    public String ContentType;

    @SerializedName("file_id")
    public int file_id;

    @SerializedName("file_name")
    public  String file_name;

    @SerializedName("policy_sig")
    public  String policy_sig;

    @SerializedName("policy_str")
    public  String policy_str;

    @SerializedName("request")
    public  String request;

    @SerializedName("s3_bucket")
    public  String s3_bucket;

    @SerializedName("s3_root")
    public  String s3_root;

    /**
     * The Java name differs from the JSON key s3_key, which Gson uses for both reading and
     * writing.
     */
    @SerializedName("s3_key")
    public String s3key;

}
