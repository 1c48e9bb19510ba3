/*
 * Replaces the mashup backend's course operations (see MashupServer): the session user's courses,
 * a course's participants, teachers, files, assignments and lesson summaries, and a professor's
 * research projects, from stubs/data.json ("courses", "people", "projects").
 */
package com.melralor.stub;

import static com.melralor.stub.MashupServer.each;
import static com.melralor.stub.MashupServer.nok;
import static com.melralor.stub.MashupServer.ok;

import com.melralor.stub.MashupServer.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class OpsCourse {

    private static final String NO_ACCESS = "Não tem acesso a esta unidade curricular.";
    private static final String[] COURSE_FIELDS = {"courseId", "courseIdLMS", "courseName", "course_shortname",
            "semester", "careers", "credits", "currentYear", "careerList"};
    private static final String[] PERSON_FIELDS = {"userId", "fullName", "email", "profile", "lastSeen", "statusIcon"};

    private OpsCourse() {
    }

    static void add(MashupServer s) {
        s.op("courseGetListClient", "courseListResponse", OpsCourse::courses);
        s.op("msgRecipentListClient", "profileResponse", c -> people(c, "participants"));
        s.op("profileGetPublicClient", "profileResponse", c -> people(c, "teachers"));
        s.op("fileGetFilesByCourseClient", "files", c -> items(c, "courseIdLMS", "files", "list"));
        s.op("assignmentsGetListByCourseClient", "assignments", c -> items(c, "courseIdLMS", "assignments", "list"));
        s.op("summaryGetListClient", "summaryResponse", c -> items(c, "courseId", "summaries", "summary"));
        s.op("projectsGetProfessorProjClient", "projectListResponseClient", OpsCourse::projects);
    }

    private static boolean member(JSONObject course, Call c) throws Exception {
        JSONArray participants = course.getJSONArray("participants");
        for (int i = 0; i < participants.length(); i++) {
            if (participants.getString(i).equals(c.user().getString("userId"))) {
                return true;
            }
        }
        return false;
    }

    /** The course whose field equals the call's param of that name, when the session user takes part in it; else null. */
    private static JSONObject course(Call c, String field) throws Exception {
        for (JSONObject course : each(c.array("courses"))) {
            if (course.getString(field).equals(c.str(field)) && member(course, c)) {
                return course;
            }
        }
        return null;
    }

    /** The user's courses, grouped under a header row per semester. */
    private static JSONObject courses(Call c) throws Exception {
        List<String> semesters = new ArrayList<>();
        for (JSONObject course : each(c.array("courses"))) {
            if (member(course, c) && !semesters.contains(course.getString("semester"))) {
                semesters.add(course.getString("semester"));
            }
        }
        semesters.sort(null);
        JSONArray list = new JSONArray();
        for (String semester : semesters) {
            list.put(new JSONObject().put("cell_id", "course").put("courseName", semester + ".º semestre"));
            for (JSONObject course : each(c.array("courses"))) {
                if (member(course, c) && course.getString("semester").equals(semester)) {
                    list.put(new JSONObject(course, COURSE_FIELDS));
                }
            }
        }
        return ok().put("courseList", list);
    }

    /** The people of a course's list (participants or teachers), with their public card. */
    private static JSONObject people(Call c, String which) throws Exception {
        JSONObject course = course(c, "courseId");
        if (course == null) {
            return nok(NO_ACCESS);
        }
        JSONArray users = new JSONArray();
        JSONArray ids = course.getJSONArray(which);
        for (int i = 0; i < ids.length(); i++) {
            users.put(new JSONObject(c.find("people", "userId", ids.getString(i)), PERSON_FIELDS));
        }
        return ok().put("user", users);
    }

    /** A course's items (files, assignments, summaries), the course found by the param {@code by}. */
    private static JSONObject items(Call c, String by, String key, String listKey) throws Exception {
        JSONObject course = course(c, by);
        if (course == null) {
            return nok(NO_ACCESS);
        }
        return ok().put(listKey, course.optJSONArray(key) == null ? new JSONArray() : course.getJSONArray(key));
    }

    /** The user's projects under a header row per section; one "empty" row when there are none. */
    private static JSONObject projects(Call c) throws Exception {
        JSONArray list = new JSONArray();
        String section = null;
        for (JSONObject p : each(c.array("projects"))) {
            if (p.getString("userId").equals(c.user().getString("userId"))) {
                if (!p.getString("section").equals(section)) {
                    section = p.getString("section");
                    list.put(row("project", section, "read"));
                }
                list.put(row("project_item", p.getString("name"), p.getString("status")));
            }
        }
        if (list.length() == 0) {
            list.put(row("empty", "Sem projetos registados.", "read"));
        }
        return ok().put("projects", list);
    }

    private static JSONObject row(String cellId, String name, String status) throws JSONException {
        return new JSONObject().put("cell_id", cellId).put("name", name).put("status", status);
    }
}
