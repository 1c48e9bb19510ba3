/*
 * Shared values: the number of row view types, and the request and response JSON names.
 */
package com.melralor.mooestroevora.projects;

public class ProjectsConstants 
{
	public static int TOTAL_GROUPED = 3;
	
	public static final String PROJECTS_GET_PROFESSOR_PROJECTS_CLIENT = "projectsGetProfessorProjClient";
	
	public static final String RESPONSE_PROJECTS = "projectListResponseClient";

}
