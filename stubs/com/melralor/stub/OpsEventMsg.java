/*
 * Replaces the mashup backend's event and message operations (see MashupServer): the events and
 * the messages between users come from stubs/data.json; a new event, a reply and a new message are
 * added to them.
 */
package com.melralor.stub;

import static com.melralor.stub.MashupServer.each;
import static com.melralor.stub.MashupServer.nok;
import static com.melralor.stub.MashupServer.ok;

import com.melralor.stub.MashupServer.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class OpsEventMsg {

    private static final String[] EVENT_FIELDS = {"id", "name", "dateStart", "dateEnd", "description"};

    private OpsEventMsg() {
    }

    static void add(MashupServer s) {
        s.op("eventGetListClient", "eventListResponse", OpsEventMsg::events);
        s.op("eventNewClient", "eventNewResponse", OpsEventMsg::newEvent);
        s.op("msgGetListByUserClient", "msgListResponse", OpsEventMsg::conversations);
        s.op("msgGetConversationClient", "msgConversationResponse", OpsEventMsg::conversation);
        s.op("msgReplyClient", "msgReplyResponse", OpsEventMsg::reply);
        s.op("msgNewClient", "msgNewResponse", OpsEventMsg::newMessage);
    }

    /** Server time as MelralorDate reads it; the dates of the data sort as text in time order. */
    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static int numMax(Call c) {
        return c.str("numMax").isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(c.str("numMax"));
    }

    /** Whether the user teaches the course ("teachers") or, unless onlyTeachers, takes part in it ("participants"). */
    private static boolean member(Call c, JSONObject user, String courseId, boolean onlyTeachers) throws JSONException {
        JSONObject course = c.find("courses", "courseId", courseId);
        JSONArray ids = course == null ? new JSONArray() : course.getJSONArray(onlyTeachers ? "teachers" : "participants");
        for (int i = 0; i < ids.length(); i++) {
            if (ids.getString(i).equals(user.getString("userId"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * TYPE "ACTUAL" (not yet ended, soonest first) or "PAST" (ended, latest first); FROM "COURSE"
     * the events of courseId, FROM "USER" those of every course of the user.
     */
    private static JSONObject events(Call c) throws Exception {
        JSONObject user = c.user();
        boolean past = c.str("TYPE").equals("PAST");
        boolean course = c.str("FROM").equals("COURSE");
        if (course && !member(c, user, c.str("courseId"), false)) {
            return nok("Não pertence a esta unidade curricular.");
        }
        String now = now();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject e : each(c.array("events"))) {
            boolean mine = course ? e.getString("courseId").equals(c.str("courseId")) : member(c, user, e.getString("courseId"), false);
            if (mine && past == e.getString("dateEnd").compareTo(now) < 0) {
                found.add(e);
            }
        }
        Comparator<JSONObject> byStart = Comparator.comparing(e -> e.optString("dateStart"));
        found.sort(past ? byStart.reversed() : byStart);
        JSONArray list = new JSONArray();
        for (JSONObject e : found.subList(0, Math.min(found.size(), numMax(c)))) {
            JSONObject of = c.find("courses", "courseId", e.getString("courseId"));
            list.put(new JSONObject(e, EVENT_FIELDS).put("courseCodeDisplay", of == null ? "" : of.optString("course_shortname")));
        }
        return ok().put("eventList", list);
    }

    /** A professor's new event in a course he teaches. */
    private static JSONObject newEvent(Call c) throws Exception {
        if (!c.profile().equals("professor") || !member(c, c.user(), c.str("courseId"), true)) {
            return nok("Só pode criar eventos nas unidades curriculares que leciona.");
        }
        if (c.str("name").trim().isEmpty()) {
            return nok("O evento precisa de um nome.");
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setLenient(false);
        try {
            format.parse(c.str("dateStart"));
            format.parse(c.str("dateEnd"));
        } catch (ParseException e) {
            return nok("Datas inválidas.");
        }
        if (c.str("dateEnd").compareTo(c.str("dateStart")) <= 0) {
            return nok("O fim do evento tem de ser depois do início.");
        }
        int id = 0;
        for (JSONObject e : each(c.array("events"))) {
            id = Math.max(id, Integer.parseInt(e.getString("id")));
        }
        c.array("events").put(new JSONObject().put("id", String.valueOf(id + 1)).put("courseId", c.str("courseId"))
                .put("name", c.str("name").trim()).put("description", c.str("description"))
                .put("dateStart", c.str("dateStart")).put("dateEnd", c.str("dateEnd")));
        return ok();
    }

    /** The name of a course participant ("people") or of a user, by userId. */
    private static String name(Call c, String userId) throws JSONException {
        JSONObject p = c.find("people", "userId", userId);
        JSONObject u = c.find("users", "userId", userId);
        return p != null ? p.getString("fullName") : u != null ? u.getString("name") : "";
    }

    /** The messages between the session's user and another, oldest first. */
    private static List<JSONObject> between(Call c, String userId, String partnerId) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject m : each(c.array("messages"))) {
            if (m.getString("from").equals(userId) && m.getString("to").equals(partnerId)
                    || m.getString("from").equals(partnerId) && m.getString("to").equals(userId)) {
                found.add(m);
            }
        }
        found.sort(Comparator.comparing(m -> m.optString("date")));
        return found;
    }

    /** One row per partner, the latest conversation first; inside a course only its messages count. */
    private static JSONObject conversations(Call c) throws Exception {
        String me = c.user().getString("userId");
        Map<String, JSONObject> last = new LinkedHashMap<>();
        for (JSONObject m : each(c.array("messages"))) {
            String partner = m.getString("from").equals(me) ? m.getString("to") : m.getString("from");
            boolean mine = m.getString("from").equals(me) || m.getString("to").equals(me);
            if (mine && (c.str("courseId").isEmpty() || c.str("courseId").equals(m.optString("courseId")))
                    && (!last.containsKey(partner) || last.get(partner).getString("date").compareTo(m.getString("date")) <= 0)) {
                last.put(partner, m);
            }
        }
        List<Map.Entry<String, JSONObject>> rows = new ArrayList<>(last.entrySet());
        rows.sort(Comparator.comparing((Map.Entry<String, JSONObject> e) -> e.getValue().optString("date")).reversed());
        JSONArray list = new JSONArray();
        for (Map.Entry<String, JSONObject> row : rows.subList(0, Math.min(rows.size(), numMax(c)))) {
            JSONObject m = row.getValue();
            list.put(new JSONObject().put("type", m.getString("source")).put("userIdFrom", row.getKey())
                    .put("userNameFrom", name(c, row.getKey())).put("userImg", "")
                    .put("messageText", m.getString("text")).put("messageDate", m.getString("date"))
                    .put("messageData", new JSONObject().put("conversationId", row.getKey())));
        }
        return ok().put("messageList", list);
    }

    /** The latest numMax messages with conversationId (the partner), oldest first. */
    private static JSONObject conversation(Call c) throws Exception {
        List<JSONObject> found = between(c, c.user().getString("userId"), c.str("conversationId"));
        JSONArray list = new JSONArray();
        for (JSONObject m : found.subList(Math.max(0, found.size() - numMax(c)), found.size())) {
            list.put(new JSONObject().put("userIdFrom", m.getString("from")).put("userNameFrom", name(c, m.getString("from")))
                    .put("messageText", m.getString("text")).put("messageDate", m.getString("date")));
        }
        return ok().put("messageList", list);
    }

    /** Adds a message from the session's user and tells the recipient (a "msg" notification). */
    private static void send(Call c, String to, String source, String courseId) throws Exception {
        JSONObject user = c.user();
        c.array("messages").put(new JSONObject().put("from", user.getString("userId")).put("to", to)
                .put("source", source).put("courseId", courseId).put("text", c.str("messageText").trim()).put("date", now()));
        JSONObject recipient = c.find("users", "userId", to);
        if (recipient != null) {
            c.array("notifications").put(new JSONObject().put("id", String.valueOf(c.array("notifications").length() + 1))
                    .put("userNC", recipient.getString("userNC")).put("category", "msg").put("itemId", user.getString("userId"))
                    .put("parentId", user.getString("userId")).put("title", "Nova mensagem de " + user.getString("shortname"))
                    .put("text", c.str("messageText").trim()).put("date", String.valueOf(System.currentTimeMillis())).put("read", "0"));
        }
    }

    /** A reply in an existing conversation (conversationId = the partner). */
    private static JSONObject reply(Call c) throws Exception {
        List<JSONObject> found = between(c, c.user().getString("userId"), c.str("conversationId"));
        if (found.isEmpty()) {
            return nok("Conversa inexistente.");
        }
        if (c.str("messageText").trim().isEmpty()) {
            return nok("A mensagem está vazia.");
        }
        JSONObject last = found.get(found.size() - 1);
        send(c, c.str("conversationId"), last.getString("source"), last.optString("courseId"));
        return ok();
    }

    /** A new message to each of recipients {"users": [userId, ...]}. */
    private static JSONObject newMessage(Call c) throws Exception {
        JSONArray users = c.obj("recipients").optJSONArray("users");
        if (users == null || users.length() == 0) {
            return nok("Escolha pelo menos um destinatário.");
        }
        if (c.str("messageText").trim().isEmpty()) {
            return nok("A mensagem está vazia.");
        }
        String source = c.str("messageSource").isEmpty() ? "MOOCOM" : c.str("messageSource");
        for (int i = 0; i < users.length(); i++) {
            send(c, users.getString(i), source, c.str("courseId"));
        }
        return ok();
    }
}
