/*
 * Posts form-encoded requests to server endpoints under ClientFactory.API_ROOT to record journal
 * changes, save or delete protocols, and fetch protocols. Each method builds its own HttpClient,
 * posts uid plus fields for that call, reads the whole reply body line by line into one string,
 * and shuts the client's connection manager down in finally, so no connection outlives a call.
 * Client-protocol and I/O failures are printed and become null or false instead of being thrown.
 * After a save, sendMBTSetProtocols parses the server's id mapping with Gson into the static
 * request field and passes each old/new id pair to ProtocolsFragment.replaceFromNewId; getRequest
 * returns the mapping stored last.
 */
package com.calbevel.benchtools.protocols.api;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.calbevel.benchtools.api.ClientFactory;
import com.calbevel.benchtools.protocols.ProtocolsFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ProtocolsAPI {

	/**
	 * The URL_SERVER_* values are path suffixes joined straight onto ClientFactory.API_ROOT with
	 * no separator added, and the KEY_* values are the form field names posted.
	 */
	public static final String URL_SERVER_PROTOCOLS = "mbtgetprotocls";
	public static final String URL_SERVER_JOURNAL = "mbtjournal";
	public static final String KEY_MOD = "mod";
	public static final String KEY_DEL = "del";
	public static final String KEY_UID = "uid";
	public static final String KEY_PID = "pid";
	public static final String KEY_PUBLIC = "public";
	public static final String KEY_DTI = "dti";
	public static final String KEY_LAST = "last";
	public static final String KEY_CHANGE = "change";
	public static final String URL_SERVER_SET_PROTOCOLS = "mbtsetprotocols";
	public static final String KEY_VERBOSE = "verbose";
	/**
	 * Created on the first getInstance call; the static methods below do not need it.
	 */
	private static ProtocolsAPI me = null;
	
	/**
	 * Returns the same instance on every call after the first.
	 */
	public static ProtocolsAPI getInstance(){
		if(me==null){
			me = new ProtocolsAPI();
		}
		return me;
		
	}
	private ProtocolsAPI(){}
	
	/**
	 * Blocks until the reply is read, then returns the body with line breaks removed, or null when
	 * the call fails or the reply has no positive content length.
	 */
	public String modJournal(String uid, String mod){
		HttpClient httpclient = null;
		HttpPost httppost;
		HttpResponse response;
		String responseText = null;
		try {
			httpclient = new DefaultHttpClient();
			httppost = new HttpPost(ClientFactory.API_ROOT + URL_SERVER_JOURNAL);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair(KEY_UID, uid));
			Log.d("ProtocolsAPI", "uid= "+uid+"mod= "+mod);
			nameValuePairs.add(new BasicNameValuePair(KEY_MOD, mod));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			response = httpclient.execute(httppost);
			
			// getContentLength is -1 when the server does not state a length; such a reply is not
			// read here, so responseText stays null.
			if(response.getEntity().getContentLength()>0){
				StringBuilder sb = new StringBuilder();
				String line;
				BufferedReader b = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent()), 
						65728);
				// readLine drops line terminators, so a reply split over several lines is joined
				// into one line.
				while ((line = b.readLine()) != null) {
					sb.append(line);
				}

				responseText = sb.toString();
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// httpclient is still null if creating it threw, so the shutdown is guarded.
			if(httpclient != null){
				httpclient.getConnectionManager().shutdown();
			}
		}
		return responseText;
	}
	
	public String modJournalWithDel(String uid, String mod, String del){
		String responseText = null;
        Log.d("timer", "mod "+mod);
        Log.d("timer", "del "+del);
		return responseText;
	}
	
	/**
	 * Returns true only when the reply body contains "OK"; a failure, an empty body or an unstated
	 * length gives false.
	 */
	public static boolean delMBTSetProtocols(boolean isProtocolPublic, String uid,  String delId){
		HttpClient httpclient = null;
		HttpPost httppost;
		HttpResponse response;
		boolean bdel = false;
		Log.d("Protocols", "delMBTSetProtocols: " + delId);
		try {
			httpclient = new DefaultHttpClient();
			httppost = new HttpPost(ClientFactory.API_ROOT+URL_SERVER_SET_PROTOCOLS);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair(KEY_UID,uid));
			// The public flag is sent as the text "1" for true or "0" for false.
			if(isProtocolPublic)
				nameValuePairs.add(new BasicNameValuePair(KEY_PUBLIC, "1"));
			else
				nameValuePairs.add(new BasicNameValuePair(KEY_PUBLIC, "0"));
			nameValuePairs.add(new BasicNameValuePair(KEY_DTI, "2"));
			nameValuePairs.add(new BasicNameValuePair(KEY_DEL, delId));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			response = httpclient.execute(httppost);
			
			if(response.getEntity().getContentLength()>0){
				StringBuilder sb = new StringBuilder();
				String line;
				BufferedReader b = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent()), 
						65728);
				while ((line = b.readLine()) != null) {
					sb.append(line);
				}
				// This is a substring test, so a reply with "OK" anywhere in it counts as deleted.
				if(sb.toString().contains("OK")){
					bdel = true;
				}
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(httpclient != null){
				httpclient.getConnectionManager().shutdown();
			}
		}
		return bdel;
	}
	
	/**
	 * Posts mod with its double quotes escaped and returns true when the reply contains "OK",
	 * applying any id remapping from the reply first.
	 */
	public static boolean sendMBTSetProtocols(boolean isProtocolPublic, String uid, String mod){
		Log.d("Syyync","ProtocolsAPI sendMBTSetProtocols: " + mod);
		HttpClient httpclient = null;
		HttpPost httppost;
		HttpResponse response;
		boolean bModified=false;
		try {
			httpclient = new DefaultHttpClient();
			httppost = new HttpPost(ClientFactory.API_ROOT+URL_SERVER_SET_PROTOCOLS);
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair(KEY_UID,uid));
			if(isProtocolPublic)
				nameValuePairs.add(new BasicNameValuePair(KEY_PUBLIC, "1"));
			else
				nameValuePairs.add(new BasicNameValuePair(KEY_PUBLIC, "0"));
			nameValuePairs.add(new BasicNameValuePair(KEY_DTI, "2"));
			nameValuePairs.add(new BasicNameValuePair(KEY_MOD, formatWithQuotes(mod)));
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			response = httpclient.execute(httppost);
			
			if(response.getEntity().getContentLength()>0){
				StringBuilder sb = new StringBuilder();
				String line;
				BufferedReader b = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent()), 
						65728);
				while ((line = b.readLine()) != null) {
					sb.append(line);	
				}
				Log.d("vendor", "mod= "+mod);
				Log.d("vendor", "send protocol sb.toString = "+sb.toString()+" line= "+line);
				Log.d("vendor", "sb.toString().contains(OK) "+sb.toString().contains("OK"));
				
				// rename the server's "new" key so it maps onto RequestItem.newId
				String temp = sb.toString().replaceAll("\"new\"", "\"newId\"");
				Log.d("vendor", "temp= "+temp);
				// The match is exact text, so only an ids array written as "ids":[] with no spaces
				// skips parsing.
				if(!temp.contains("\"ids\":[]")){
					Request parsed = null;
					// A malformed reply leaves parsed null, so the remapping is skipped and the OK
					// check below still runs.
					try {
						parsed = getFromJSON(temp);
					} catch (JsonParseException e) {
						e.printStackTrace();
					}
					if(parsed != null && parsed.ids != null && !parsed.ids.isEmpty()){
					// Replaces the static mapping only when a non-empty ids list was parsed;
					// otherwise the previous value stays for getRequest.
					request = parsed;
					Log.d("vendor", "from JSON"+request.request+" request oldId "+request.ids.get(request.ids.size()-1).old+" request newId "+request.ids.get(request.ids.size()-1).newId);

					int oldId = Integer.valueOf(request.ids.get(request.ids.size()-1).old);
					int newId = Integer.valueOf(request.ids.get(request.ids.size()-1).newId);

					// Pairs are applied in list order; a reply item {"old":"12","new":"40"}
					// becomes replaceFromNewId(12, 40). A non-numeric id makes Integer.valueOf
					// throw NumberFormatException, which the catches below do not handle.
					for(RequestItem item : request.ids){
						ProtocolsFragment.replaceFromNewId(Integer.valueOf(item.old), Integer.valueOf(item.newId));
					}
					}
				}

				// Success is judged from the raw body, whether or not any ids were remapped.
				if(sb.toString().contains("OK")){
					bModified = true;
				}
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(httpclient != null){
				httpclient.getConnectionManager().shutdown();
			}
		}
		return bModified;
	}
	
	/**
	 * Puts a backslash before every double quote, so a"b becomes a\"b; the source needs four
	 * backslashes because both the Java literal and the regex replacement treat a backslash as an
	 * escape. Backslashes already in the text are left as they are.
	 */
	private static String formatWithQuotes(String inStr) {
		String outStr = inStr.replaceAll("\"", "\\\\\"");
		return outStr;
	}
	
	/**
	 * Posts uid, pid and the public flag and returns the reply body, or null on failure or a
	 * zero-length reply.
	 */
	public String getMBTSetProtocols(boolean isProtocolPublic, String uid, int pid){
		String result = null;
		HttpClient httpclient = null;
		HttpPost httppost;
		HttpResponse response;
		try {
			httpclient = new DefaultHttpClient();
			httppost = new HttpPost(ClientFactory.API_ROOT+URL_SERVER_PROTOCOLS);
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair(KEY_UID,uid));
			nameValuePairs.add(new BasicNameValuePair(KEY_PID,String.valueOf(pid)));
			if(isProtocolPublic)
				nameValuePairs.add(new BasicNameValuePair(KEY_PUBLIC, "1"));
			else
				nameValuePairs.add(new BasicNameValuePair(KEY_PUBLIC, "0"));
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			response = httpclient.execute(httppost);
			
			if(response.getEntity().getContentLength()>0){
				StringBuilder sb = new StringBuilder();
				String line;
				BufferedReader b = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent()), 
						65728);
				while ((line = b.readLine()) != null) {
					sb.append(line);
				}
				
				result = sb.toString();
			}else if(response.getEntity().getContentLength()==-1){
				StringBuilder sb = new StringBuilder();
				String line;
				BufferedReader b = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent()), 
						65728);
				while ((line = b.readLine()) != null) {
					sb.append(line);
				}
				
				result = sb.toString();
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(httpclient != null){
				httpclient.getConnectionManager().shutdown();
			}
		}
		return result;
	}
	
	/**
	 * Null until a sendMBTSetProtocols call has parsed a non-empty id list.
	 */
	public static Request getRequest() {
		return request;
	}
	
	public static Request request;
	
	/**
	 * Gson target for the sendMBTSetProtocols reply: request holds the reply's "request" value and
	 * ids the old/new id pairs.
	 */
	public 	class Request {
		String request;
		List<RequestItem> ids;
		
		/**
		 * Reads the last pair's newId, so ids must be non-empty and numeric or this throws.
		 */
		public int getNewId(){
			return Integer.valueOf(ids.get(ids.size()-1).newId);
		}
	}
	
	/**
	 * One id pair; newId is filled from the server's "new" key after the rename in
	 * sendMBTSetProtocols.
	 */
	public class RequestItem {
		
		String old;
		String newId;
	}
	
	/**
	 * Gson throws a JsonParseException subtype when the text is not valid JSON for Request.
	 */
	private static Request getFromJSON(String JSON){
	    Gson gson = new Gson();
	    Request r = gson.fromJson(JSON, Request.class);
	    return r;
	}
}
