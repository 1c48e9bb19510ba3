/*
 * Replaces the mashup backend's sign-in, login help and device configuration operations
 * (see MashupServer): users, profiles and the configuration come from stubs/data.json.
 */
package com.melralor.stub;

import static com.melralor.stub.MashupServer.nok;
import static com.melralor.stub.MashupServer.ok;

import com.melralor.stub.MashupServer.Call;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

final class OpsSession {

    private static final String WRONG = "Nome de utilizador ou palavra-passe incorretos.";
    private static final Map<String, String> PROFILE_OF_ROLE = Map.of("1", "professor", "2", "student", "3", "alumni");
    private static final String[] LOGIN_FIELDS = {"userId", "roleId", "userNC", "userToken", "name", "shortname", "profile", "email"};

    private OpsSession() {
    }

    static void add(MashupServer s) {
        s.op("authLoginClient", "loginResponse", OpsSession::login);
        s.op("authLoginLightClient", "loginResponse", OpsSession::loginLight);
        s.op("authLoginMultiprofileClient", "loginMultiprofileResponse", OpsSession::loginProfile);
        s.op("authLoginHelp", "helpResponse", OpsSession::help);
        s.op("deviceGetConfig", "deviceConfigResponse", OpsSession::deviceConfig);
    }

    /** The user whose username and password the call carries, or null. */
    private static JSONObject user(Call c) throws JSONException {
        JSONObject u = c.find("users", "username", c.str("username"));
        return u != null && u.getString("password").equals(c.str("password")) ? u : null;
    }

    /** The user's userData for a profile, or null when the user has not that profile. */
    private static JSONObject userData(JSONObject u, String profile) throws JSONException {
        JSONObject profiles = u.optJSONObject("profiles");
        if (profiles != null) {
            return profiles.optJSONObject(profile);
        }
        return u.getString("profile").equals(profile) ? u.getJSONObject("userData") : null;
    }

    private static JSONObject login(Call c) throws JSONException {
        JSONObject u = user(c);
        if (u == null) {
            return nok(WRONG);
        }
        c.open(u, u.getString("profile"));
        JSONObject answer = ok();
        for (String field : LOGIN_FIELDS) {
            answer.put(field, u.getString(field));
        }
        return answer.put("userData", u.getJSONObject("userData").toString());
    }

    /** The daily login: the same credentials open a new session, in the profile of roleId when the user has it. */
    private static JSONObject loginLight(Call c) throws JSONException {
        JSONObject u = user(c);
        if (u == null) {
            return nok(WRONG);
        }
        String profile = PROFILE_OF_ROLE.getOrDefault(c.str("roleId"), "");
        c.open(u, userData(u, profile) != null ? profile : u.getString("profile"));
        return ok();
    }

    private static JSONObject loginProfile(Call c) throws JSONException {
        JSONObject u = user(c);
        if (u == null) {
            return nok(WRONG);
        }
        String profile = c.str("profile");
        JSONObject data = userData(u, profile);
        if (data == null) {
            return nok("Este utilizador não tem o perfil \"" + profile + "\".");
        }
        c.open(u, profile);
        return ok().put("userData", data.toString());
    }

    /** The data's login help; a refusal when the data has none. */
    private static JSONObject help(Call c) throws JSONException {
        String help = c.data().optString("loginHelp");
        return help.isEmpty() ? nok("A ajuda de acesso não está disponível.") : ok().put("information", help);
    }

    private static JSONObject deviceConfig(Call c) throws JSONException {
        JSONObject config = new JSONObject(c.data().getJSONObject("deviceConfig").toString());
        return config.put("status", "OK");
    }
}
