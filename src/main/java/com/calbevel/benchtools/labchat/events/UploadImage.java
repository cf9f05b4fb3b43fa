/*
 * Holds a single public boolean, isUpload, taken from its constructor.
 */
package com.calbevel.benchtools.labchat.events;

public class UploadImage {
    public boolean isUpload;

    public UploadImage(boolean isUpload) {
        this.isUpload = isUpload;
    }
}
