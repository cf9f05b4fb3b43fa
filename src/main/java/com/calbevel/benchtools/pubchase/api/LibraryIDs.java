/*
 * A Gson model for a library listing: a request status, an article count, and one IDs object per
 * entry, each holding only the article id string.
 */
package com.calbevel.benchtools.pubchase.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LibraryIDs {

    @SerializedName("request")
    public String request;

    @SerializedName("total_articles")
    public int totalArticles;

    @SerializedName("library_article_ids")
    public List<IDs> libraryArticleIds;

    public static class IDs {
        @SerializedName("article_id")
        public String articleId;
    }

}
