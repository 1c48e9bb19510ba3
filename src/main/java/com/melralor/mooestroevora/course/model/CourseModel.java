package com.melralor.mooestroevora.course.model;

import android.content.Context;
import android.util.Log;

import com.melralor.appcore.core.Constants;
import com.melralor.mooestroevora.course.CourseConstants;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide cache of course lists by key. Each key maps to an entry holding "courseList",
 * "lastUpdate" and "isRefresh". The whole map is saved with Java serialization to the app-private
 * file FILENAME.
 */
public class CourseModel implements Serializable {
	private static String TAG = CourseModel.class.getSimpleName();
	/**
	 * Changing this id makes files written earlier fail to load. loadData then logs the
	 * InvalidClassException and keeps an empty map.
	 */
	private static final long serialVersionUID = 9145581238127206465L;
	private static volatile CourseModel sCourseListModel;
	private static String FILENAME = "CourseModel.fwd";

	private HashMap<String, HashMap<String, Object>> courseList;

	/**
	 * Create a singleton for this Model
	 */
	private CourseModel() {
		courseList = new HashMap<>();
		// Reads through Constants.CONTEXT, so it must be set before the first getInstance call.
		// Deserializing a CourseModel does not run this constructor, so the load does not recurse.
		loadData();
	}

	/**
	 * Get a instance of this model
	 *
	 * @return singleton CourseModel
	 */
	public static CourseModel getInstance() {
		if (sCourseListModel == null) {
			synchronized (CourseModel.class) {
				if (sCourseListModel == null) {
					sCourseListModel = new CourseModel();
				}
			}
		}
		return sCourseListModel;
	}

	/**
	 * Read a serialized CourseModel file
	 */
	private void loadData() {
		try {
			FileInputStream fileIn = Constants.CONTEXT.openFileInput(FILENAME);
			ObjectInputStream in = new ObjectInputStream(fileIn);
			sCourseListModel = (CourseModel) in.readObject();
			in.close();
			fileIn.close();
			// Only the stored map is adopted. A missing or unreadable file leaves the empty map
			// from the constructor.
			courseList = sCourseListModel.courseList;
			// A call in flight when this was saved ended with that process: no key stays marked
			// as loading.
			for (HashMap<String, Object> entry : courseList.values()) {
				entry.put("isRefresh", false);
			}
		} catch (IOException i) {
			Log.e(TAG, "Error while reading the file ");
			i.printStackTrace();
		} catch (ClassNotFoundException c) {
			Log.e(TAG, "Error while deserializing");
			c.printStackTrace();
		}
	}

	/**
	 * Write a serialized CourseModel
	 */
	public void persistData() {
		FileOutputStream fileOut;
		try {
			fileOut = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			try {
				ObjectOutputStream out = new ObjectOutputStream(fileOut);
				// Every value in the map must be serializable. A list of any other type makes
				// writeObject throw, and that is only logged.
				out.writeObject(sCourseListModel);
				out.close();
			} catch (IOException i) {
				Log.e(TAG, "Error while writing the file ");
				i.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			Log.e(TAG, "Error while writing the file ");
			e.printStackTrace();
		}
	}

	public void removeModel() {
		try {
			// Opening in MODE_PRIVATE truncates the stored file. The map is cleared only if the
			// open succeeds.
			FileOutputStream fileOut = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			ObjectOutputStream out = new ObjectOutputStream(fileOut);
			out.reset();
			out.close();
			courseList.clear();
		} catch (Exception e) {
			Log.e(TAG, "Error trying delete file ");
		}
	}

	/**
	 * Set a CourseList to a defined key
	 *
	 * @param key        key to reference this list
	 */
	public void setCourseList(String key, List<CourseVO> lista) {
		// Replaces any earlier entry for the key, resetting lastUpdate to now and isRefresh to
		// false.
		HashMap<String, Object> listObject = new HashMap<>();
		listObject.put("courseList", lista);
		listObject.put("lastUpdate", new Date());
		listObject.put("isRefresh", false);
		courseList.put(key, listObject);
	}

	/**
	 * Shares keys and the "courseList" slot with setCourseList, and the getter casts are
	 * unchecked. Each key must be read with the getter that matches its setter.
	 */
	public void setCourseProfessorList(String key, List<CourseProfessorVO> lista) {
		HashMap<String, Object> listObject = new HashMap<>();
		listObject.put("courseList", lista);
		listObject.put("lastUpdate", new Date());
		listObject.put("isRefresh", false);
		courseList.put(key, listObject);
	}
	/**
	 * Get a CourseList from a key
	 *
	 * @return CourseList
	 */
	public List<CourseVO> getCourseList(String key) {
		// An unknown key gets an empty entry, which the next persistData saves, so the result is
		// an empty list rather than null.
		checkIfKeyExists(key);
		return (List<CourseVO>) this.courseList.get(key).get("courseList");
	}

	public List<CourseProfessorVO> getCourseProfessorList(String key) {
		checkIfKeyExists(key);
		return (List<CourseProfessorVO>) this.courseList.get(key).get("courseList");
	}

	/**
	 * Create a list CourseVO with no repeated values always on position
	 *
	 * @param key        key to get the course list
	 */
	public List<CourseVO> getCourseGroupedList(String key, List<CourseVO> otherList, String filter) {
		// Sorts in place by course name, reordering the caller's list or the stored one.
		List<CourseVO> fullList = (otherList == null) ? getCourseList(key) : otherList;
		Collections.sort(fullList, new Comparator<CourseVO>() {
			public int compare(CourseVO m1, CourseVO m2) {
				return m1.getCourseName().compareTo(m2.getCourseName());
			}
		});
		// Each element is preceded by one header clone for every grouping level whose label
		// changed, with level set to that index. With two levels and labels (A,x), (A,y), (B,y)
		// the output is A0, x1, e1, y1, e2, B0, y1, e3.
		List<CourseVO> groupedList = new ArrayList<>();

		if (fullList == null || fullList.isEmpty() || fullList.size() == 0) {
			return new ArrayList<>();
		}
		ArrayList<String> levelsPreviosLabels = new ArrayList<>();
		int i = 0;

		// Only the first element of the sorted list that passes the filter seeds the group headers
		for (String m : CourseConstants.METHOD_TO_GROUP) {
			Iterator<CourseVO> iterator = fullList.iterator();
			// If no element passes the filter, no labels are seeded. The loop below then skips
			// every element, so levelsPreviosLabels is never read while empty.
			while (iterator.hasNext()) {
				CourseVO element = iterator.next();
				if (filter == null || getMethodResult(element, CourseConstants.METHOD_TO_FILTER).equals(
						filter)) {
					levelsPreviosLabels.add(getMethodResult(element, m));
					CourseVO levelsPreviosLabelsItem = null;
					try {
						levelsPreviosLabelsItem = (CourseVO) element.clone();
						levelsPreviosLabelsItem.setLevel(i);
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}

					groupedList.add(levelsPreviosLabelsItem);
					i++;
					break;
				}
			}
		}
		boolean isDifLabel;
		for (CourseVO element : fullList) {
			// Elements whose filter value differs are skipped, so every matching element is emitted.
			if (filter != null && !getMethodResult(element, CourseConstants.METHOD_TO_FILTER).equals(filter)) {
				continue;
			}
			for (int i1 = 0; i1 < CourseConstants.METHOD_TO_GROUP.length; i1++) {
				isDifLabel = false;
				String label = getMethodResult(element, CourseConstants.METHOD_TO_GROUP[i1]);
				if (!levelsPreviosLabels.get(i1).equals(label)) {
					isDifLabel = true;
				}
				if (isDifLabel) {
					// A change at one level adds headers for it and every deeper level, even where
					// a deeper label is unchanged.
					for (int i2 = i1; i2 < CourseConstants.METHOD_TO_GROUP.length; i2++) {
						CourseVO headerItem = null;
						try {
							headerItem = (CourseVO) element.clone();
							headerItem.setLevel(i2);
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						}
						groupedList.add(headerItem);
						levelsPreviosLabels.set(i2, getMethodResult(element, CourseConstants.METHOD_TO_GROUP
								[i2]));
					}
				}
			}
			groupedList.add(element);
		}
		return groupedList;
	}

	/**
	 * Invoke a no-argument method of a CourseVO by name
	 *
	 * @return the method's String result, or an empty string on failure
	 */
	private String getMethodResult(CourseVO moo, String methodName) {
		// The named method must be public, take no arguments and return String. Otherwise the
		// failure is logged and the empty string is returned.
		String result = "";
		try {
			Method method = moo.getClass()
			                   .getMethod(methodName);
			result = (String) method.invoke(moo);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public int getSizeList(String key) {
		checkIfKeyExists(key);
		// The element type is erased, so this also counts lists stored by setCourseProfessorList.
		return ((List<CourseVO>) this.courseList.get(key).get("courseList")).size();
	}

	public Date getLastUpdate(String key) {
		checkIfKeyExists(key);
		return (Date) this.courseList.get(key).get("lastUpdate");
	}

	public void setLastUpdate(String key) {
		checkIfKeyExists(key);
		this.courseList.get(key).put("lastUpdate", new Date());
	}

	public void setLastUpdate(String key, Date date) {
		checkIfKeyExists(key);
		this.courseList.get(key).put("lastUpdate", date);
	}

	public void setIsRefresh(String key, Boolean isRefresh) {
		// No entry is created here, so the key must already exist.
		this.courseList.get(key).put("isRefresh", isRefresh);
	}

	public boolean getIsRefresh(String key) {
		// Unboxes the stored Boolean. The key must already exist, as for setIsRefresh.
		return (boolean) this.courseList.get(key).get("isRefresh");
	}

	/**
	 * Create an empty entry for a key if it does not exist yet
	 *
	 * @param key key a key that maybe exits in courseList
	 */
	private void checkIfKeyExists(String key) {
		if (!this.courseList.containsKey(key)) {
			HashMap<String, Object> listObject = new HashMap<>();
			// The epoch (0 ms) makes this entry older than any real update.
			listObject.put("lastUpdate", new Date(0L));
			listObject.put("courseList", new ArrayList<CourseVO>());
			listObject.put("isRefresh", false);
			this.courseList.put(key, listObject);
		}
	}
}
