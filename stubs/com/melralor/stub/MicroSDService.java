/*
 * Replaces the secure microSD card service, another app on the device (package
 * com.welrotec.microsd.android, service MicroSDAccessRemoteService), with the card behind it: the
 * service's binder over a small made-up card image, stubs/microsd.json (firmware, ATR, antenna,
 * payment applets with their data objects, PIN and record files). It keeps the card's mode (none,
 * contact, contactless) and, in contact mode, answers each APDU from the image: SELECT by AID,
 * READ RECORD by SFI and record, GET DATA by tag, VERIFY of a plaintext PIN against the applet's
 * PIN (a wrong one lowers its PIN try counter, tag 9F17), and, as a T=0 card does, 61xx to a
 * command that has data to return but no Le, with GET RESPONSE for the data. install() puts it on the
 * Robolectric device for the tests and the start: the service app installed, the external storage
 * mounted (the library's test for a microSD) and the service bound.
 */
package com.melralor.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.welrotec.android.microsd.MicroSDMode;
import com.welrotec.android.microsd.apdu.CommandAPDU;
import com.welrotec.android.microsd.apdu.ResponseAPDU;
import com.welrotec.android.microsd.apdu.exception.WrongRAPDUFormatException;
import com.welrotec.android.microsd.service.IMicroSDAccessRemoteService;
import com.welrotec.android.microsd.service.MicroSDAccessRemoteServiceClient;
import com.welrotec.android.microsd.service.MicroSDAccessRemoteServiceResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HexFormat;

public final class MicroSDService extends IMicroSDAccessRemoteService.Stub {

    /** The service's error codes: success, unknown mode, wrong mode (MicroSDAccessRemoteServiceClient.manageExceptions). */
    private static final String OK = "0", UNKNOWN_MODE = "5", WRONG_MODE = "6";

    private final JSONObject card;
    private byte mode = MicroSDMode.NO_MODE;
    private JSONObject selected;
    private String pending = "";

    public MicroSDService(JSONObject card) {
        this.card = card;
    }

    /** Installs the service app with this card on the Robolectric device and returns it. */
    public static MicroSDService install() {
        try {
            MicroSDService service = new MicroSDService(new JSONObject(Files.readString(Path.of("stubs", "microsd.json"))));
            Application app = RuntimeEnvironment.getApplication();
            String pkg = MicroSDAccessRemoteServiceClient.SERVICE_PACKAGE_NAME;
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(pkg, pkg + "." + MicroSDAccessRemoteServiceClient.SERVICE_CLASS_NAME), service);
            return service;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The card's mode now (MicroSDMode). */
    public synchronized byte mode() {
        return mode;
    }

    private static MicroSDAccessRemoteServiceResponse answer(Object response) {
        return new MicroSDAccessRemoteServiceResponse(response, OK);
    }

    private static MicroSDAccessRemoteServiceResponse error(String code) {
        return new MicroSDAccessRemoteServiceResponse(null, code);
    }

    @Override
    public void startFieldPulling() {
    }

    @Override
    public void stopFieldPulling() {
    }

    @Override
    public void registerAppWakeUp(String name, String packageName) {
    }

    @Override
    public void unregisterAppWakeUp(String name, String packageName) {
    }

    @Override
    public MicroSDAccessRemoteServiceResponse init() {
        return answer(null);
    }

    @Override
    public synchronized MicroSDAccessRemoteServiceResponse selectMode(byte newMode) {
        if (newMode != MicroSDMode.NO_MODE && newMode != MicroSDMode.CONTACT && newMode != MicroSDMode.CONTACTLESS) {
            return error(UNKNOWN_MODE);
        }
        mode = newMode;
        selected = null;
        pending = "";
        return answer(null);
    }

    @Override
    public synchronized MicroSDAccessRemoteServiceResponse getCurrentMode() {
        return answer(String.valueOf(mode));
    }

    @Override
    public MicroSDAccessRemoteServiceResponse enableAPDUChaining(boolean enable) {
        return answer(null);
    }

    /** A reset powers the card up again: no applet selected; the answer is the ATR. */
    @Override
    public synchronized MicroSDAccessRemoteServiceResponse coldReset() {
        if (mode != MicroSDMode.CONTACT) {
            return error(WRONG_MODE);
        }
        selected = null;
        pending = "";
        return answer(card.optString("atr"));
    }

    @Override
    public MicroSDAccessRemoteServiceResponse warmReset() {
        return coldReset();
    }

    @Override
    public synchronized MicroSDAccessRemoteServiceResponse getFieldPresence() {
        return mode != MicroSDMode.CONTACTLESS ? error(WRONG_MODE) : answer(card.optBoolean("field"));
    }

    @Override
    public MicroSDAccessRemoteServiceResponse getFirmwareVersion() {
        return answer(hex(card.optString("firmware")));
    }

    @Override
    public synchronized MicroSDAccessRemoteServiceResponse sendAPDU(CommandAPDU command) {
        if (mode != MicroSDMode.CONTACT) {
            return error(WRONG_MODE);
        }
        try {
            return answer(new ResponseAPDU(apdu(command)));
        } catch (WrongRAPDUFormatException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public MicroSDAccessRemoteServiceResponse getAntennaXYAbsoluteLocation() {
        JSONArray xy = card.optJSONArray("antenna");
        return answer(new int[] {xy.optInt(0), xy.optInt(1)});
    }

    /** The card's answer (data and status word, in hex) to a command. */
    private String apdu(CommandAPDU c) {
        String ins = c.getIns(), p1 = c.getP1(), p2 = c.getP2(), data;
        if (ins.equals("C0")) {
            data = pending;
            pending = "";
            return data.isEmpty() ? "6985" : data + "9000";
        }
        pending = "";
        if (ins.equals("A4")) {
            if (!p1.equals("04")) return "6A86";
            selected = null;
            JSONArray applets = card.optJSONArray("applets");
            for (int i = 0; i < applets.length(); i++) {
                if (applets.optJSONObject(i).optString("aid").equals(c.getDataIn())) selected = applets.optJSONObject(i);
            }
            if (selected == null) return "6A82";
            data = tlv("6F", tlv("84", c.getDataIn()) + tlv("A5", tlv("50", hex(selected.optString("label")))));
        } else if (selected == null) {
            return "6985";
        } else if (ins.equals("B2")) {
            int sfi = Integer.parseInt(p2, 16) >> 3, record = Integer.parseInt(p1, 16);
            if ((Integer.parseInt(p2, 16) & 7) != 4) return "6A86";
            JSONArray file = selected.optJSONObject("files").optJSONArray(String.format("%02X", sfi));
            if (file == null) return "6A82";
            if (record < 1 || record > file.length()) return "6A83";
            data = file.optString(record - 1);
        } else if (ins.equals("CA")) {
            String value = selected.optJSONObject("data").optString(p1 + p2, null);
            if (value == null) return "6A88";
            data = tlv(p1.equals("00") ? p2 : p1 + p2, value);
        } else if (ins.equals("20")) {
            return p2.equals("80") ? verify(c.getDataIn()) : "6A86";
        } else {
            return "6D00";
        }
        if (c.getLe().isEmpty()) {
            pending = data;
            return String.format("61%02X", data.length() / 2);
        }
        return data + "9000";
    }

    /**
     * VERIFY of a plaintext PIN block (2, the digit count, the digits, F filler): 9000 for the
     * applet's PIN, else 63Cx with the try counter lowered to x; 6983 once no try is left.
     */
    private String verify(String block) {
        JSONObject data = selected.optJSONObject("data");
        int tries = Integer.parseInt(data.optString("9F17", "00"), 16);
        if (tries == 0) return "6983";
        int digits = Character.digit(block.charAt(1), 16);
        if (block.charAt(0) == '2' && block.substring(2, 2 + digits).equals(selected.optString("pin"))) return "9000";
        try {
            data.put("9F17", String.format("%02X", --tries));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return String.format("63C%X", tries);
    }

    private static String tlv(String tag, String value) {
        return tag + String.format("%02X", value.length() / 2) + value;
    }

    private static String hex(String text) {
        return HexFormat.of().withUpperCase().formatHex(text.getBytes(StandardCharsets.US_ASCII));
    }
}
