/*
 * A Gson model for an essay linked to an article, with JSON keys mapped to fields; URLs and the
 * date stay as received strings.
 */
package com.calbevel.benchtools.pubchase.api;

import com.google.gson.annotations.SerializedName;

public class Essay {

    @SerializedName("essay_id")
    public int essayId;

    @SerializedName("full_name")
    public String fullName;

    @SerializedName("profile_image")
    public String profileImg;

    /**
     * Date is kept as the string received from the API
     */
    @SerializedName("article_date")
    public String date;

    @SerializedName("essay_title")
    public String title;

    @SerializedName("article_id")
    public String articleId;

    @SerializedName("article_title")
    public String articleTitle;

    @SerializedName("article_url")
    public String articleUrl;

    @SerializedName("article_url_status")
    public int articleUrlStatus;

    @SerializedName("lead_quote")
    public String leadQuote;

    /**
     * The essay_body key lands in abstractText, so code reading abstractText gets the essay text.
     */
    @SerializedName("essay_body")
    public String abstractText;

}
