/*
 * Keeps a process-wide cache of SummaryVO lists, each filed under a string key with the time it
 * was set and a refresh flag, and saves the whole object to an app-private file. getInstance
 * creates the instance on first use, and its constructor reads any saved copy back through
 * loadData. The getters first add a default entry for an unknown key, while setSummaryList
 * replaces an entry outright. Nothing reaches disk until persistData is called, and removeModel
 * empties both file and map.
 */
package com.melralor.mooestroevora.summary.model;

import android.content.Context;
import android.util.Log;

import com.melralor.appcore.core.Constants;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SummaryModel implements Serializable {

	/**
	 * Fixed so that files written earlier still deserialize; a mismatch throws
	 * InvalidClassException, an IOException, so loadData logs it and starts empty.
	 */
	private static final long serialVersionUID = -4047227889881088072L;

	private static String TAG = SummaryModel.class.getSimpleName();
	private static SummaryModel summaryModel;
	private static String FILENAME = "SummaryModel.fwd";
	/**
	 * Maps each key to an entry with "list" (List<SummaryVO> or null), "lastUpdate" (Date) and
	 * "isRefresh" (Boolean); as the only instance field, it is all the saved file holds, since
	 * static fields are not serialized.
	 */
	private HashMap<String, HashMap<String, Object>> summaryList = new HashMap<String, HashMap<String, Object>>();
	
	
	private SummaryModel() {
		loadData();
	}
	/**
	 * The first call creates the instance, which has read the saved file before it is returned.
	 */
	public static SummaryModel getInstance() {
		if (summaryModel == null) {
			synchronized (SummaryModel.class) {
				summaryModel = new SummaryModel();
			}
		}
		return summaryModel;
	}
	
	private void loadData()
	{
		try {
			FileInputStream fileIn = Constants.CONTEXT.openFileInput(FILENAME);
			ObjectInputStream in = new ObjectInputStream(fileIn);
			// Deserialization does not run this constructor, so reading the object does not
			// recurse into loadData; the loaded copy only lends its map to the new instance.
			summaryModel = (SummaryModel) in.readObject();
			in.close();
			fileIn.close();
			summaryList = summaryModel.summaryList;
			// A call in flight when this was saved ended with that process: no key stays marked
			// as loading.
			for (HashMap<String, Object> entry : summaryList.values()) {
				entry.put("isRefresh", false);
			}
		}catch (IOException i) {
			// A missing file on first run also lands here, as FileNotFoundException is an
			// IOException, and the map stays empty.
			Log.e(TAG, "Error while reading the file ");
	         i.printStackTrace();
	         return;
	      }catch (ClassNotFoundException c) {
	         Log.e(TAG, "Error while deserializing");
	         c.printStackTrace();
	         return;
	      }
	}
	
	/**
	 * Overwrites the file with the current instance; errors are only logged, so the caller cannot
	 * tell a save failed.
	 */
	public void persistData() 
	{
		FileOutputStream fileOut;
		try {
			fileOut = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			try {
	         ObjectOutputStream out = new ObjectOutputStream(fileOut);
	         out.writeObject(summaryModel);
	         out.close();
	      }catch(IOException i) {
	    	  Log.e(TAG, "Error while writing the file ");
	          i.printStackTrace();
	      }
		}catch (FileNotFoundException e) {
			Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }

	}

	/**
	 * Opening the file in MODE_PRIVATE replaces what was saved; the map is cleared only if opening
	 * and writing both succeed.
	 */
	public void removeModel()
	{
		FileOutputStream fileOut;
		try 
		{
			fileOut = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			ObjectOutputStream out = new ObjectOutputStream(fileOut);
	        out.reset();
	        out.close();
			summaryList.clear();
	    }
	    catch(Exception e) 
	    {
	    	Log.e(TAG, "Error trying delete file ");
	    }	
	}

	
	/**
	 * Replaces any existing entry for the key, stamping the current time and clearing the refresh
	 * flag.
	 */
	public void setSummaryList(String key, List<SummaryVO> list) {
		HashMap<String, Object> mapTemp = new HashMap<String, Object>();
		mapTemp.put("list", list);
		mapTemp.put("lastUpdate", new Date());
		mapTemp.put("isRefresh", false);
		summaryList.put(key, mapTemp);
	}
	
	/**
	 * For a key never set, the default entry holds a null list, so a new empty list is returned
	 * and not stored; adding to it does not change the model.
	 */
	@SuppressWarnings("unchecked")
	public List<SummaryVO> getSummaryList(String key) {
		checkIfKeyExists(key);
		List<SummaryVO> list = (List<SummaryVO>) summaryList.get(key).get("list");
		if(list != null)
			return list;

		return new ArrayList<SummaryVO>();
	}


	/**
	 * An unknown key yields Date(0), the epoch.
	 */
	public Date getLastUpdate(String key) {
		checkIfKeyExists(key);
		return (Date) summaryList.get(key).get("lastUpdate");
	}

	public void setLastUpdate(String key) {
		checkIfKeyExists(key);
		summaryList.get(key).put("lastUpdate", new Date());
	}

	/**
	 * Unlike the getters, this adds no default entry, so the key must already be present.
	 */
	public void setLastRefresh(String key, Boolean val) {
		summaryList.get(key).put("isRefresh", val);
	}

	public boolean getLastRefresh(String key) {
		checkIfKeyExists(key);
		return (Boolean) summaryList.get(key).get("isRefresh");
	}

	/* 
	 * Adds a default entry for the key to the summaryList hashmap if it is missing,
	 * so later lookups for that key do not fail.
	 */
	private void checkIfKeyExists(String key)
	{
		if(!summaryList.containsKey(key))
		{
			HashMap<String, Object> mapTemp = new HashMap<String, Object>();
			mapTemp.put("lastUpdate", new Date(0));
			mapTemp.put("list", null);
			mapTemp.put("isRefresh", false);
			summaryList.put(key, mapTemp);
		}
	}

}
