/*
 * Plain holder for one photo link, grouped by photoID into ImageDelta.
 */
package com.calbevel.benchtools.journal.album;

public class PhotoDelta {

    public String projectName;
    public String experimentName;
    public String photoID;
    public String amazonUrl;
    public int fileID;


}
