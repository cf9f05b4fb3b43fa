/*
 * Experiment subtype stored in cc_experiments that holds a single colony count. It renders that
 * count as CSV, as HTML with thumbnails of attached photos, and as a one-line description.
 * calculateTotal returns count, and the render and description methods use it. mContext must be
 * set before renderAsHTML, because the photo lookup uses it.
 */
package com.calbevel.benchtools.colony;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.calbevel.benchtools.Experiment;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.journal.album.PhotoDBHelper;
import com.calbevel.benchtools.journal.album.PhotoRecord;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

@DatabaseTable(tableName = "cc_experiments")
public class ColonyCounterExperiment extends Experiment {

  @DatabaseField
  public int count = 0;

  public Context mContext;

  @Override
  public void renderAsCSV(@NotNull StringBuilder out) {

        //Experiment
        out.append("Lab Counter Experiment: ").append(name).append("\r\n");

        // Commas in notes become spaces so they do not split the CSV line.
        if (notes.length() > 0)
            out.append("notes,").append(notes.replaceAll(",", " ")).append("\r\n");

        // "h:mma" gives an unpadded 12-hour hour followed by an AM/PM marker.
        String experimentDateStr = DateFormat.format("MM/dd/yyyy h:mma", modificationDate).toString();
        out.append(experimentDateStr).append("\r\n");

        calculateTotal();

        out.append("name,count,%").append("\r\n");
        // The header lists three columns, while the row fills name and count and leaves the third
        // cell empty through the trailing comma.
        out.append(name.replaceAll(",", " ")).append(",").append(count).append(",");
        out.append("\r\n");
  }

  @Override
  public void renderAsHTML(@NotNull StringBuilder out) {

    //Experiment
        out.append("<h3>Experiment: ").append(escapeHtml(name)).append("</h3>");

        out.append("<h4>Sample: ").append(escapeHtml(samplename)).append("</h4>");

        out.append("<table class='data'>");
        out.append("<tr>");
        out.append("<th>name</th>");
        out.append("<th>value</th>");
        out.append("<th>%</th>");
        out.append("</tr>");

        calculateTotal();

        out.append("<tr>");
        out.append("<td>").append(escapeHtml(name)).append("</td>");
        out.append("<td>").append(count).append("</td>");
        out.append("</tr>");
  out.append("</table>");


        //Photos
    out.append("<h4>Attached images: ").append("</h4>");

    // Photos are fetched for this experiment using mContext.
    ArrayList<PhotoRecord> photoList = PhotoDBHelper.getImagesForJournal(this, mContext);

    if (photoList.size() > 1) {
      Log.d("PhotoName", photoList.get(1).photoName);
    }

    for (PhotoRecord photo : photoList) {

      // Thumbnails are referenced by a fixed absolute path, with the name prefixed by "tb_".
      out.append("<p><img src=\"file:///storage/sdcard0/benchtools/journal/thumb/tb_"+photo.photoName+".jpg\"></p><br>");

    }

  }

  private static String escapeHtml(String s) {
    // Null passes through, and StringBuilder then appends the text "null".
    return s == null ? null : TextUtils.htmlEncode(s);
  }

  /**
   * Sums only count, so the total always equals count.
   */
  private int calculateTotal() {
    int total = 0;

    total += count;

    return total;
  }

  @Override
  public int getIconResourceID() {
    return R.drawable.colony_inv;
  }

	@Override
	public @NotNull String getDescription() {
		int totalCount = calculateTotal();

    // Both placeholders take count-based values, so count 12 gives "12 categories, 12 total
    // count".
    return String.format("%d categories, %d total count", count, totalCount);
    }
}
