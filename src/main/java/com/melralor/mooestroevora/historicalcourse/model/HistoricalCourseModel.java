/*
 * Keeps course history data per key in a process-wide singleton and saves the whole object to a
 * private file with Java serialization. Each key maps to an entry holding a course list, a career
 * summary, a last update date and an isRefresh flag; the list and summary setters replace the
 * whole entry, so each drops what the other stored. The first getInstance loads the file; callers
 * then change entries and call persistData to write them back. getCourseGroupedList turns a flat
 * course list into display rows, inserting header copies wherever grouped values change.
 */
package com.melralor.mooestroevora.historicalcourse.model;

import android.content.Context;
import android.util.Log;

import com.melralor.appcore.core.Constants;
import com.melralor.mooestroevora.historicalcourse.HistoricalCourseConstants;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class HistoricalCourseModel implements Serializable {

	private static final long serialVersionUID = 5637846967453230043L;
	private static String TAG = HistoricalCourseModel.class.getSimpleName();
	private static String FILENAME = "HistoricalCourseModel.fwd";

	/**
	 * loadData sets this to the deserialized object during construction, but getInstance then
	 * replaces it with the instance being built, which has taken over the loaded map.
	 */
	private static HistoricalCourseModel sHistoricalCourseModel;
	
	/**
	 * Key to entry map. Entry keys are "historicalCourseList", "info", "lastUpdate" and
	 * "isRefresh", though entries made by the two setters lack one of the first two.
	 */
	private HashMap<String, HashMap<String, Object>> historicalCourseList = new HashMap<>();

	private HistoricalCourseModel() {
		loadData();
	}
	
	/**
	 * Creating the instance runs loadData, so Constants.CONTEXT must be set before the first call.
	 */
	public static HistoricalCourseModel getInstance(){
		if(sHistoricalCourseModel == null){
		   synchronized(HistoricalCourseModel.class){
			   sHistoricalCourseModel = new HistoricalCourseModel();
		   }
		}
		return sHistoricalCourseModel;
	}
	
	private void loadData() {
		try {
			FileInputStream input = Constants.CONTEXT.openFileInput(FILENAME);
			ObjectInputStream obj_in = new ObjectInputStream(input);
			sHistoricalCourseModel = (HistoricalCourseModel) obj_in.readObject();
			obj_in.close();
			input.close();
			
			// Taking the loaded map onto this instance is what carries the saved data, because
			// getInstance keeps this new object, not the deserialized one.
			historicalCourseList = sHistoricalCourseModel.historicalCourseList;
			// A call in flight when this was saved ended with that process: no key stays marked
			// as loading.
			for (HashMap<String, Object> entry : historicalCourseList.values()) {
				entry.put("isRefresh", false);
			}
		} catch (IOException e) {
			Log.e(TAG, "Error while reading the file ");
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "Error while deserializing");
			e.printStackTrace();
		}
	}

	/**
	 * Writes the whole singleton over the file's previous content; call it after each change that
	 * should survive a restart.
	 */
	public void persistData() {
		FileOutputStream output;
		try {
			output = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			ObjectOutputStream o_output = null;

			try {
				o_output = new ObjectOutputStream(output);
				o_output.writeObject(sHistoricalCourseModel);
				o_output.close();  
			} catch (IOException e) {
				Log.e(TAG, "Error while writing the file ");
				e.printStackTrace();
			}

		} catch (FileNotFoundException e) {
			Log.e(TAG, "Error while writing the file ");
			e.printStackTrace();
		}
	}
	
	/**
	 * Opening the file in private mode truncates it, so it no longer holds a saved model, and the
	 * in-memory map is emptied.
	 */
	public void removeModel() {
		try {
			FileOutputStream output = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);

			new ObjectOutputStream(output).reset();
			historicalCourseList.clear();
		} catch (Exception e) {
			Log.e(TAG, "Error trying delete file ");
		}
	}
	
	@SuppressWarnings("unchecked")
	public void setHistoricalCourseList(String uniqueKey, List<HistoricalCourseVO> listHistoricalCourse) {
		
		HashMap<String, Object> historicalCourseMap = new HashMap<String, Object>();
		historicalCourseMap.put("historicalCourseList", null);
		if (listHistoricalCourse != null)
			historicalCourseMap.put("historicalCourseList", listHistoricalCourse);
		
		historicalCourseMap.put("lastUpdate", new Date());
		historicalCourseMap.put("isRefresh", false);
		
		historicalCourseList.put(uniqueKey, historicalCourseMap);

	}
	
	@SuppressWarnings("unchecked")
	public List<HistoricalCourseVO> getHistoricalCourseList(String uniqueKey) {
		checkIfKeyExists(uniqueKey);
		
		List<HistoricalCourseVO> list = (List<HistoricalCourseVO>) historicalCourseList.get(uniqueKey).get("historicalCourseList");
		if (list != null) {
			return list;
		} 
		
		return new ArrayList<HistoricalCourseVO>();
	}
	
	/**
	 * Replaces the whole entry for the key, dropping any stored course list.
	 */
	public void setHistoricalCourseInfo(String uniqueKey, HistoricalCourseInfoVO info) {
		
		HashMap<String, Object> historicalCourseInfoMap = new HashMap<String, Object>();
		historicalCourseInfoMap.put("info", info);
		
		historicalCourseInfoMap.put("lastUpdate", new Date());
		historicalCourseInfoMap.put("isRefresh", false);
		
		historicalCourseList.put(uniqueKey, historicalCourseInfoMap);

	}
	
	public HistoricalCourseInfoVO getHistoricalCourseInfo(String uniqueKey) {
		checkIfKeyExists(uniqueKey);
		
		return (HistoricalCourseInfoVO) historicalCourseList.get(uniqueKey).get("info");
	}

	/**
	 * A key seen for the first time reports Date(0).
	 */
	public Date getLastUpdate(String uniqueKey) {
		checkIfKeyExists(uniqueKey);
		return (Date) historicalCourseList.get(uniqueKey).get("lastUpdate");
	}
	
	public void setLastUpdate(String uniqueKey) {
		checkIfKeyExists(uniqueKey);
		historicalCourseList.get(uniqueKey).put("lastUpdate", new Date());
	}
	
	/**
	 * Needs the entry to exist; unlike the getters it does not create one.
	 */
	public void setLastRefresh(String uniqueKey, Boolean isRefresh) {		
		historicalCourseList.get(uniqueKey).put("isRefresh", isRefresh);
	}
	
	/**
	 * Unboxes the stored Boolean; new entries hold false. Also needs an existing entry.
	 */
	public boolean getLastRefresh(String uniqueKey) {
		return (Boolean) historicalCourseList.get(uniqueKey).get("isRefresh");
	}
	
	/**
	 * Fills a missing key with an epoch lastUpdate, a null list and null info, and isRefresh
	 * false.
	 */
	private void checkIfKeyExists(String uniqueKey) {
		if (!historicalCourseList.containsKey(uniqueKey)) {
			HashMap<String, Object> historicalCourseMap = new HashMap<String, Object>();
			historicalCourseMap.put("lastUpdate", new Date(0));
			historicalCourseMap.put("historicalCourseList", null);
			historicalCourseMap.put("isRefresh", false);
			historicalCourseMap.put("info", null);

			historicalCourseList.put(uniqueKey, historicalCourseMap);
		}
	}
	
	/**
	 * A null list means the stored list for uniqueKey is grouped instead; an empty one gives an
	 * empty result.
	 */
	public List<HistoricalCourseVO> getCourseGroupedList(String uniqueKey, List<HistoricalCourseVO> listHistoricalCourse) {
		
		if (listHistoricalCourse == null) 
			listHistoricalCourse = getHistoricalCourseList(uniqueKey);
		
		//Returned Grouped List
		List<HistoricalCourseVO> returnList = new ArrayList<HistoricalCourseVO>();
		
		//If there are no items return an empty list
		if(listHistoricalCourse.size() == 0 || listHistoricalCourse.isEmpty())
			return new ArrayList<HistoricalCourseVO>();
		
		//Stores the results of the methods used to group the items
		List<String> valuesMethodUnderReview = new ArrayList<String>();
		
		//First Item to start the validations
		int level = 0;
		// Seeds one reference value per grouping method from the first course only, since the
		// inner loop breaks after one item, and adds a copy of that course at levels 0, 1, ... as
		// the first headers.
		for (String methodUnderReview : HistoricalCourseConstants.METHOD_TO_GROUP) {
			HistoricalCourseVO historicalCourseVO = null;
			for (Iterator<HistoricalCourseVO> iterator = listHistoricalCourse.iterator(); iterator.hasNext();) {
				HistoricalCourseVO referenceVO = iterator.next();

				//Save reference items
				valuesMethodUnderReview.add(getMethodResult(referenceVO, methodUnderReview));		
				
				try {
					historicalCourseVO = (HistoricalCourseVO) referenceVO.clone();
					historicalCourseVO.setLevel(level);

				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
				
				returnList.add(historicalCourseVO);
				level = level +1;
				
				break;
			}
		}
		
		// Example with two grouping methods and courses c1 (A,x), c2 (A,x), c3 (A,y), c4 (B,y):
		// the seed gives c1@0, c1@1, then rows c1, c2, c3@1, c3, c4@0, c4@1, c4. A header is added
		// only when a value differs from the previous course's, so input sorted by the grouping
		// values gives one header per group.
		for (HistoricalCourseVO iteratorvo : listHistoricalCourse) {
			for (int i = 0; i < HistoricalCourseConstants.METHOD_TO_GROUP.length; i++) {
				
				String valueMethodUnderReview = getMethodResult(iteratorvo, HistoricalCourseConstants.METHOD_TO_GROUP[i]);

				//If the reference item is different from iterator item
				if (!valuesMethodUnderReview.get(i).equals(valueMethodUnderReview)) {

					//Add the Grouper item with the proper level;
					for (int j = i; j < HistoricalCourseConstants.METHOD_TO_GROUP.length; j++) {
													
						HistoricalCourseVO historicalCourseVOMod = null;
						try {
							historicalCourseVOMod = (HistoricalCourseVO) iteratorvo.clone();
							historicalCourseVOMod.setLevel(j);
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						}
						
						returnList.add(historicalCourseVOMod);

						//Changes reference item
						valuesMethodUnderReview.set(j, getMethodResult(iteratorvo, HistoricalCourseConstants.METHOD_TO_GROUP[j]));

					}
				}
			}
			// The course itself follows its headers, keeping its own level.
			returnList.add(iteratorvo);
		}
		
		return returnList;
	}
	
	/**
	 * Calls the named public no-argument getter by reflection; any failure, including a missing
	 * method or a non-String result, is logged and gives "".
	 */
	private String getMethodResult(HistoricalCourseVO historicalCourseVO, String methodName) {
		String result = "";
		try {
			Method method = historicalCourseVO.getClass().getMethod(methodName);
			result = (String) method.invoke(historicalCourseVO);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
}
