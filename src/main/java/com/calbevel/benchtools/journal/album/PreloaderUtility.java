/*
 * Process-wide set of image URLs being downloaded: add one when a download starts, check it before
 * starting again, and remove it when done. Duplicates count once.
 */
package com.calbevel.benchtools.journal.album;

import java.util.HashSet;

public class PreloaderUtility {

    private static final HashSet<String> imageUrls = new HashSet<>();

    public static void addPhotoID(String imageUrl) {
        imageUrls.add(imageUrl);
    }

    public static boolean photoIsDownload(String imageUrl) {
        return imageUrls.contains(imageUrl);
    }

    public static void finishPhotoDownload(String imageUrl) {
        imageUrls.remove(imageUrl);
    }

    public static int sizeDownloadPhotos() {
        return imageUrls.size();
    }


}
