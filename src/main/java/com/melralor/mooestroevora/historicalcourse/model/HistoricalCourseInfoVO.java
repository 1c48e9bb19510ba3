/*
 * Serializable holder for the career summary strings that the task fills from the summaryCarrer
 * JSON object. HistoricalCourseModel keeps it in a key's entry under "info" and writes it out with
 * the rest of the model, so it has to stay readable by Java serialization.
 */
package com.melralor.mooestroevora.historicalcourse.model;

import java.io.Serializable;

public class HistoricalCourseInfoVO implements Serializable {

	/**
	 * Changing this makes reading back model files saved earlier fail with InvalidClassException,
	 * an IOException that loadData catches, and the model then starts empty.
	 */
	private static final long serialVersionUID = -9035527054086858423L;

	private String carrer;
	private String carrerAverage;
	private String studentName;
	private String enrollment;
	private String approvedCourses;
	private String regimen;
	private String faculty;
	private String academicProgress;
	private String curriculumProgress;
	private String campus;

	public String getCarrer() {
		return carrer;
	}

	public void setCarrer(String carrer) {
		this.carrer = carrer;
	}

	public String getCarrerAverage() {
		return carrerAverage;
	}

	public void setCarrerAverage(String carrerAverage) {
		this.carrerAverage = carrerAverage;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public String getEnrollment() {
		return enrollment;
	}

	public void setEnrollment(String enrollment) {
		this.enrollment = enrollment;
	}
	
	public String getApprovedCourses() {
		return approvedCourses;
	}

	public void setApprovedCourses(String approvedCourses) {
		this.approvedCourses = approvedCourses;
	}

	public String getRegimen() {
		return regimen;
	}

	public void setRegimen(String regimen) {
		this.regimen = regimen;
	}

	public String getFaculty() {
		return faculty;
	}

	public void setFaculty(String faculty) {
		this.faculty = faculty;
	}

	public String getAcademicProgress() {
		return academicProgress;
	}

	public void setAcademicProgress(String academicProgress) {
		this.academicProgress = academicProgress;
	}
	
	public String getCurriculumProgress() {
		return curriculumProgress;
	}

	public void setCurriculumProgress(String curriculumProgress) {
		this.curriculumProgress = curriculumProgress;
	}
	
	public String getCampus() {
		return campus;
	}

	public void setCampus(String campus) {
		this.campus = campus;
	}
	
}
