/*
 * A Gson model holding the request status, the total article and page counts, and the list of
 * articles returned.
 */
package com.calbevel.benchtools.pubchase.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Object containing articles from a PubChase search.
 */
public final class ArticleSearchResult {

    @SerializedName("request")
    public String request;

    @SerializedName("total_articles")
    public int totalArticles;

    @SerializedName("total_pages")
    public int totalPages;

    public List<Article> articles;
}
