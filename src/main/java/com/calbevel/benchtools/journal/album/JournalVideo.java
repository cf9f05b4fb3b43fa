package com.calbevel.benchtools.journal.album;

import android.media.ThumbnailUtils;
import android.provider.MediaStore;

/**
 * Thumbnails for journal videos.
 */
public class JournalVideo {

    /**
     * Writes thumb/tb_<name>.jpg from a frame of the video <name>.mp4 (name without extension).
     */
    public static void createThumbnail(String name) {
        JournalCamera.saveThumbnail(ThumbnailUtils.createVideoThumbnail(JournalCamera.journalPath(name + ".mp4"),
                MediaStore.Images.Thumbnails.MINI_KIND), name);
    }
}
