/*
 * Replaces the mashup backend's profile operations (see MashupServer): each user's contact data
 * comes from stubs/data.json's "profiles" (by userId), the name and institutional email from the
 * user; an edit changes the stored profile, so the next read shows it.
 */
package com.melralor.stub;

import static com.melralor.stub.MashupServer.nok;
import static com.melralor.stub.MashupServer.ok;

import com.melralor.stub.MashupServer.Call;

import org.json.JSONObject;

final class OpsProfile {

    private static final String[] READ = {"emailAlternative", "fiscalNumberId", "personalCellNumber",
            "personalHomeNumber", "addressStreet", "zipCodePermanent", "addressLocation", "addressAlternative",
            "zipCodeAlternative", "locationAlternative"};

    /** The edit's params and the profile fields they change. */
    private static final String[][] EDIT = {{"emailAlternative", "emailAlternative"},
            {"phoneNumber", "personalHomeNumber"}, {"cellPhoneNumber", "personalCellNumber"},
            {"addressPermanent", "addressStreet"}, {"zipCodePermanent", "zipCodePermanent"},
            {"locationPermanent", "addressLocation"}, {"addressAlternative", "addressAlternative"},
            {"zipCodeAlternative", "zipCodeAlternative"}, {"locationAlternative", "locationAlternative"}};

    private OpsProfile() {
    }

    static void add(MashupServer s) {
        s.op("profileGetProfileClient", "profileResponse", c -> profile(s, c));
        s.op("profileEditClient", "profileEditResponseClient", OpsProfile::edit);
    }

    /** The session user's profile; the photo and barcode as addresses on this server. */
    private static JSONObject profile(MashupServer s, Call c) throws Exception {
        JSONObject user = c.user();
        JSONObject p = c.find("profiles", "userId", user.getString("userId"));
        if (p == null) {
            return nok("Não foi encontrado o perfil do utilizador.");
        }
        JSONObject detail = new JSONObject(p, READ).put("fullName", user.getString("name"))
                .put("email", user.getString("email"));
        for (String image : new String[] {"imageUrl", "barCodeURL"}) {
            detail.put(image, p.getString(image).isEmpty() ? "" : s.url() + p.getString(image));
        }
        return ok().put("detail", detail);
    }

    /** Changes the session user's contact data; refuses an alternative email that is not an address. */
    private static JSONObject edit(Call c) throws Exception {
        JSONObject p = c.find("profiles", "userId", c.user().getString("userId"));
        if (p == null) {
            return nok("Não foi encontrado o perfil do utilizador.");
        }
        if (!c.str("emailAlternative").isEmpty() && !c.str("emailAlternative").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return nok("O email alternativo não é válido.");
        }
        for (String[] field : EDIT) {
            p.put(field[1], c.str(field[0]));
        }
        return ok();
    }
}
