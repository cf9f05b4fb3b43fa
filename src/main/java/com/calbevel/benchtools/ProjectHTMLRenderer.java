/*
 * Builds an HTML report in one shared StringBuilder that each render method appends to, so the
 * markup is well formed only when calls run in order: renderDocumentHeader, then renderProject or
 * renderChanges, then renderDocumentFooter, then getHTML. Project output is a header table
 * followed by each experiment's own HTML. Change output reads the running protocol and its step
 * changes from ProtocolsDatabase. It then writes one heading per step with its change lines, its
 * completion time and, for type 0, a Save link.
 */
package com.calbevel.benchtools;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.lornetec.utility.Functions;
import com.calbevel.benchtools.protocols.Protocol;
import com.calbevel.benchtools.protocols.ProtocolExtendedRecord;
import com.calbevel.benchtools.protocols.ProtocolReport;
import com.calbevel.benchtools.protocols.ProtocolReportStep;
import com.calbevel.benchtools.protocols.ProtocolsDatabase;
import com.calbevel.benchtools.protocols.StepChange;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class ProjectHTMLRenderer {
	/**
	 * Nothing resets it, so a second render sequence on the same instance appends after the first
	 * document.
	 */
	private StringBuilder builder;
	private Context context;
	
	public ProjectHTMLRenderer(Context context) {
		this.context = context;
		builder = new StringBuilder();
	}
	
	public String getHTML() {
		return builder.toString();
	}
	
	public void renderDocumentHeader() {
		InputStream is = context.getResources().openRawResource(R.raw.gc_preview_css);
		String css = "";
		try {
			css = Functions.readStream(is);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		builder.append("<!doctype html>");
		builder.append("<html>");
		builder.append("<head>");
		builder.append("<style>").append(css).append("</style>");
		builder.append("</head>");
		builder.append("<body>");
	}
	
	public void renderDocumentFooter() {
		builder.append("</body>");
		builder.append("</html>");
	}
	
	private void renderExperiment(Experiment experiment) {
		experiment.renderAsHTML(builder);
	}
	
	public void renderProject(Project project, Collection<Experiment> experiments) {
		builder.append("<section>");
		renderProjectHeader(project, builder);
		
		for (Experiment experiment : experiments) {
			renderExperiment(experiment);
		}
		
		builder.append("</section>");
	}
	
	private void renderProjectHeader(Project project, StringBuilder builder) {
		builder.append("<table class='project'>");
		builder.append("<tr>");
		builder.append("<th>Project</th>");
		
		// An empty name shows as "--"; other names are HTML-escaped so characters like < or &
		// cannot break the table.
		String s = project.name.length() == 0 ? "--" : TextUtils.htmlEncode(project.name);
		builder.append("<td>").append(s).append("</td>");
		
		builder.append("</tr>");
		
		String dateStr = DateFormat.format("MM/dd/yyyy h:mma", project.saveDate).toString();
		builder.append("<tr>");
		builder.append("<th>Date</th>");
		builder.append("<td>").append(dateStr).append("</td>");
		builder.append("</tr>");
		
		builder.append("</table>");
	}
	
	public void renderChanges(Context context, int processID) {
		Log.d("render","processID in render"+processID);
		ProtocolsDatabase db = ProtocolsDatabase.getInstance(context);		
		// The running protocol's type column decides below whether Save links are written; it is
		// stored as text and parsed.
		Cursor c1 = db.getRunningProtocol(processID);
		int currRow_RunProt=getPositionCursorByID(processID, c1);
		c1.moveToPosition(currRow_RunProt);
		int type=Integer.parseInt(c1.getString(c1.getColumnIndex("type")));
		c1.close();
		Cursor c = db.getStepChanges(processID); // all current changes in steps as Cursor
		// The highest old-step id among the recorded changes sets how many steps get the detailed
		// rendering.
		int maxChangStep=getMaxStepID(c);
		c.close();
		Log.d("render","max chenged step= "+maxChangStep);
		Log.d("render","protocol type= "+type);

		ProtocolReport report = ProtocolReport.getProtocolReport(processID, context);
		List<ProtocolReportStep> reportSteps = report.getSteps();
		
		int i;
		
		// Step positions are 1-based; a step in this range with no changes still gets its heading.
		for (i = 0; i < maxChangStep; i++) {
			ArrayList<String> currChanges=getChangesByStepPosition(i+1,processID);
		
			
				builder.append("<h4>Step" + String.valueOf(i + 1) + "</h4><br>");
				
				for(int j=0;j<currChanges.size();j++){
					builder.append(currChanges.get(j)+"<br>");
				}
				
				// The report can hold fewer steps than the changes reference, so the completion
				// time is written only when step i exists in it.
				if (i < reportSteps.size()) {
					long time = Long.valueOf(reportSteps.get(i).getCompletionTime());
					Date date = TimeUtils.dateFromUnixTimestamp(time);
					String sTime = DateFormat.format("MM/dd/yyyy h:mma", date).toString();
					builder.append("Completion time " +sTime + "<br>");
				}
				
				// Save appears only for a step that has changes in a type 0 protocol; the single &
				// evaluates both sides.
				if (currChanges.size()!=0 & type==0){
					
					builder.append("<a href=\" \">Save</a><br>");
				}
				
		}
		// steps without changes are rendered by the block below
		if(maxChangStep>0 && reportSteps.size()>(maxChangStep-1)){
			 Log.d("myLogs","\u043d\u0435 \u043f\u043e\u043a\u0430\u0437\u0430\u043d\u044b"+"reportSteps.size() "+reportSteps.size()+"maxChangStep"+maxChangStep);
			// Continues after the detailed steps: with maxChangStep 2 and 4 report steps, steps 3
			// and 4 get only a heading and completion time here.
			for(i=maxChangStep;i<reportSteps.size();i++){
				long time = Long.valueOf(reportSteps.get(i).getCompletionTime());
				Date date = TimeUtils.dateFromUnixTimestamp(time);
				String sTime = DateFormat.format("MM/dd/yyyy h:mma", date).toString();
				builder.append("<h4>Step" + String.valueOf(i + 1) + "</h4><br>");
				builder.append("Completion time " +sTime + "<br>");
			}
		}
		// With no recorded changes the first loop ran zero times, so every report step is written
		// here with heading and time only.
		if (maxChangStep==0){
			
			for(i=0;i<reportSteps.size();i++){
				long time = Long.valueOf(reportSteps.get(i).getCompletionTime());
				Date date = TimeUtils.dateFromUnixTimestamp(time);
				String sTime = DateFormat.format("MM/dd/yyyy h:mma", date).toString();
				builder.append("<h4>Step" + String.valueOf(i + 1) + "</h4><br>");
				builder.append("Completion time " +sTime + "<br>");
			}	
		}
		

	}
	/**
	 * Returns the index of the last row whose _id equals id, or 0 if none does; for ids 4, 7, 9
	 * and id 7 it returns 1. The cursor ends after the last row, so callers must reposition it.
	 */
	private int getPositionCursorByID(int id, Cursor c) {
		int position=0;
		int j=0;
		c.moveToFirst();
		while(!c.isAfterLast()){
		int prot_id = c.getInt(c.getColumnIndex("_id"));
		if(prot_id==id)position=j;
		j++;
		c.moveToNext();
		}
		return position;
	}		
	/**
	 * Reads from the cursor's current row to the end and keeps the largest numeric old_step id:
	 * ids "2", "5", "3" give 5, and no remaining rows give 0.
	 */
	int getMaxStepID(Cursor c){
		int maxStep=0;
		
		while(!c.isAfterLast()){
			String oldJson = c.getString(c.getColumnIndex("old_step")); // from field get old step
			ProtocolExtendedRecord oldStep=ProtocolExtendedRecord.getFromJson(oldJson);
			int curstepid=Integer.parseInt(oldStep.getId());
			if(curstepid>maxStep){
				maxStep=curstepid;
			}			
			c.moveToNext();
		}
		
	return maxStep;
	}	
  
	/**
	 * Opens its own step-change cursor and parses each row's old and new step JSON, then loads the
	 * running protocol and logs the step at the 1-based position, so position 1 reads index 0.
	 */
	ArrayList<String> getChangesByStepPosition(int position, int processId){
		
		ProtocolsDatabase db = ProtocolsDatabase.getInstance(context);
		Cursor c = db.getStepChanges(processId); // all current changes in steps as Cursor
		ArrayList<String> changes=new ArrayList<String>();
		StepChange stepChange=new StepChange();
		while(!c.isAfterLast()){
			
			String oldJson = c.getString(c.getColumnIndex("old_step")); // from field get old step
			String Json = c.getString(c.getColumnIndex("step"));
		
			ProtocolExtendedRecord oldStep=ProtocolExtendedRecord.getFromJson(oldJson);
			ProtocolExtendedRecord step=ProtocolExtendedRecord.getFromJson(Json);
			int curstep=Integer.parseInt(oldStep.getId());
			
			c.moveToNext();
		}
		
		
		Log.d("myLogs", "myJson--->"+stepChange.toJSON()+"position="+position);	
		
		c.close();
		Cursor c1 = db.getRunningProtocol(processId);
		int currRow_RunProt=getPositionCursorByID(processId, c1);
		c1.moveToPosition(currRow_RunProt);
		
		if(c1.getCount()!=0){
			Protocol protocol= Protocol.getFromJSON(c1.getString(c1.getColumnIndex("json")));
			String stepJson=protocol.getSteps().get(position-1).toJSON();
			
			Log.d("myLogs", "current step="+stepJson);
		}
		c1.close();
		return changes;
		
	}
	
	
	
	/**
	 * Empty or whitespace-only values become "Empty"; all others pass through unchanged.
	 */
	String setEmpty(String value){
		if(value.trim().equals("")) return "Empty";
		else return value;
	}
	
	/**
	 * Three cases: "" to "5" gives "changed to 5", "5" to "" gives "changed to empty", and
	 * anything else, two empty values included, gives "from A to B".
	 */
	String changeToString(String oldValue, String value){
       String valueString="";
       if(oldValue.equals("")&& !value.equals("")){
		   valueString="changed to "+value;
	   }
       else{   if(!oldValue.equals("")&& value.equals("")){
    	         valueString="changed to empty";
	             }
       else valueString="from "+oldValue+" to "+value;
       }
       return valueString;
	}
	
	/**
	 * Codes "0" to "6" map in order to μl, ml, L, μg, mg, g and kg; any other code yields the text
	 * "null".
	 */
	String unitToString(String unitValue){
		String selectedUnitString="null";
        if(unitValue.equals("0")){
            selectedUnitString="μl";
        }
        else if(unitValue.equals("1")){
            selectedUnitString="ml";
        }
        else if(unitValue.equals("2")){
            selectedUnitString="L";
        } 
        else if(unitValue.equals("3")){
            selectedUnitString="μg";
        }
        else if(unitValue.equals("4")){
            selectedUnitString="mg";
        }
        else if(unitValue.equals("5")){
            selectedUnitString="g";
        }
        else if(unitValue.equals("6")){
            selectedUnitString="kg";
        }
        else return selectedUnitString;
        
        return selectedUnitString;
	}	
	
	/**
	 * Turns a count of seconds into H:MM:SS: "3725" gives 1:02:05. Hours are unpadded and wrap at
	 * 24, so "90000" gives 1:00:00; non-numeric input throws NumberFormatException.
	 */
	String timeString(String time){
		String timeString="empty";
		int timerLeft=0;
		int hours=0;
		String sTime="Empty";
		String s;
		// The int multiply by 1000 wraps for inputs above 2147483 seconds.
		timerLeft = Integer.parseInt(time)*1000;
		int seconds = (timerLeft / 1000) % 60;
	    int minutes = ((timerLeft / (1000*60)) % 60);
	    hours = ((timerLeft / (1000*60*60)) % 24);
	    String sSeconds = "";
	    if(seconds < 10)
	    	sSeconds = "0" + String.valueOf(seconds);
	    else sSeconds = String.valueOf(seconds);
	    if(minutes < 10)
	    	s = "0" + String.valueOf(minutes);
	    else s = String.valueOf(minutes);
	   
	    sTime = String.valueOf(hours) + ":" + s + ":" + sSeconds;       
	    timeString=sTime;
        return timeString;
	    
	}
	
	
}
