/*
 * A Gson model for an article from the API, with JSON keys mapped to fields, plus helpers that
 * format the author list for citations. sortAuthors orders the authors in place by ascending rank.
 * authorString and shortAuthorString read the list in its current order, so call sortAuthors first
 * when rank order is wanted.
 */
package com.calbevel.benchtools.pubchase.api;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Article {
    @SerializedName("_id")
    public int id;
    @SerializedName("article_id")
    public String articleID;
    @SerializedName("article_date")
    public String date;
    @SerializedName("abstract")
    public String abstractText;
    @SerializedName("has_related")
    public int hasRelated;
    @SerializedName("journal_title")
    public String journalTitle;

    @SerializedName("url_status")
    public int statusUrl;
    @SerializedName("journal_pages")
    public String journal_pages;

    public String title;
    public String url;

    public int startPage;
    public int endPage;
    public int volume;

    public ArrayList<Author> authors;

    public String authorString() {
        // A null or empty author list gives an empty string, never null.
        if (authors == null || authors.size() == 0) {
            return "";
        }

        List<String> names = new ArrayList<String>();
        for (Author author : authors) {
            names.add(author.citationName());
        }

        return TextUtils.join(", ", names);
    }

    public void sortAuthors() {
        if (authors != null) {
            Collections.sort(authors, new Comparator<Author>() {
                @Override
                public int compare(Author lhs, Author rhs) {
                    // Ranks 3 and 1 give 2, so the author with rank 1 sorts first.
                    return lhs.rank - rhs.rank;
                }});
        }
    }

    public String shortAuthorString() {
        // Fewer than five authors are listed in full. Five or more show the first two, an ellipsis
        // and the last two, so seven authors A to G give A, B, ..., F, G in citation form.
        if (authors == null || authors.size() < 5) {
            return authorString();
        }

        List<String> names = new ArrayList<String>();
        names.add(authors.get(0).citationName());
        names.add(authors.get(1).citationName());
        names.add("...");
        names.add(authors.get(authors.size()-2).citationName());
        names.add(authors.get(authors.size()-1).citationName());

        return TextUtils.join(", ", names);
    }

    public static class Author {

        @SerializedName("last_name")
        public String lastName;

        @SerializedName("first_name")
        public String firstName;

        public String initials;
        public int rank;

        public String citationName() {
            // Last name and initials are joined by a space; a null part appears as the text null
            // through string concatenation.
            return lastName + " " + initials;
        }
    }
}
