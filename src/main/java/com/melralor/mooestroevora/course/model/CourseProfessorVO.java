/*
 * Holds one course and its professor list as plain serializable fields;
 * CourseModel.setCourseProfessorList stores lists of these in the same "courseList" slot CourseVO
 * lists use, so only the key decides which type is read back.
 */
package com.melralor.mooestroevora.course.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * CourseModel.persistData serializes these inside the whole map, so any new field must be
 * serializable or the write fails with an IOException that is only logged.
 */
public class CourseProfessorVO implements Serializable {

	private String careerJsonArray;
	private int level;
	private String courseCodeDisplay;

	private String semester;
	private String CourseName;

	private String type;
	private String typeId;

	private String cellId;
	private String courseId;
	private String courseIdLMS;

	private String courseData;
	/**
	 * Each entry is a string-to-string map; the getter returns this same list, so caller changes
	 * alter the stored object.
	 */
	private ArrayList<HashMap<String, String>> professorList;

	/**
	 * Returns the raw string, unlike CourseVO.getCourseData, which parses it into a JSONObject.
	 */
	public String getCourseData() {
		return courseData;
	}

	public void setCourseData(String courseData) {
		this.courseData = courseData;
	}

	public ArrayList<HashMap<String, String>> getProfessorList() {
		return professorList;
	}

	public void setProfessorList(ArrayList<HashMap<String, String>> professorList) {
		this.professorList = professorList;
	}

	public String getCellId() {
		return cellId;
	}

	public void setCellId(String cellId) {
		this.cellId = cellId;
	}

	public String getCourseName() {
		return CourseName;
	}

	public void setCourseName(String courseName) {
		CourseName = courseName;
	}


	public String getCourseId() {
		return this.courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getCourseIdLMS() {
		return this.courseIdLMS;
	}

	public void setCourseIdLMS(String courseIdLMS) {
		this.courseIdLMS = courseIdLMS;
	}

	public String getCourseCodeDisplay() {
		return courseCodeDisplay;
	}

	public void setCourseCodeDisplay(String courseCodeDisplay) {
		this.courseCodeDisplay = courseCodeDisplay;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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
}
