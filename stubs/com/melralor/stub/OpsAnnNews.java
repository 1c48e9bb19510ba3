/*
 * Replaces the mashup backend's announcement and news operations (see MashupServer): course and
 * general announcements, news channels and their stories come from stubs/data.json; a professor's
 * new announcement is added there, with an "ann" notification for the course's other members.
 */
package com.melralor.stub;

import static com.melralor.stub.MashupServer.each;
import static com.melralor.stub.MashupServer.nok;
import static com.melralor.stub.MashupServer.ok;

import com.melralor.stub.MashupServer.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class OpsAnnNews {

    private static final DateTimeFormatter SERVER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");

    private OpsAnnNews() {
    }

    static void add(MashupServer s) {
        s.op("annGetListByUserClient", "annListResponse", OpsAnnNews::byUser);
        s.op("annGetListBothSourcesForCourseClient", "annListResponse", OpsAnnNews::byCourse);
        s.op("annGetGeralListClient", "annListResponse", OpsAnnNews::general);
        s.op("annNewClient", "annResponse", OpsAnnNews::create);
        s.op("newsGetNewsChannelClient", "tidingsCatListResponse", OpsAnnNews::channels);
        s.op("newsGetNewsClient", "tidingsCatItemsResponse", OpsAnnNews::news);
    }

    /** Whether the user teaches (or, unless onlyTeachers, takes part in) the course. */
    private static boolean member(JSONObject course, JSONObject user, boolean onlyTeachers) throws JSONException {
        return has(course.getJSONArray(onlyTeachers ? "teachers" : "participants"), user.getString("userId"));
    }

    private static boolean has(JSONArray a, String value) throws JSONException {
        for (int i = 0; i < a.length(); i++) {
            if (a.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** The newest numMax of the announcements, as rows of annList. */
    private static JSONObject annList(Call c, List<JSONObject> anns) throws JSONException {
        anns.sort(Comparator.comparing((JSONObject a) -> a.optString("date")).reversed());
        JSONArray list = new JSONArray();
        for (JSONObject a : anns.subList(0, Math.min(anns.size(), Integer.parseInt(c.str("numMax"))))) {
            JSONObject course = c.find("courses", "courseId", a.optString("courseId"));
            LocalDateTime date = LocalDateTime.parse(a.getString("date"), SERVER);
            list.put(new JSONObject().put("discussion_id", a.getString("id")).put("discussion_title", a.getString("title"))
                    .put("title", a.getString("title")).put("discussion_message", a.getString("message"))
                    .put("discussion_str_date", date.format(SHOWN)).put("pubDate", date.format(SHOWN).substring(0, 10))
                    .put("integerDate", String.valueOf(date.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()))
                    .put("courseCodeDisplay", course != null ? course.getString("course_shortname") : a.getString("serviceCode"))
                    .put("course_name", course != null ? course.getString("courseName") : a.getString("service")));
        }
        return ok().put("annList", list);
    }

    /** The announcements of every course the user takes or teaches. */
    private static JSONObject byUser(Call c) throws Exception {
        List<JSONObject> anns = new ArrayList<>();
        for (JSONObject a : each(c.array("announcements"))) {
            JSONObject course = c.find("courses", "courseId", a.getString("courseId"));
            if (course != null && member(course, c.user(), false)) {
                anns.add(a);
            }
        }
        return annList(c, anns);
    }

    /** The announcements of one course: courseIdLMS holds the course id for a MOOCOM course, its LMS id otherwise. */
    private static JSONObject byCourse(Call c) throws Exception {
        JSONObject course = "MOOCOM".equals(c.str("annSource")) ? c.find("courses", "courseId", c.str("courseIdLMS"))
                : c.find("courses", "courseIdLMS", c.str("courseIdLMS"));
        if (course == null || !member(course, c.user(), false)) {
            return nok("Não tem acesso a esta unidade curricular.");
        }
        List<JSONObject> anns = new ArrayList<>();
        for (JSONObject a : each(c.array("announcements"))) {
            if (a.getString("courseId").equals(course.getString("courseId"))) {
                anns.add(a);
            }
        }
        return annList(c, anns);
    }

    /** The institution's announcements for the session's profile. */
    private static JSONObject general(Call c) throws Exception {
        List<JSONObject> anns = new ArrayList<>();
        for (JSONObject a : each(c.array("generalAnnouncements"))) {
            if (has(a.getJSONArray("profiles"), c.profile())) {
                anns.add(a);
            }
        }
        return annList(c, anns);
    }

    /** A professor's announcement to a course he teaches; its other members get an "ann" notification. */
    private static JSONObject create(Call c) throws Exception {
        JSONObject course = c.find("courses", "courseId", c.str("courseId"));
        if (!c.profile().equals("professor") || course == null || !member(course, c.user(), true)) {
            return nok("Só os docentes da unidade curricular podem publicar avisos.");
        }
        if (c.str("subject").trim().isEmpty() || c.str("description").isEmpty()) {
            return nok("Indique o título e a descrição do aviso.");
        }
        int id = 0;
        for (JSONObject a : each(c.array("announcements"))) {
            id = Math.max(id, Integer.parseInt(a.getString("id")));
        }
        String html = "<p>" + c.str("description").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\n", "<br>") + "</p>";
        c.array("announcements").put(new JSONObject().put("id", String.valueOf(id + 1)).put("courseId", course.getString("courseId"))
                .put("author", c.user().getString("userId")).put("title", c.str("subject").trim()).put("message", html)
                .put("date", LocalDateTime.now().format(SERVER)));
        JSONArray participants = course.getJSONArray("participants");
        JSONArray notifications = c.array("notifications");
        for (int i = 0; i < participants.length(); i++) {
            JSONObject member = c.find("users", "userId", participants.getString(i));
            if (member != null && !has(course.getJSONArray("teachers"), participants.getString(i))) {
                notifications.put(new JSONObject().put("id", String.valueOf(notifications.length() + 1))
                        .put("userNC", member.getString("userNC")).put("profile", "student").put("category", "ann")
                        .put("itemId", String.valueOf(id + 1)).put("parentId", course.getString("courseId"))
                        .put("title", course.getString("courseName") + ": novo aviso").put("text", c.str("subject").trim())
                        .put("date", String.valueOf(System.currentTimeMillis())).put("read", "0"));
            }
        }
        return ok();
    }

    private static JSONObject channels(Call c) throws Exception {
        c.user();
        JSONArray list = new JSONArray();
        for (JSONObject channel : each(c.array("newsChannels"))) {
            list.put(new JSONObject().put("channelId", channel.getString("channelId")).put("name", channel.getString("name")));
        }
        return ok().put("list", list);
    }

    /** The channel's newest stories, at most maxRecords; public channels need no session, the others do. */
    private static JSONObject news(Call c) throws Exception {
        JSONObject channel = c.find("newsChannels", "channelId", c.str("channelId"));
        if (channel == null) {
            return nok("Canal de notícias desconhecido.");
        }
        if (!channel.optBoolean("public")) {
            c.user();
        }
        int max = Integer.parseInt(c.str("maxRecords"));
        JSONArray list = new JSONArray();
        for (JSONObject story : each(c.array("news"))) {
            if (story.getString("channelId").equals(channel.getString("channelId")) && list.length() < max) {
                list.put(new JSONObject(story, new String[] {"title", "channelId", "type", "descHTML", "pubDate", "link"})
                        .put("name", channel.getString("name")));
            }
        }
        return ok().put("list", list);
    }
}
