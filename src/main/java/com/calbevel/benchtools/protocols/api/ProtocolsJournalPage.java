/*
 * Holds one page of journal data, a list of ProtocolReport under the JSON key "pr" plus two
 * untyped lists lc and gc, and converts it to and from JSON with Gson. The make* factories build a
 * page for one report or for a parent and child pair, giving lc and gc empty lists so they are
 * written as [] instead of being left out as null fields.
 */
package com.calbevel.benchtools.protocols.api;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.calbevel.benchtools.protocols.ProtocolReport;

import java.util.LinkedList;
import java.util.List;

public class ProtocolsJournalPage {
	
	@SerializedName("pr")
	List<ProtocolReport> reports;
	/**
	 * Being raw lists, lc and gc are filled by Gson with its default types for JSON values, such
	 * as maps, strings and numbers.
	 */
	List lc;
	List gc;
	
	public List<ProtocolReport> getReports() {
		return reports;
	}
	public void setReports(List<ProtocolReport> reports) {
		this.reports = reports;
	}
	public List getLc() {
		return lc;
	}
	public void setLc(List lc) {
		this.lc = lc;
	}
	public List getGc() {
		return gc;
	}
	public void setGc(List gc) {
		this.gc = gc;
	}
	
	public String toJSON(){
		String protocol; 

		Gson gson = new Gson();
		protocol = gson.toJson(this);
		return protocol;
	}
	
	/**
	 * Gson throws a JsonParseException subtype when the text is malformed.
	 */
	public static ProtocolsJournalPage getFromJSON(String JSON){
		ProtocolsJournalPage protocol;		

	    Gson gson = new Gson();
	    protocol = gson.fromJson(JSON, ProtocolsJournalPage.class);
	    return protocol;
	}

	
	public static ProtocolsJournalPage makeJournalPage(ProtocolReport p){
		ProtocolsJournalPage pg = new ProtocolsJournalPage();
		pg.setReports(new LinkedList<ProtocolReport>(){});
		pg.getReports().add(p);
		pg.setGc(new LinkedList<Object>());
		pg.setLc(new LinkedList<Object>());
		return pg;
	}
	
	/**
	 * The parent is added before the child, so it comes first in the "pr" array.
	 */
	public static ProtocolsJournalPage makeJournalPageParentChild(ProtocolReport parent, ProtocolReport child){
		ProtocolsJournalPage pg = new ProtocolsJournalPage();
		pg.setReports(new LinkedList<ProtocolReport>(){});
		pg.getReports().add(parent);
		pg.getReports().add(child);
		pg.setGc(new LinkedList<Object>());
		pg.setLc(new LinkedList<Object>());
		return pg;
	}

}
