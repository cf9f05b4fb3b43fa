/*
 * Stores a growth-curve run as a fixed 24 by 24 grid of floats, with one row per sample and one
 * column per time point. Alongside the grid it keeps per-row names and doubling times and
 * per-column dates and selection flags, and all of these are persisted as serialized columns. A
 * cell holding NEGATIVE_INFINITY is empty, and the range scan and both renderers treat any
 * negative value as empty too. resetData returns every array and list to that empty state, and
 * both setData overloads start from it. nonzeroSampleRange finds the used corner of the grid, and
 * getDescription, renderAsCSV and renderAsHTML size their output from it.
 */
package com.calbevel.benchtools.growthcurves;

import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.lornetec.utility.Functions;
import com.calbevel.benchtools.Experiment;
import com.calbevel.benchtools.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@DatabaseTable(tableName = "gc_experiments")
public final class GrowthCurvesExperiment extends Experiment
{
    /**
     * ROWS sizes the per-sample arrays and COLUMNS the per-time-point ones; resetData and
     * nonzeroSampleRange index the grid with exactly these bounds.
     */
    public static final int ROWS = 24;
    public static final int COLUMNS = 24;

    /**
     * Indexed as data[row][column]; resetData replaces the whole array, so a reference returned
     * earlier by getData no longer follows the experiment after a reset.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.SERIALIZABLE)
    private float [][] data;

    /**
     * One entry per row; reset to 0, and the renderers add a doubling-time column only when some
     * entry is above 0.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.SERIALIZABLE)
    public double[] doublingTimes = new double[ROWS];

    /**
     * One flag per column; renderAsHTML gives each selected used column the class 'selected'.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.SERIALIZABLE)
    public boolean[] pointSelections = new boolean[COLUMNS];

    /**
     * After resetData it holds exactly ROWS empty strings, one per row, so get(row) always finds
     * an entry; a non-empty string marks a named sample.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.SERIALIZABLE)
    public ArrayList<String> sampleNames = new ArrayList<>();


    /**
     * After resetData it holds exactly COLUMNS nulls, one per column; a null date renders as a
     * blank header cell.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.SERIALIZABLE)
    public ArrayList<Date> sampleDates = new ArrayList<>();


    /**
     * Field initializers run before this body, so the arrays and lists that resetData clears and
     * fills already exist here.
     */
    public GrowthCurvesExperiment()
    {
        this.resetData();
    }

    /**
     * Returns the live array, not a copy; writes made through it leave modificationDate unchanged,
     * unlike setValue.
     */
    @NotNull
    public float [][] getData()
    {
        return data;
    }

    /**
     * The count is the column span from nonzeroSampleRange, so a grid with no non-negative cell
     * still reports "1 time points".
     */
    @Override
    @NotNull
    public String getDescription()
    { return String.format("%d time points", nonzeroSampleRange().columns); }

    /**
     * Counts non-empty names and returns "N samples" for more than one, "1 sample" for exactly
     * one, and an empty string for none.
     */
    public String getNumberSamples() {
        int i = 0;
        int countnamesample =0;
        String countnamesamples="";
        while(i < sampleNames.size()) {
            if(!sampleNames.get(i).isEmpty())
            countnamesample++;
            i++;
        }
        if(countnamesample>1)
            countnamesamples= String.format ("%d samples", countnamesample);
            if(countnamesample==1)
                countnamesamples= String.format ("%d sample", countnamesample);
        return countnamesamples;
    }

   @Override
    public int getIconResourceID()
    {
        return R.drawable.icon_growth;
    }

    /**
     * Indices outside 0 to 23 throw ArrayIndexOutOfBoundsException.
     */
    public float getValue(int row, int column) {
        return this.data[row][column];
    }

    /**
     * Returns true only when every name is empty, every date is null and every cell still holds
     * NEGATIVE_INFINITY.
     */
    public boolean isEmpty() {

        for (String sampleName: this.sampleNames) {
            if (sampleName!=null && !sampleName.isEmpty())
                return false;
        }
        for (Date date: this.sampleDates) {
            if (date!=null)
                return false;
        }
        for (float[] row: this.data)
            for (float cell: row)
                if (cell!=Float.NEGATIVE_INFINITY)
                    return false;

        return true;
    }

    /**
     * Holds counts of used rows and columns, not indices; both are 0 only until nonzeroSampleRange
     * increments them.
     */
    public static class GridSize {
        public int rows = 0;
        public int columns = 0;
    }

    /**
     * Runs the same scan as the no-argument overload, but on a caller's grid that must be at least
     * ROWS by COLUMNS. Rows and columns are maximised separately, so the result is a bounding box:
     * non-negative cells at (2,0) and (0,5) give rows 3 and columns 6.
     */
    @NotNull
    public GridSize nonzeroSampleRange(float [][]data) {
        GridSize gridSize = new GridSize();

        for (int row = 0; row < GrowthCurvesExperiment.ROWS; row++) {
            for (int column = 0; column < GrowthCurvesExperiment.COLUMNS; column++) {
                if (data[row][column] >= 0) {
                    gridSize.rows = Math.max(row, gridSize.rows);
                    gridSize.columns = Math.max(column, gridSize.columns);
                }
            }
        }
        // Turns the highest indices into counts; with no non-negative cell both stay 0 and become
        // 1.
        gridSize.rows++;
        gridSize.columns++;

        return gridSize;
    }

    /**
     * Applies the bounding-box scan to this experiment's own grid.
     */
    public GridSize nonzeroSampleRange() {
        GridSize gridSize = new GridSize();

        for (int row = 0; row < GrowthCurvesExperiment.ROWS; row++) {
            for (int column = 0; column < GrowthCurvesExperiment.COLUMNS; column++) {
                if (this.data[row][column] >= 0) {
                    gridSize.rows = Math.max(row,gridSize.rows);
                    gridSize.columns = Math.max(column,gridSize.columns);
                }
            }
        }
        gridSize.rows++;
        gridSize.columns++;

        return gridSize;

    }


    @Override
    public void renderAsCSV(@NotNull StringBuilder result) {
        GrowthCurvesExperiment.GridSize gridSize = nonzeroSampleRange();

        // Every CSV line ends with CRLF.
        result.append("Growth Curves Experiment : ").append(this.name).append("\r\n");
        if (this.notes.length() > 0)
            result.append("notes,").append(this.notes.replaceAll(",", " ")).append("\r\n");
        String experimentDateStr = DateFormat.format("MM/dd/yyyy h:mma", this.modificationDate).toString();
        result.append(experimentDateStr).append("\r\n");
        // The default doubling times of 0 alone leave the column out; one value above 0 adds it
        // for every row.
        boolean showDoublingTimes = false;
        for (double dt : this.doublingTimes) {
            if (dt > 0)
               showDoublingTimes = true;
        }
        List<String> timeValues = new ArrayList<>();
        // The leading blank cell sits above the sample-name column.
        timeValues.add("");
        if (showDoublingTimes) timeValues.add("doubling time");
        for (int x = 0; x < gridSize.columns; x++)
        {
            Date date = this.sampleDates.get(x);
            if (date != null) {
                String dateStr = DateFormat.format("MM/dd/yyyy h:mma", date).toString();
                timeValues.add(dateStr);
            }else {
                timeValues.add("");
            }
        }
        result.append(Functions.join(timeValues, ",")).append("\r\n");
        for (int row = 0; row < gridSize.rows; row++)
        {
            List<String> values = new ArrayList<>();
            // Commas in names are replaced for the same reason as in the notes.
            values.add(this.sampleNames.get(row).replaceAll(",", " "));
            if (showDoublingTimes) values.add(String.valueOf(this.doublingTimes[row]));
            for (int column = 0; column < COLUMNS; column++) {
                {
                    float val = getValue(row, column);
                    // Negative cells, including the NEGATIVE_INFINITY default, become empty
                    // fields.
                    if (val >= 0) {
                        values.add(String.valueOf(this.getValue(row, column)));
                    }
                    else {
                        values.add("");
                    }
                }
        }
            result.append(Functions.join(values, ",")).append("\r\n");
        }
    }

    @Override
    public void renderAsHTML(@NotNull StringBuilder result) {
        boolean showDoublingTimes = false;
        for (double dt : this.doublingTimes) {
            if (dt > 0) showDoublingTimes = true;
        }
        GrowthCurvesExperiment.GridSize gridSize = nonzeroSampleRange();


        result.append("<h3>Experiment: ").append(TextUtils.htmlEncode(this.name)).append("</h3>");
        if (notes.length()>0) {
            // Html.fromHtml reduces the notes to plain text, which htmlEncode then escapes before
            // insertion.
            String n = Html.fromHtml(notes).toString();
            result.append("<p class='notes'>").append(TextUtils.htmlEncode(n)).append("</p>");
        }
        result.append("<table class='data'>");
        // One col for names, one for doubling times when shown, then one per used time point, so
        // the 'selected' class lines up with its data column.
        result.append("<colgroup>");
        {
            result.append("<col>");
            if (showDoublingTimes) {
                result.append("<col>");
            }
            for (int column = 0; column < gridSize.columns; column++) {
                if (this.pointSelections[column])
                    result.append("<col class='selected'>");
               else
                    result.append("<col>");
            }
        }
        result.append("</colgroup>");

        result.append("<thead>");

        {
            result.append("<tr>");
            {
                result.append("<th>&nbsp;</th>");

                if (showDoublingTimes) {
                    result.append("<th>doubling time</th>");
                }
                for (int column = 0; column < gridSize.columns; column++) {
                    Log.d("grid", "date" + this.sampleDates.get(column));
                    Date date = this.sampleDates.get(column);
                    result.append("<th class='modificationDate'>");
                    if (date!= null) {
                        result.append(DateFormat.format("MM/dd/yyyy<br>hh:mma", date));
                    }
                    result.append("</th>");
                }
            }
            result.append("</tr>");
        }
        result.append("</thead>");
        {
            for (int row = 0; row < gridSize.rows; row++) {
                result.append("<tr>");
                {
                    result.append("<th class='sample-name'>");
                    result.append(TextUtils.htmlEncode(this.sampleNames.get(row)));
                    Log.d("grid", "name"+this.sampleNames.get(row));

                    result.append("</th>");
                    if (showDoublingTimes) {
                        // A negative time renders as a blank cell and 0 as "0 min"; %.0f rounds,
                        // so 47.6 prints as "48 min".
                        if(this.doublingTimes[row]>=0){
                            String dt = String.format("%.0f min", this.doublingTimes[row]);
                            result.append("<td class='doubling-time'>").append(dt).append("</td>");
                        }else{
                            result.append("<td class='doubling-time'>").append("&nbsp;").append("</td>");
                        }

                    }
                    for (int column = 0; column < gridSize.columns; column++) {
                        result.append("<td>");
                        float val=getValue(row,column);
                        // Only non-negative readings are written; empty cells stay as an empty td.
                        if ( val>= 0) {
                            result.append(getValue(row,column));
                        }
                        result.append("</td>");
                    }
                }
                result.append("</tr>");
            }
        }
        result.append("</table>");
    }

    /**
     * Allocates a fresh grid filled with NEGATIVE_INFINITY and rebuilds the lists to exactly
     * COLUMNS dates and ROWS names. Clearing before adding keeps those sizes fixed across repeated
     * calls. modificationDate is not touched.
     */
    public void resetData()
    {
        this.data = new float[ROWS][COLUMNS];

        for (int i = 0; i < ROWS; i++)
            for (int j = 0; j < COLUMNS; j++) {this.data[i][j] = Float.NEGATIVE_INFINITY;}
        sampleDates.clear();
        sampleNames.clear();
        for (int i = 0; i < COLUMNS; i++) {
            this.pointSelections[i] = false;
            this.sampleDates.add(null);
        }

        for (int i = 0; i < ROWS; i++) {
            this.doublingTimes[i]=0;
            this.sampleNames.add("");
        }
    }

    /**
     * Copies from the top-left corner, so smaller input leaves the remaining cells empty. Input
     * with more than 24 rows or columns throws ArrayIndexOutOfBoundsException after the reset has
     * already run. Unlike setValue, it leaves modificationDate unchanged.
     */
    public void setData(float [][] data)
    {
        this.resetData();
        for (int row = 0; row< data.length; row++)
            for (int column = 0; column< data[row].length; column++)
              this.data[row][column] = data[row][column];
    }

    /**
     * Empty strings leave their cell empty; other text goes through Float.parseFloat, which throws
     * NumberFormatException on non-numeric input after earlier cells have already been written.
     */
    public void setData(String [][] data)
    {
        this.resetData();
        for (int row = 0; row< data.length; row++)
            for (int column = 0; column< data[row].length; column++)
              if (!data[row][column].isEmpty())
                this.data[row][column] = Float.parseFloat(data[row][column]);
    }

    /**
     * Among the methods that write the grid, only this one stamps modificationDate.
     */
    public void setValue(int row, int column, float value) {
        this.data[row][column] = value;
        this.modificationDate = new Date();
    }
}
