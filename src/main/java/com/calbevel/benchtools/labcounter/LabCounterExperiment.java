/*
 * ORMLite entity for lc_experiments that owns its LabCounter rows through an eagerly loaded
 * foreign collection. It renders them as CSV, as an HTML table or as a one-line description. Each
 * renderer first sums every count with calculateTotal. It then prints each counter with its share
 * of that total, rounded to a whole percent, or 0% when the total is zero so no division by zero
 * occurs.
 */
package com.calbevel.benchtools.labcounter;

import android.text.TextUtils;
import android.text.format.DateFormat;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.calbevel.benchtools.Experiment;
import com.calbevel.benchtools.R;

import org.jetbrains.annotations.NotNull;

@DatabaseTable(tableName = "lc_experiments")
public final class LabCounterExperiment extends Experiment {
    @ForeignCollectionField(eager = true)
    public ForeignCollection<LabCounter> counters;

    @Override
    public void renderAsCSV(@NotNull StringBuilder sb) {
        sb.append("Lab Counter Experiment: ").append(name).append("\r\n");
        sb.append("Sample name: ").append(samplename).append("\r\n");
        // The notes line is written only when notes is non-empty. Commas become spaces so the line
        // keeps exactly two CSV fields.
        if (notes.length() > 0)
            sb.append("notes,").append(notes.replaceAll(",", " ")).append("\r\n");

        // Uses modificationDate, formatted with DateFormat and a 12-hour clock with AM/PM.
        String experimentDateStr = DateFormat.format("MM/dd/yyyy h:mma", modificationDate).toString();
        sb.append(experimentDateStr).append("\r\n");

        int total = calculateTotal();

        sb.append("name,count,%").append("\r\n");
        for (LabCounter experiment : counters) {
            // String.valueOf turns a null name into "null". Commas are replaced so each row keeps
            // three columns.
            sb.append(String.valueOf(experiment.name).replaceAll(",", " ")).append(",").append(experiment.count).append(",");
            // "%.0f" rounds half up. For counts 1 and 2 (total 3), this prints 33% and 67%, and
            // the shares need not add up to exactly 100%.
            sb.append(String.format("%.0f%%", total == 0 ? 0.0f : 100.0f * (float) experiment.count / (float) total));
            sb.append("\r\n");
        }
    }

    @Override
    public void renderAsHTML(@NotNull StringBuilder sb) {
        // Names are HTML-escaped so characters such as < or & in user text don't break the markup.
        sb.append("<h3>Experiment: ").append(TextUtils.htmlEncode(name)).append("</h3>");
        sb.append("<h4>").append("Sample: ").append(TextUtils.htmlEncode(samplename)).append("</h4>");

        sb.append("<table class='data'>");
        sb.append("<tr>");
        sb.append("<th>name</th>");
        sb.append("<th>value</th>");
        sb.append("<th>%</th>");
        sb.append("</tr>");

        int total = calculateTotal();

        for (LabCounter experiment : counters) {
            sb.append("<tr>");
            sb.append("<td>").append(TextUtils.htmlEncode(experiment.name)).append("</td>");
            sb.append("<td>").append(experiment.count).append("</td>");
            // Same percentage rule as the CSV: 0% when the total is zero.
            sb.append(String.format("<td>%.0f%%</td>", total == 0 ? 0.0f : 100.0f * (float) experiment.count / (float) total));
            sb.append("</tr>");
        }

        sb.append("</table>");
    }

    /**
     * Iterates the whole foreign collection each time; every renderer and getDescription call it
     * once.
     */
    private int calculateTotal() {
        int total = 0;
        for (LabCounter experiment : counters)
            total += experiment.count;
        return total;
    }

    @NotNull
    @Override
    public String getDescription() {
        int totalCount = calculateTotal();
        // Counts 2, 0 and 5 give "3 categories, 7 total count"; zero-count counters still count as
        // categories.
        return String.format("%d categories, %d total count", counters.size(), totalCount);
    }

    @Override
    public int getIconResourceID() {
        return R.drawable.icon_labcounter;
    }
}
