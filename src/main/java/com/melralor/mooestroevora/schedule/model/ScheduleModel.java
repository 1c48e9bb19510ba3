/*
 * Keeps schedule data per class code in one process-wide object and saves that whole object to a
 * private app file with Java serialization. Each class code maps to a small map of named values:
 * the schedule list, the last update time, a refresh flag and a few slots that start as null.
 * getInstance builds the object once, and its constructor takes over the saved map if a file can
 * be read. persistData writes the current instance back, and removeModel empties both the file and
 * the map.
 */
package com.melralor.mooestroevora.schedule.model;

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
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Class used to represent the schedule model.
 */
public class ScheduleModel implements Serializable {

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a half-built
     * object. loadData points it at the deserialized copy for a moment, and getInstance then
     * stores the new instance over it.
     */
    private static volatile ScheduleModel sScheduleModel;

    private final static long serialVersionUID = 9145238612123206465L;
    private static String TAG = ScheduleModel.class.getSimpleName();
    private static String FILENAME = "ScheduleModel.fwd";
    private HashMap<String, HashMap<String, Object>> scheduleList;


    private ScheduleModel() {
        scheduleList = new HashMap<>();
        loadData();
    }

    public static ScheduleModel getInstance() {
        if(sScheduleModel == null) {
            synchronized (ScheduleModel.class) {
                if(sScheduleModel == null) {
                    sScheduleModel = new ScheduleModel();
                }
            }
        }
        return sScheduleModel;
    }

    private void loadData() {
        try {
            // On a first run there is no file, so openFileInput throws FileNotFoundException,
            // which is an IOException; it is logged and the map stays empty.
            FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream is = new ObjectInputStream(fis);
            sScheduleModel = (ScheduleModel) is.readObject();
            is.close();
            fis.close();
            // Takes over the saved map, so the new instance that getInstance stores afterwards
            // carries the loaded data.
            scheduleList = sScheduleModel.scheduleList;
            // A call in flight when this was saved ended with that process: no key stays marked
            // as loading.
            for (HashMap<String, Object> entry : scheduleList.values()) {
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
     * Writes sScheduleModel rather than this; once getInstance has returned they are the same
     * object. MODE_PRIVATE replaces the old file, and any failure is only logged.
     */
    public void persistData() {
            try {
                FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
                try {
                    ObjectOutputStream os = new ObjectOutputStream(fos);
                    os.writeObject(sScheduleModel);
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
     * Opening in MODE_PRIVATE truncates the saved file. The map is cleared only if nothing before
     * it throws, and any exception is only logged.
     */
    public void removeModel() {
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            new ObjectOutputStream(fos).reset();
            scheduleList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Returns the stored list itself, so changes a caller makes reach the model. If no list is
     * stored, a fresh empty list is returned and is not kept.
     */
    public List<ScheduleVO> getScheduleList(String classCode) {
        checkIfKeyExists(classCode);
        List<ScheduleVO> list = (List<ScheduleVO>) scheduleList.get(classCode).get("scheduleList");
        if(list != null) {
            return list;
        }
        return new ArrayList<>();
    }

    /**
     * Replaces the whole entry with a map of three keys, so slots such as scheduleGrid are gone
     * for this code, the update time becomes now and the refresh flag is cleared.
     */
    public void setScheduleList(String classCode, List<ScheduleVO> list) {
        HashMap<String, Object> objects = new HashMap<>();
        if(list == null) {
            objects.put("scheduleList", null);
        } else {
            objects.put("scheduleList", list);
        }
        objects.put("lastUpdate", new Date());
        objects.put("isRefresh", false);
        scheduleList.put(classCode, objects);
    }

    public int getSizeList(String classCode) {
        checkIfKeyExists(classCode);
        int size = 0;
        List<ScheduleVO> mList = (List) scheduleList.get(classCode).get("scheduleList");
        if(mList != null) {
            size = ((List) scheduleList.get(classCode).get("scheduleList")).size();
        }
        return size;
    }
    /**
     * Finds a public method with no parameters by name on the runtime class, calls it and casts
     * the result to String; a missing method or a failed call is printed and yields null.
     */
    private String getMethodResult(ScheduleVO mData, String methodName) {

        String result = null;
        try {
            Method m = mData.getClass().getMethod(methodName);
            try {
                result = (String) m.invoke(mData);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A class code that was never set reports new Date(0), the epoch, which comes from the default
     * entry.
     */
    public Date getLastUpdate(String classCode) {
        checkIfKeyExists(classCode);
        return (Date) scheduleList.get(classCode).get("lastUpdate");
    }

    public void setLastUpdate(String classCode) {
        checkIfKeyExists(classCode);
        scheduleList.get(classCode).put("lastUpdate", new Date());
    }

    public void setLastUpdate(String classCode, Date lastUpdateValue) {
        checkIfKeyExists(classCode);
        scheduleList.get(classCode).put("lastUpdate", lastUpdateValue);
    }

    private void checkIfKeyExists(String classCode) {
        if (!scheduleList.containsKey(classCode)) {
            HashMap<String, Object> objects = new HashMap<>();
            objects.put("lastUpdate", new Date(0));
            objects.put("scheduleList", null);
            objects.put("scheduleGrid", null);
            objects.put("dayList", null);
            objects.put("moduleList", null);
            objects.put("isRefresh", false);
            scheduleList.put(classCode, objects);
        }
    }

    /**
     * Unlike the other accessors, this pair skips checkIfKeyExists, so the class code must already
     * have an entry. getLastRefresh also unboxes, so a stored null Boolean throws there.
     */
    public void setLastRefresh(String classCode, Boolean isRefresh) {
        scheduleList.get(classCode).put("isRefresh", isRefresh);
    }

    public boolean getLastRefresh(String classCode) {
        return (Boolean)scheduleList.get(classCode).get("isRefresh");
    }
}
