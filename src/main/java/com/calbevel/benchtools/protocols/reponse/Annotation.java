/*
 * Gson maps reply keys onto the SerializedName fields, and ORMLite stores each annotation as a row
 * of the Annotation table.
 */
package com.calbevel.benchtools.protocols.reponse;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Annotation")
public class Annotation  {
	/**
	 * Generated by the database; no JSON key fills it.
	 */
	@DatabaseField(generatedId = true)
	public int id;

	/**
	 * protocol_id, step_id and annotation_id form one unique combination, so one annotation on one
	 * step of one protocol is stored only once.
	 */
	@DatabaseField(uniqueCombo = true, canBeNull = false)
	public int protocol_id;

	@SerializedName("step_id")
	@DatabaseField(uniqueCombo = true, canBeNull = false)
	public int step_id;

	@SerializedName("annotation_id")
	@DatabaseField(uniqueCombo = true, canBeNull = false)
	public int annotation_id;

	@SerializedName("chat_id")
	@DatabaseField
	public String chat_id;

	@SerializedName("full_name")
	@DatabaseField
	public String full_name;

	@SerializedName("profile_image")
	@DatabaseField
	public String profile_image;

	@SerializedName("affiliation")
	@DatabaseField
	public String affiliation;

	@SerializedName("annotation")
	@DatabaseField
	public String annotation;

	@SerializedName("created_date")
	@DatabaseField
	public int created_date;

	@SerializedName("last_updated")
	@DatabaseField
	public int last_updated;

	@SerializedName("score_up")
	@DatabaseField
	public int score_up;

	@SerializedName("score_down")
	@DatabaseField
	public int score_down;

	@SerializedName("can_edit")
	@DatabaseField
	public int can_edit;

	/**
	 * No SerializedName here, so Gson matches these by their field names.
	 */
	@DatabaseField
	public long update_date;

	@DatabaseField
	public int type;
	
}
