/*
 * Replaces the mashup backend's u-bike, support contact and social network operations (see
 * MashupServer): bike loans, incidents, support categories and messages, and social posts come
 * from stubs/data.json; new incidents and support messages are added to it.
 */
package com.melralor.stub;

import static com.melralor.stub.MashupServer.each;
import static com.melralor.stub.MashupServer.nok;
import static com.melralor.stub.MashupServer.ok;

import com.melralor.stub.MashupServer.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

final class OpsServices {

    private static final String[] LOAN_FIELDS = {"name", "year", "bikeType", "startDate", "endDate", "message",
            "packageNameApp", "androidAppURL", "iOSAppURL", "appPrefix"};
    private static final String[] INCIDENT_FIELDS = {"id", "incidentDate", "incidentDescription", "incidentStatus"};

    private OpsServices() {
    }

    static void add(MashupServer s) {
        s.op("ubikeGetInfo", "ubikeInfoResponse", OpsServices::ubikeInfo);
        s.op("ubikeGetIncidentHistory", "ubikeIncidentResponse", OpsServices::incidents);
        s.op("ubikeCreateRequestClient", "ubikeCreateRequestClientResponse", OpsServices::newIncident);
        s.op("contactSupportGetListClient", "contactSupportResponse", OpsServices::supportList);
        s.op("contactSupportSendMessageClient", "contactSupportResponseMessage", OpsServices::supportSend);
        s.op("socialGetListClient", "socialListResponse", OpsServices::social);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The objects of data's array key, newest first by the date field. */
    private static List<JSONObject> newestFirst(Call c, String key, String dateField) throws JSONException {
        List<JSONObject> list = each(c.array(key));
        list.sort(Comparator.comparing((JSONObject o) -> o.optString(dateField)).reversed());
        return list;
    }

    private static JSONObject ubikeInfo(Call c) throws Exception {
        JSONObject loan = c.find("ubikeLoans", "userId", c.user().getString("userId"));
        if (loan == null) {
            return nok("Não tem nenhuma bicicleta atribuída.");
        }
        JSONObject answer = ok();
        for (String field : LOAN_FIELDS) {
            answer.put(field, loan.getString(field));
        }
        return answer;
    }

    private static JSONObject incidents(Call c) throws Exception {
        String userId = c.user().getString("userId");
        JSONArray list = new JSONArray();
        for (JSONObject i : newestFirst(c, "ubikeIncidents", "incidentDate")) {
            if (i.getString("userId").equals(userId)) {
                list.put(new JSONObject(i, INCIDENT_FIELDS));
            }
        }
        return ok().put("list", list);
    }

    /** A new incident (description, optional Base64 photo) on the user's bike, under review. */
    private static JSONObject newIncident(Call c) throws Exception {
        String userId = c.user().getString("userId");
        if (c.find("ubikeLoans", "userId", userId) == null) {
            return nok("Não tem nenhuma bicicleta atribuída.");
        }
        if (c.str("incidentDescription").trim().isEmpty()) {
            return nok("Descreva a ocorrência.");
        }
        int id = 0;
        for (JSONObject i : each(c.array("ubikeIncidents"))) {
            id = Math.max(id, Integer.parseInt(i.getString("id")));
        }
        c.array("ubikeIncidents").put(new JSONObject().put("id", String.valueOf(id + 1)).put("userId", userId)
                .put("incidentDate", now()).put("incidentDescription", c.str("incidentDescription").trim())
                .put("incidentStatus", "Em análise").put("image", c.str("image")));
        return ok().put("message", "Ocorrência n.º " + (id + 1) + " registada.");
    }

    /** The support categories open to the roleId (numeric) of the call. */
    private static JSONObject supportList(Call c) throws Exception {
        c.user();
        JSONArray categories = new JSONArray();
        for (JSONObject cat : each(c.array("supportCategories"))) {
            if (cat.getJSONArray("roles").toString().contains("\"" + c.str("roleId") + "\"")) {
                categories.put(new JSONObject(cat, new String[]{"categoryId", "name", "phone"}));
            }
        }
        return ok().put("categories", categories);
    }

    private static JSONObject supportSend(Call c) throws Exception {
        JSONObject user = c.user();
        JSONObject cat = c.find("supportCategories", "categoryId", c.str("categoryId"));
        if (cat == null) {
            return nok("Categoria de apoio desconhecida.");
        }
        if (c.str("text").trim().isEmpty()) {
            return nok("Escreva a mensagem.");
        }
        c.array("supportMessages").put(new JSONObject().put("categoryId", cat.getString("categoryId"))
                .put("userNC", user.getString("userNC")).put("text", c.str("text")).put("date", now()));
        return ok().put("message", "Mensagem enviada para " + cat.getString("name") + ". A resposta segue para "
                + user.getString("email") + ".");
    }

    /** Public: the university's posts, newest first. */
    private static JSONObject social(Call c) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject post : newestFirst(c, "social", "date")) {
            list.put(new JSONObject(post, new String[]{"network", "text", "date", "url"}));
        }
        return ok().put("list", list);
    }
}
