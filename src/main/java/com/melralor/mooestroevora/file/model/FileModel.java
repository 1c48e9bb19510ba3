package com.melralor.mooestroevora.file.model;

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

/**
 * Model for a File List
 *
 */
public class FileModel implements Serializable {

	/**
	 * Static tag and file name are shared by every instance; the model is stored in the app's
	 * private files under FILENAME.
	 */
	private static String TAG = FileModel.class.getSimpleName();

	/**
	 * Name of the file where the model is stored
	 */
	private static String FILENAME = "FileModel.fwd";

	private static FileModel sFileModel;

	private static final long serialVersionUID = 5637846967453230043L;

	/**
	 * Data stored for each course key
	 */
	private HashMap<String, HashMap<String , Object >> fileList = new HashMap<String, HashMap<String, Object>>();

	/**
	 * Constructor of FileModel
	 */
	private FileModel() {
		// Loads from disk at construction; on any read or deserialize failure fileList stays the
		// empty map, so the first run starts with no cached courses.
		loadData();
	}

	/**
	 * Method to obtain the model instance
	 * 
	 * @return the FileModel instance
	 */
	public static FileModel getInstance() {
		// The first call builds the instance and so triggers loadData; later calls return the
		// cached instance.
		if (sFileModel == null) {
			synchronized (FileModel.class) {
				sFileModel = new FileModel();
			}
		}
		return sFileModel;
	}


	/**
	 * Method to load the stored model from its file
	 */
	@SuppressWarnings("resource")
	private void loadData() {

		try {
			FileInputStream fis;
			fis = Constants.CONTEXT.openFileInput(FILENAME);
			ObjectInputStream is = new ObjectInputStream(fis);
			// Deserialization temporarily sets sFileModel to the stored object; getInstance then
			// overwrites it with this instance, so only the copy of fileList made below survives.
			sFileModel = (FileModel) is.readObject();
			is.close();
			fis.close();

			fileList = sFileModel.fileList;
			// A call in flight when this was saved ended with that process: no key stays marked
			// as loading.
			for (HashMap<String, Object> entry : fileList.values()) {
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
	 * Method to store the model in a file
	 */
	public void persistData() {
		FileOutputStream fos;

		try {
			fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);

			@SuppressWarnings("resource")
			ObjectOutputStream os;
			try {
				os = new ObjectOutputStream(fos);
				// Writes sFileModel, not this, so it relies on callers going through getInstance.
				os.writeObject(sFileModel);
				os.close();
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
	 * Method to delete the current model
	 */
	public void removeModel() {
		try {
			FileOutputStream fos;
			// Opening with MODE_PRIVATE truncates the stored file, so the saved model is discarded
			// before the in-memory map is cleared.
			fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			new ObjectOutputStream(fos).reset();
			fileList.clear();

		} catch (Exception e) {
			Log.e(TAG, "Error trying delete file ");
		}
	}

	/**
	 * Set fileList
	 * 
	 * @param key
	 *            course key
	 * @param files
	 *           list of files
	 */
	public void setFileList(String key,List<FileVO> files) {

        HashMap<String, Object > values = new HashMap<String, Object>();
        values.put("fileList", files);
        values.put("lastUpdate", new Date());
        values.put("isRefresh", false);

		fileList.put(key, values);
	}

	/**
	 * Get fileList
	 *
	 * @param key
	 *            course key
	 * @return list of File
	 */
	@SuppressWarnings("unchecked")
	public List<FileVO> getFileList(String key) {

		checkIfKeyExists(key);

		// The key always exists after checkIfKeyExists, but its "fileList" entry may be the null
		// placeholder, hence the empty-list fallback.
		List<FileVO> ret = (List<FileVO>)fileList.get(key).get("fileList");
		if (ret != null) {
			return ret;
		}

		return new ArrayList<FileVO>();
	}


	/**
	 * Get last update
	 *
	 * @param key
	 *            course key
	 * @return last update
	 */
	public Date getLastUpdate(String key) {

		checkIfKeyExists(key);

		return (Date) fileList.get(key).get("lastUpdate");
	}

	/**
	 * Set last update
	 *
	 * @param key
	 *            course key
	 */
	public void setLastUpdate(String key) {

		checkIfKeyExists(key);

		fileList.get(key).put("lastUpdate", new Date());
	}

	/**
	 * Unlike the getters, this does not create the entry; the key must already exist.
	 */
	public void setLastRefresh(String key, Boolean lastRefresh) {

		fileList.get(key).put("isRefresh", lastRefresh);
	}

	/**
	 * Needs an existing key; every entry is created with "isRefresh" false, so unboxing sees a
	 * value.
	 */
	public boolean getLastRefresh(String key) {

		return (Boolean) fileList.get(key).get("isRefresh");
	}

	/**
	 * Check if a key exists on hash
	 *
	 * @param key
	 *            course key
	 */
	private void checkIfKeyExists(String key) {
		if (!fileList.containsKey(key)) {

			HashMap<String, Object > values = new HashMap<String, Object>();
			// The placeholder's last update is the epoch, so it is older than any real update.
			values.put("lastUpdate", new Date(0));
			values.put("fileList", null);
			values.put("isRefresh", false);

			fileList.put(key, values);
		}

	}

}
