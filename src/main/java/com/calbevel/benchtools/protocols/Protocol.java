/*
 * Models a lab protocol that Gson turns to and from JSON, with its steps held in one list of
 * extended step records. Stored JSON rows are parsed back with getFromJSON, and getFromReport
 * rebuilds a protocol from a report. A step with product type 2 refers to a nested protocol:
 * addSubProtocol saves each nested protocol as a running child and writes the child's run id into
 * the step. The Play expansion, getStepSize and getProgress read that run id, so addSubProtocol
 * must run first. The View and Play methods insert nested steps into the protocol's own list,
 * right after the step that refers to them.
 */
package com.calbevel.benchtools.protocols;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.calbevel.benchtools.molarity.Chemical;
import com.calbevel.benchtools.molarity.ChemicalDbAdapter;
import com.calbevel.benchtools.molarity.ChemicalHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public class Protocol {

	/**
	 * Values for the type field, which starts as "0" and so matches PRIVATE until a setter or
	 * parsed JSON changes it.
	 */
	public static final String PUBLIC = "1";
	public static final String PRIVATE = "0";
	@SerializedName("protocol_name")
	private String name;
	@SerializedName("date_created")
	public String time;
	@SerializedName("protocol_id")
	private String id;
	@SerializedName("vendor_id")
	private String vendor_id;
	/**
	 * Has no SerializedName, so Gson reads and writes it under the key "type".
	 */
	private String type = "0";
	@SerializedName("description")
	private String description;
	@SerializedName("steps")
	List<ProtocolExtendedRecord> steps;
	@SerializedName("version_id")
	private String version;
	@SerializedName("last_modified")
	private String last_mod;
	@SerializedName("annotations_count")
	private String annotations_count;
	@SerializedName("run_id")
	private long run_id;
	@SerializedName("before_start")
	private String before_start;
	@SerializedName("warning")
	private String warning;
	@SerializedName("fork_id")
	public int forkId;
	@SerializedName("citation_source")
	private String citation_source;
	@SerializedName("citation_date")
	private String citation_date;
	@SerializedName("citation_title")
	private String citation_title;
	@SerializedName("citation_authors")
	private String citation_authors;
	@SerializedName("is_child")
	public int is_child = 0;
	
	public String getWarning() {
		return warning;
	}
	

	public long getRun_id() {
		return run_id;
	}


	public void setWarning(String warning) {
		this.warning = warning;
	}


	public String getCitation_authors() {
		return citation_authors;
	}


	public void setCitation_authors(String citation_authors) {
		this.citation_authors = citation_authors;
	}


	public int getIs_child() {
		return is_child;
	}

	public void setIs_child(int is_child) {
		this.is_child = is_child;
	}

	public String getCitation_source() {
		return citation_source;
	}


	public void setCitation_source(String citation_source) {
		this.citation_source = citation_source;
	}


	public String getCitation_date() {
		return citation_date;
	}


	public void setCitation_date(String citation_date) {
		this.citation_date = citation_date;
	}


	public void setRun_id(long run_id) {
		this.run_id = run_id;
	}


	public String getCitation_title() {
		return citation_title;
	}


	public void setCitation_title(String citation_title) {
		this.citation_title = citation_title;
	}

    public String getType() {
        return type;
    }


    public void setType(String type) {
        this.type = type;
    }



	/**
	 * Sets both the creation time and the last-modified time to the same epoch-second string, so a
	 * new protocol starts unmodified.
	 */
	public Protocol(String name) {
		this.name = name;
		this.steps = new ArrayList<ProtocolExtendedRecord>();
		this.time = String.valueOf(getLondonTime());
		this.last_mod = this.time;
	}

	public void clear(){
		
	}
	
	public String getAnnotations_count() {
		return annotations_count;
	}

	public void setAnnotations_count(String annotations_count) {
		this.annotations_count = annotations_count;
	}

	public String getLast_mod() {
		return last_mod;
	}
	

	public void setLast_mod(String last_mod) {
		this.last_mod = last_mod;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getBefore_start() {
		return before_start;
	}
	public String getVendor_id() {
		return vendor_id;
	}


	public void setBefore_start(String before_start) {
		this.before_start = before_start;
	}


	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Parses the stored string, so time must hold a decimal number within int range or this throws
	 * NumberFormatException.
	 */
	public int getTime() {
		return Integer.valueOf(time);
	}

	public void setTime(int time) {
		this.time = String.valueOf(time);
	}

	/**
	 * Id is kept as a String for JSON but parsed here with Integer.valueOf, so a long passed to
	 * setId above int range cannot be read back.
	 */
	public int getId() {
		return Integer.valueOf(id);
	}

	public void setId(long id) {
		this.id = String.valueOf(id);
	}

	public List<ProtocolExtendedRecord> getSteps() {
		return steps;
	}

	public void setSteps(List<ProtocolExtendedRecord> steps) {
		this.steps = steps;
	}

	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}
	
	public void setVendor_id(String vendor_id) {
		this.vendor_id = vendor_id;
	}


	/**
	 * getTimeInMillis gives the same instant whatever zone the Calendar uses, so the result is
	 * plain epoch seconds; dividing by 1000.0 and casting truncates to whole seconds.
	 */
	public static int getLondonTime(){
	TimeZone tz = TimeZone.getTimeZone("Europe/London");
	Calendar c = Calendar.getInstance(tz);
	return (int) (c.getTimeInMillis()/1000.0);
}


	public boolean add(ProtocolExtendedRecord object) {
		steps.add(object);
		return false;
	}

	public void addAll(ProtocolExtendedRecord ... steps) {
		for (ProtocolExtendedRecord rec : steps) {
			add(rec);
		}
	}

	public ProtocolRecord get(int index) {
		return steps.get(index);
	}

	public int size() {
		return steps.size();
	}
	
	/**
	 * Gson writes every non-transient field, including the nested steps, under its SerializedName
	 * key.
	 */
	public String toJSON(){
		Gson gson = new Gson();
		String protocol = gson.toJson(this);
		return protocol;
	}

	/**
	 * Gson returns null for empty input, and the View expansion below relies on that to skip
	 * missing nested protocols.
	 */
	public static Protocol getFromJSON(String jsonProtocol){
		Gson gson = new Gson();
		Protocol protocol = gson.fromJson(jsonProtocol, Protocol.class);
		return protocol;
	}

	/**
	 * Builds one step per report step, named "Step n" with id n counted from 1. The original flag,
	 * or a step with no recorded changes, takes values from the report's original record;
	 * otherwise the changed values and the note are used. The protocol id must parse as an int,
	 * and the version is always reset to "0".
	 */
	public static Protocol getFromReport(ProtocolReport report, Context context, boolean original){
		List<ProtocolReportStep> steps = report.getSteps();
		Protocol protocol = new Protocol(report.getProtocolName());
		protocol.setId(Integer.parseInt(report.getProtocolID()));
		protocol.setType(report.getIsPublic());
		protocol.setVersion("0");
		protocol.setName(report.getProtocolName());
		// Same list object as the protocol's steps, so the steps added below are already in the
		// protocol before setSteps runs.
		List<ProtocolExtendedRecord> protocolSteps = protocol.getSteps();
		
		for(int i=0; i<steps.size();i++){
			ProtocolExtendedRecord currStep = new ProtocolExtendedRecord("Step "+String.valueOf(i+1));

			ProtocolReportStep.Original currOriginal =  steps.get(i).getOriginal();

			if((original) || (steps.get(i).getChanges()==null)){
				Log.d("myLogs", "currStep==null "+String.valueOf(currStep==null)+" original==null? "+String.valueOf(currOriginal==null));
				currStep.setDescription(currOriginal.getDescription());
				currStep.setDuration(currOriginal.getDuration());
				currStep.setReagentUnits(currOriginal.getUnit_id());
				currStep.setReagentAmount(currOriginal.getAmount());
				currStep.setReagentName(currOriginal.getReagent().getReagentName());



				ChemicalDbAdapter dbHelper = new ChemicalDbAdapter(context);
				dbHelper.open();
				// Looks up the reagent's linear formula in the local chemical table by exact name;
				// no match leaves it empty.
				Cursor cReagent = dbHelper.getChemicalByName(currOriginal.getReagent().getReagentName());

				if(cReagent.getCount()==0){
					currStep.setReagentLinFor("");
				} else {
					currStep.setReagentLinFor(cReagent.getString(cReagent.getColumnIndex("linearFormula")));
				}
				cReagent.close();

				currStep.setWarning(currOriginal.getWarning());
				currStep.setId(String.valueOf(i+1));
				protocolSteps.add(currStep);


			} else {


				ProtocolReportStep.ReportChanges currChange = steps.get(i).getChanges();
				currStep.setDescription(currChange.getDescription());
				currStep.setDuration(currChange.getDuration());
				currStep.setReagentAmount(currChange.getAmount());
				currStep.setReagentName(currChange.getReagent().getReagentName());
				currStep.setReagentUnits(currChange.getUnit_id());


				String reagentLinFor = "";

				// Scans the whole chemical list with no break, so if several chemicals share the
				// name, the last one's linear formula is kept; with no match it stays "".
				for(Chemical chemical: ChemicalHelper.getListOfChemicalsForProtocols(context)){
					if(chemical.chemicalName.equals(currChange.getReagent().getReagentName())){
						reagentLinFor = chemical.linearFormula;
					}
				}

				currStep.setReagentLinFor(reagentLinFor);
				currStep.setWarning(currChange.getWarning());
				currStep.setNote(currChange.getNote());
				currStep.setId(String.valueOf(i + 1));
				protocolSteps.add(currStep);
			}
	
		}
	
		protocol.setSteps(protocolSteps);
		Log.d("myLogs", "JSON восстановленного протокола "+protocol.toJSON());
		return protocol;
	}
	
	/**
	 * Maps a unit label to its position in the list μl, ml, L, μg, mg, g, kg as a string, e.g.
	 * "mg" gives "4". Any other label, matched case-sensitively, gives the text "null", not a null
	 * reference.
	 */
	static  String unitToNumber(String unitValue){
		 return unitValue.equals("μl")? "0": 
			 	unitValue.equals("ml")? "1":
			 		unitValue.equals("L")? "2":
			 			unitValue.equals("μg")? "3":
			 				unitValue.equals("mg")? "4":
			 					unitValue.equals("g")? "5":
			 						unitValue.equals("kg")? "6": "null";
				
	}


	/**
	 * Numbers the top-level steps 1..n and tags them with global_id, then inserts each type-2
	 * step's nested steps right after it. Each inserted step gets the prefix "parentId.", its own
	 * 1-based id, and the nested protocol's id.
	 */
	public List<ProtocolExtendedRecord> getStepsWithInnerProtocolView(Context context, int global_id){
		List<ProtocolExtendedRecord> steps = getSteps();

		// Read before any insertion and grown with each one, so the outer loop reaches every
		// original step.
		int size = steps.size();

		for(int i=0; i < steps.size(); i++){
			steps.get(i).setId(String.valueOf(i+1));
			steps.get(i).setStep_protocol_id(global_id);
		}

		// Example: steps A, B, C where B nests two steps. size starts at 3; at i=1 the two steps
		// go to positions 2 and 3, size becomes 5 and i becomes 3. The loop increment then lands
		// on C at 4, so inserted steps are never expanded again.
		for(int i=0; i < size; i++){
			ProtocolExtendedRecord currStep = steps.get(i);
			Log.d("timer", "step JSON "+currStep.toJSON());
			int currType = currStep.getProduct_type_id();

			if(currType==2){
				int insteredId = Integer.valueOf(currStep.getMixture_id());
				Log.d("tags", "найден step c вложенным протоколомм id= "+ currStep.getMixture_id());

				String stepId = currStep.getId();
				ProtocolsDatabase db = ProtocolsDatabase.getInstance(context);


				Cursor cGlobal = db.getGlobalProtocol(insteredId);
				String insertedJSON = "";
				Log.d("tags", "global count"+cGlobal.getCount());
				if(cGlobal.getCount() > 0){
					insertedJSON = cGlobal.getString(cGlobal.getColumnIndex("json"));
				}

				// Read after the global row, so when both tables have the id, the local JSON wins.
				Cursor cLocal = db.getLocalProtocol(insteredId);
				Log.d("tags", "local count"+cLocal.getCount());
				if(cLocal.getCount() > 0){
					insertedJSON = cLocal.getString(cLocal.getColumnIndex("json"));
				}
				if((cGlobal.getCount() + cLocal.getCount()) == 0){
					insertedJSON = "";
				}
				cGlobal.close();
				cLocal.close();


				Log.d("tags", "json вложенного протокола"+insertedJSON);

				Protocol instredProtocol = Protocol.getFromJSON(insertedJSON);
				if(instredProtocol == null){
					continue;
				}
				List<ProtocolExtendedRecord> insertedSteps = instredProtocol.getSteps();
				int j=0;
				int start = i+1;
				Log.d("tags", "start"+start+" size "+insertedSteps.size());

				
				// Inserting at start+j keeps the nested steps in their own order directly below
				// the parent step.
				for(j=0; j<insertedSteps.size(); j++){
					ProtocolExtendedRecord stepPaste = insertedSteps.get(j);
					stepPaste.setStepPrefix(stepId+".");
					stepPaste.setId(String.valueOf(j+1));
					stepPaste.setStep_protocol_id(insteredId);


					steps.add(start+j, stepPaste);
				}
				size += insertedSteps.size();
				i += insertedSteps.size();
				

			}
		}
		Log.d("tags", "output steps");
		for (int i=0; i<steps.size(); i++){
			Log.d("tags", "output"+String.valueOf(i)+steps.get(i).toJSON());
		}


		return steps;
	}

	
	
	/**
	 * Same in-place expansion as the View method, but nested steps come from the running child
	 * protocol named by the step's mixture run id. Each inserted step takes that run id as its
	 * process id, so its progress belongs to the child run.
	 */
	public List<ProtocolExtendedRecord> getStepsWithInnerProtocolPlay(Context context){
		List<ProtocolExtendedRecord> steps = getSteps();
		Log.d("tags", "JSON"+toJSON());

		int size = steps.size();

		for(int i=0; i < steps.size(); i++){
			steps.get(i).setId(String.valueOf(i+1));
		}


		for(int i=0; i < size; i++){
			ProtocolExtendedRecord currStep = steps.get(i);
			int currType = currStep.getProduct_type_id();
			Log.d("tags", "i==>"+i);

			if(currType==2){
				long subId =  Long.valueOf(currStep.getMixture_run_id());
				String stepId = currStep.getId();
				Log.d("tags", "subId= "+subId);
				ProtocolsDatabase db = ProtocolsDatabase.getInstance(context);
				// The row is read without a count check, so a running child must exist for every
				// type-2 step; addSubProtocol creates these rows.
				Cursor cRunning = db.getRunningProtocol(subId);
				String jsonSubProtocol = cRunning.getString(cRunning.getColumnIndex("json"));
				cRunning.close();
				Protocol subProtocl =  Protocol.getFromJSON(jsonSubProtocol);


				int j=0;
				int start = i+1;
				
				for(j=0; j<subProtocl.size(); j++){
					ProtocolExtendedRecord stepPaste = subProtocl.getSteps().get(j);
					stepPaste.setStepPrefix(stepId+".");
					stepPaste.setId(String.valueOf(j+1));
					stepPaste.setProcessId(subId);

					steps.add(start+j, stepPaste);
				}
				size += subProtocl.size();
				i += subProtocl.size();
				

			}
		}
		Log.d("tags", "PLAY output steps");
		for (int i=0; i<steps.size(); i++){
			Log.d("tags", "PLAY output"+String.valueOf(i)+steps.get(i).toJSON());
		}


		return steps;
	}


	/**
	 * Gives every top-level step the parent run id as its process id. For each type-2 step, it
	 * saves the nested protocol as a running child with its own run id and an empty report. It
	 * then stores that run id on the step, where the Play expansion, getStepSize and getProgress
	 * look for it.
	 */
	public static Protocol addSubProtocol(Protocol protocol, Context context, String experiment, String project){
		long id = protocol.getRun_id();
		List<ProtocolExtendedRecord> steps = protocol.getSteps();
		for(ProtocolExtendedRecord currStep: steps){
			currStep.setProcessId(id);

			if (currStep.getProduct_type_id()==2){
				int  insteredId = Integer.valueOf(currStep.getMixture_id());
				Log.d("tags", "найден step c вложенным протоколомм id= "+ currStep.getMixture_id());

				ProtocolsDatabase db = ProtocolsDatabase.getInstance(context);

				Cursor cGlobal = db.getGlobalProtocol(insteredId);
				Log.d("tags", "global count"+cGlobal.getCount());
				Cursor useCursor = null;
				if(cGlobal.getCount() > 0){
					useCursor = cGlobal;
				}

				// Checked after the global table, so a local copy of the nested protocol replaces
				// the global one when both exist.
				Cursor cLocal = db.getLocalProtocol(insteredId);
				Log.d("tags", "local count"+cLocal.getCount());
				if(cLocal.getCount() > 0){
					useCursor = cLocal;
				}
				if((cGlobal.getCount() + cLocal.getCount()) == 0){
					//если протокола нет ни в global ни в local
					//сейчас шаг с отсутсвующим протоколом оставляется как есть
				}

				if(useCursor!=null){

					String jsonSubProtocol = useCursor.getString(useCursor.getColumnIndex("json"));
					Protocol subProtocl =  Protocol.getFromJSON(jsonSubProtocol);

					int currVersion = useCursor.getInt(useCursor.getColumnIndex("version"));
					// Used both as the report's public flag and, through Integer.valueOf, as the
					// stored type, so the nested protocol's type must be a numeric string.
					String currType = subProtocl.getType().toString();

					ProtocolReport report = new ProtocolReport();
					report.setIsPublic(currType);
					// The report points to the stored row's _id, not to the id inside the nested
					// JSON.
					report.setProtocolID(String.valueOf(useCursor.getInt(useCursor.getColumnIndex("_id"))));
					report.setProtocolName(subProtocl.getName());
					LinkedList<ProtocolReportStep> reportSteps = new LinkedList<ProtocolReportStep>();


					// The run id joins the digits of the current epoch seconds (moved forward while
					// that id is already running) with the nested protocol id. For example,
					// 1234567890 seconds and id 42 give 123456789042.
					long subSeconds = Math.abs((new Date().getTime())/1000);
					long subID = Long.valueOf(String.valueOf(subSeconds).concat(String.valueOf(insteredId)));
					Cursor cTaken = db.getRunningProtocol(subID);
					while(cTaken.getCount() > 0){
						cTaken.close();
						subSeconds++;
						subID = Long.valueOf(String.valueOf(subSeconds).concat(String.valueOf(insteredId)));
						cTaken = db.getRunningProtocol(subID);
					}
					cTaken.close();

					subProtocl.setRun_id(subID);
					subProtocl.setIs_child(1);

					// Child steps get the child run id as their process id, and the report gets
					// one empty entry per step, numbered from 1, so the child's progress can be
					// tracked step by step.
					for(int i=0; i<subProtocl.getSteps().size(); i++){
						ProtocolExtendedRecord subStep = subProtocl.getSteps().get(i);
		    			subStep.setProcessId(subID);

		    			reportSteps.add(new ProtocolReportStep("", "", i+1));
		    		}

					report.setSteps(reportSteps);
					report.setIs_child(1);

					Log.d("tags", "JSON subProtocol"+subProtocl.toJSON());
					db.addRunningProtocol(subID, subProtocl.toJSON(), currVersion, Integer.valueOf(currType), report.toJSON(), experiment, project, 0);
					currStep.setMixture_run_id(String.valueOf(subID));
				}
				cGlobal.close();
				cLocal.close();
			}
		}
		protocol.setSteps(steps);

		return protocol;
	}


	/**
	 * Counts top-level steps plus the steps of each type-2 step's running child, which matches the
	 * list length the Play expansion produces. Example: 4 steps, one nesting 3, gives 7; a child
	 * with no running row adds nothing.
	 */
	public static int getStepSize(Protocol protocol, Context context){
		int itemSize = protocol.getSteps().size();
		ProtocolsDatabase db = ProtocolsDatabase.getInstance(context);
		for(ProtocolExtendedRecord currStep: protocol.getSteps()){
			if (currStep.getProduct_type_id()==2){
				long mixureId =  Long.valueOf(currStep.getMixture_run_id());
				Cursor cSub = db.getRunningProtocol(mixureId);
				if(cSub.getCount()!=0){
					Protocol subProtocol = Protocol.getFromJSON(cSub.getString(cSub.getColumnIndex("json")));
					itemSize = itemSize + subProtocol.getSteps().size();
				}
				cSub.close();
				
			}
		}
		return itemSize;
	}

	/**
	 * Sums the completed steps in the parent run's report and in each child run's report. Children
	 * are found from the JSON stored for the running protocol, not from this object's steps, and
	 * each type-2 step there needs a mixture run id that parses as a long.
	 */
	public int getProgress(Context context){
		long mainRun_id = getRun_id();
		ProtocolReport protocolReport = ProtocolReport.getProtocolReport(mainRun_id, context);
		int mainCount = reportCount(protocolReport);
		ProtocolsDatabase db = ProtocolsDatabase.getInstance(context);
		Cursor cRunning = db.getRunningProtocol(mainRun_id);
		Protocol protocol = Protocol.getFromJSON(cRunning.getString(cRunning.getColumnIndex("json")));
		cRunning.close();

		int subCount = 0;
		List<ProtocolExtendedRecord> list = protocol.getSteps();
		for(ProtocolExtendedRecord currStep :list){
			if(currStep.getProduct_type_id()==2){
				long subId = Long.valueOf(currStep.getMixture_run_id());
				ProtocolReport subReport = ProtocolReport.getProtocolReport(subId, context);
				subCount = subCount + reportCount(subReport);
			}
		}
		Log.d("timer", "mainCount "+mainCount);
		Log.d("timer", "subCount "+subCount);
		return mainCount + subCount;
	}

	/**
	 * A step counts as done only when its completion time is neither null nor empty, so a fresh
	 * report from addSubProtocol counts 0.
	 */
	private int reportCount(ProtocolReport report){
		int currCount = 0;
		for(int i=0; i<report.getSteps().size(); i++){
			ProtocolReportStep currStep = report.getSteps().get(i);
			Log.d("timer", "current.getCompletionTime() "+currStep.getCompletionTime());
			if(currStep.getCompletionTime() != null &&
					!currStep.getCompletionTime().equals("")){
				currCount++;
		}
	}
	
	return currCount;
	}


}
