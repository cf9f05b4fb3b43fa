/*
 * Carries upload details that Gson maps from the JSON keys named in @SerializedName: file id, S3
 * root, key, bucket, file name, policy string, signature, content type and request.
 */
package com.calbevel.benchtools.journal.album;

import com.google.gson.annotations.SerializedName;

public class ImageUpload  {
  @SerializedName("file_id")
  public int file_id; 

  @SerializedName("s3_root")
  public String s3_root;

  /**
   * The Java name differs from its JSON key, so it is matched only through the annotation.
   */
  @SerializedName("s3_key")
  public String s3key;

  @SerializedName("s3_bucket")
  public String s3_bucket;

  @SerializedName("file_name")
  public String file_name;

  @SerializedName("policy_str")
  public String policy_str;

  @SerializedName("policy_sig")
  public String policy_sig;
  
  @SerializedName("ContentType")
  public String ContentType; 
  
  @SerializedName("request")
  public String request;
}
