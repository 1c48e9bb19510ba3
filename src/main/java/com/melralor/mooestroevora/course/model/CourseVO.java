package com.melralor.mooestroevora.course.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serialized inside CourseModel's file. getCourseGroupedList clones it to build group header rows.
 */
public class CourseVO implements Serializable, Cloneable {
	/**
	 * With a fixed id, old files still load after fields are added; the new fields read back as
	 * null or 0.
	 */
	private static final long serialVersionUID = 8657778619781346328L;

	private String careerJsonArray;
	private String careers;
	private String currentYear;
	private String credits;
	/**
	 * On header clones, this is the grouping depth, the index into
	 * CourseConstants.METHOD_TO_GROUP.
	 */
	private int level;
	private String courseNC;
	private String courseCodeDisplay;
	private String semester;
	private String courseName;

	private String type;
	private String typeId;

	private String courseId;
	private String courseIdLMS;

	/**
	 * Kept as raw JSON text; getCourseData parses it on every call.
	 */
	private String courseData;
	private ArrayList<HashMap<String, String>> professorList;

	/**
	 * Get the course Id
	 *
	 * @return CourseId from API
	 */
	public String getCourseId() {
		return this.courseId;
	}

	/**
	 * Set a courseId to this CourseVO
	 */
	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	/**
	 * Get the typeId
	 *
	 * @return the typeId from API
	 */
	public String getTypeId() {
		return this.typeId;
	}

	/**
	 * Set the typeId
	 */
	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	/**
	 * Get the Course Type
	 *
	 * @return the course type
	 */
	public String getType() {
		return this.type;
	}

	/**
	 * Set the Course Type
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Get the Course global id
	 *
	 * @return the course global id
	 */
	public String getCourseIdLMS() {
		return this.courseIdLMS;
	}

	/**
	 * Set the Course global id
	 */
	public void setCourseIdLMS(String courseIdLMS) {
		this.courseIdLMS = courseIdLMS;
	}

	/**
	 * Get the display name of the course
	 *
	 * @return the display name of the course
	 */
	public String getCourseCodeDisplay() {
		return this.courseCodeDisplay;
	}

	/**
	 * Set the display name of the course
	 */
	public void setCourseCodeDisplay(String courseCodeDisplay) {
		this.courseCodeDisplay = courseCodeDisplay;
	}

	/**
	 * Get the name of the course
	 *
	 * @return the name of the course
	 */
	public String getCourseName() {
		return this.courseName;
	}

	/**
	 * Set the name of the course
	 */
	public void setCourseName(String name) {
		this.courseName = name;
	}

	public ArrayList<HashMap<String, String>> getProfessorList() {
		return this.professorList;
	}

	public void setProfessorList(ArrayList<HashMap<String, String>> professorList) {
		this.professorList = professorList;
	}

	/**
	 * Returns a new object on every call, so changes to it are not kept. Text that fails to parse
	 * gives an empty object.
	 */
	public JSONObject getCourseData() {
		try {
			return new JSONObject(courseData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new JSONObject();
	}

	public void setCourseData(String courseData) {
		this.courseData = courseData;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getSemester() {
		return semester;
	}

	public void setSemester(String semester) {
		this.semester = semester;
	}

	public String getCareerJsonArray() {
		return careerJsonArray;
	}

	public void setCareerJsonArray(String careerJsonArray) {
		this.careerJsonArray = careerJsonArray;
	}

	public String getCareers() {
		return careers;
	}

	public void setCareers(String careers) {
		this.careers = careers;
	}

	public String getCredits() {
		return credits;
	}

	public void setCredits(String credits) {
		this.credits = credits;
	}

	public String getCurrentYear() {
		return currentYear;
	}

	public void setCurrentYear(String currentYear) {
		this.currentYear = currentYear;
	}

	public String getCourseNC() {
		return courseNC;
	}

	public void setCourseNC(String courseNC) {
		this.courseNC = courseNC;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
