/*
 * Records the edits made to one protocol step as eight lists of Change pairs, one list per step
 * field, each pair holding an old and a current value. Callers fill the lists through the add
 * methods, and Gson stores and restores them under the SerializedName keys. renderHTML turns each
 * non-empty list into lines of HTML text and then appends the completion time taken from the
 * matching report step. getChangeHeader and getChangeFooter wrap content in a styled HTML
 * document, and isEmpty reports whether any field recorded an edit.
 */
package com.calbevel.benchtools.protocols;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.lornetec.utility.Functions;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.TimeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StepChange {
	@SerializedName("step_name")
	private ArrayList<Change> step_name = new ArrayList<Change>();
	@SerializedName("duration")
	private ArrayList<Change> duration = new ArrayList<Change>();
	@SerializedName("reagent_name")
	private ArrayList<Change> reagentName = new ArrayList<Change>();
	/**
	 * The JSON keys "amount" and "unit_id" differ from the field names, so stored JSON must use
	 * these keys for the reagent amount and unit lists.
	 */
	@SerializedName("amount")
	private ArrayList<Change> reagentAmount = new ArrayList<Change>();
	@SerializedName("description")
	private ArrayList<Change> description = new ArrayList<Change>();
	@SerializedName("unit_id")
	private ArrayList<Change> reagentUnits = new ArrayList<Change>();
	@SerializedName("warning")
	private ArrayList<Change> warning = new ArrayList<Change>();
	@SerializedName("note")
	private ArrayList<Change> note = new ArrayList<Change>();

	/**
	 * If reading the raw CSS resource fails, css stays empty and the header is still returned,
	 * only without styles.
	 */
	public static String getChangeHeader(Context context) {
		InputStream is = context.getResources().openRawResource(R.raw.gc_preview_css);
		String css = "";
		try {
			css = Functions.readStream(is);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The body is left open, so this header must be paired with getChangeFooter around the
		// change content.
		String header = "<!doctype html><html><head><style>" + css + "</style></head><body>";
		return header;
	}
	public static String getChangeFooter() {
		return "</body></html>";
	}
	/**
	 * stepID is 1-based; it is printed in the heading and used to find the step's entry in
	 * reportSteps.
	 */
	public String renderHTML(Context context, int stepID, List<ProtocolReportStep> reportSteps) {
		InputStream stream = context.getResources().openRawResource(R.raw.gc_preview_css);
		try {
			Functions.readStream(stream);
		} catch (IOException e) {
			e.printStackTrace();
		}


		StringBuilder builder = new StringBuilder();

		builder.append("<!doctype html>");
		builder.append("<html>");
		builder.append("<head>");

		builder.append("</head>");
		builder.append("<body>");
		builder.append("<h4>Step" + String.valueOf(stepID) + "</h4><br>");
		// Each section is emitted only when its list has entries, in a fixed order: name,
		// duration, reagent, amount, unit, description, warning, note.
		if (step_name.size() > 0) {
			builder.append(listToHTML(step_name, "Name:"));
		}
		if (duration.size() > 0) {
			builder.append(listToHTML(duration, "Duration:"));
		}
		if (reagentName.size() > 0) {
			builder.append(listToHTML(reagentName, "Reagent:"));
		}
		if (reagentAmount.size() > 0) {
			builder.append(listToHTML(reagentAmount, "Amount:"));
		}
		if (reagentUnits.size() > 0) {
			builder.append(listToHTML(reagentUnits, "Unit:"));
		}
		if (description.size() > 0) {
			builder.append(listToHTML(description, "Description:"));
		}
		if (warning.size() > 0) {
			builder.append(listToHTML(warning, "Warning:"));
		}
		if (note.size() > 0) {
			builder.append(listToHTML(note, "Note:"));
		}
		// With stepID 3, reportSteps.get(2) is read; a stepID past the end of the list leaves the
		// completion line out.
		if(stepID <= reportSteps.size()){
			// Both "empty" and an empty string mean no completion time was recorded.
			if(!reportSteps.get(stepID - 1).getCompletionTime().equals("empty") && !reportSteps.get(stepID - 1).getCompletionTime().equals("")){
				long time = Long.valueOf(reportSteps.get(stepID - 1).getCompletionTime());
				Date date = TimeUtils.dateFromUnixTimestamp(time);
				// The pattern gives month/day/year, then an unpadded 12-hour hour, minutes and an
				// AM/PM marker.
				String sTime = DateFormat.format("MM/dd/yyyy h:mma", date).toString();
				builder.append("Completion time " + sTime + "<br>");
			}
		}

		builder.append("</body>");
		builder.append("</html>");
		Log.d("myLogs", "html\n" + builder.toString());
		return builder.toString();
	}

	/**
	 * The getters return the live lists, so changes made through them alter this object and its
	 * JSON.
	 */
	public ArrayList<Change> getStep_name() {
		return step_name;
	}

	public ArrayList<Change> getDuration() {
		return duration;
	}

	public ArrayList<Change> getReagentAmount() {
		return reagentAmount;
	}

	public ArrayList<Change> getReagentName() {
		return reagentName;
	}

	public ArrayList<Change> getDescription() {
		return description;
	}

	public ArrayList<Change> getReagentUnits() {
		return reagentUnits;
	}

	public ArrayList<Change> getWarning() {
		return warning;
	}

	public ArrayList<Change> getNote() {
		return note;
	}

	/**
	 * Each add call appends a new entry, so repeated edits of one field are all kept and rendered
	 * in order.
	 */
	public void addStep_name(String oldValue, String currValue) {
		step_name.add(new Change(oldValue, currValue));
	}

	public void addDuration(String oldValue, String currValue) {
		duration.add(new Change(oldValue, currValue));
	}

	public void addReagentName(String oldValue, String currValue) {
		reagentName.add(new Change(oldValue, currValue));
	}

	public void addReagentAmount(String oldValue, String currValue) {
		reagentAmount.add(new Change(oldValue, currValue));
	}

	public void addDescription(String oldValue, String currValue) {
		description.add(new Change(oldValue, currValue));
	}

	public void addReagentUnits(String oldValue, String currValue) {
		reagentUnits.add(new Change(oldValue, currValue));
	}

	public void addWarning(String oldValue, String currValue) {
		warning.add(new Change(oldValue, currValue));
	}

	public void addNote(String oldValue, String currValue) {
		note.add(new Change(oldValue, currValue));
	}

	public String toJSON() {
		Gson gson = new Gson();
		String json = gson.toJson(this);
		return json;
	}

	/**
	 * Gson builds the object through its no-argument constructor, so a key missing from the JSON
	 * leaves that list at its empty default.
	 */
	public static StepChange getFromJSON(String json) {
		StepChange stepChange = new Gson().fromJson(json, StepChange.class);
		return stepChange;
	}

	/**
	 * Both values must be non-null because equals is called on them. For example, ("", "5 min")
	 * with mark "Duration:" gives "Duration: changed to 5 min<br>", and ("a", "b") with mark
	 * "Name:" gives "Name: from a to b<br>". A pair in which both values are empty adds nothing.
	 */
	private String listToHTML(ArrayList<Change> myList, String mark) {
		String listHTML = "";
		for (int i = 0; i < myList.size(); i++) {
			if (myList.get(i).getOldValue().equals("") && !myList.get(i).getCurrentValue().equals("")) {
				listHTML += mark + " changed to " + myList.get(i).getCurrentValue() + "<br>";
			}
			else if (!myList.get(i).getOldValue().equals("") && myList.get(i).getCurrentValue().equals("")) {
				listHTML += mark + " removed<br>";
			}
			else if (!myList.get(i).getOldValue().equals("") && !myList.get(i).getCurrentValue().equals("")) {
				listHTML += mark + " from " + myList.get(i).getOldValue() + " to " + myList.get(i).getCurrentValue() + "<br>";
			}
		}
		return listHTML;
	}

	/**
	 * Returns true only when all eight lists are empty.
	 */
	public boolean isEmpty() {
		if (step_name.size() + duration.size() + reagentName.size() + reagentAmount.size() + description.size() + reagentUnits.size() + warning.size() + note.size() > 0) {
			return false;
		}
		else {
			return true;
		}
	}
}
