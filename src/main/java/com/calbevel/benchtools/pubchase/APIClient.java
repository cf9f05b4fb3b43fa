/*
 * Static, process-wide record of which article ids are in the user's library and which PDF file
 * names sit in the pubchase folder on external storage. Both sets start empty and are filled
 * through setLibraryIDs, addLibraryID and updateFileIDs.
 */
package com.calbevel.benchtools.pubchase;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;

public class APIClient {
	
	private static final HashSet<String> libraryIDs = new HashSet<String>();
	private static final HashSet<String> fileIDs = new HashSet<String>(); 
	
	public static void addLibraryID(String articleID) {
		libraryIDs.add(articleID);
	}
	
	/**
	 * Reports membership only while Options.userIsLoggedIn holds; otherwise it is false even for a
	 * stored id.
	 */
	public static boolean articleIsInLibrary(Context context, String articleID) {
		if(Options.userIsLoggedIn(context)){
		return libraryIDs.contains(articleID);}
		else{
			return false;
		}
	}

	public static int getLibrarySize() {
		return libraryIDs.size();
	}
	
	public static void setLibraryIDs(Collection<String> libraryIDs ) {
		APIClient.libraryIDs.clear();
		APIClient.libraryIDs.addAll(libraryIDs);
	}
	
	public static void removeLibraryID(String articleID){
		libraryIDs.remove(articleID);
	}
	
	/**
	 * fileIDs holds file names; this and fileIsInDevice append ".pdf", so id "123" matches the
	 * entry "123.pdf".
	 */
	public static void removeFileID(String article_id){
		String articleID = article_id+".pdf";
		fileIDs.remove(articleID);
	}
	
	public static void addFileID(String articleID) {
		fileIDs.add(articleID);
		
	}
	public static boolean fileIsInDevice(String articleId) {
		return fileIDs.contains(articleId+".pdf");
	}
	/**
	 * Only adds names, one per directory entry; entries for files deleted later stay until
	 * removeFileID.
	 */
	public static void updateFileIDs(){
		File Root = Environment.getExternalStorageDirectory();
		File d =  new File(Root+"/benchtools/pubchase/");
		File fileList[] = d.listFiles();
		// listFiles returns null when the directory does not exist yet
		if(fileList == null){
			return;
		}
		for(int i = 0; i < fileList.length; i++){
			addFileID(fileList[i].getName());
		}
	}

}
