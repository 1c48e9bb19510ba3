/*
 * Replaces the university's "mashup" backend (the app's server), which cannot be had here: a small
 * HTTP server on a free loopback port that answers the app's operations from stubs/data.json, held
 * in memory so that the writes show in later reads. Tests and the start run it in-process.
 *
 * Request: POST <url>/<operation>, body a JSON object of the params. Answer (always HTTP 200):
 * {"response":{"headers":{"httpCode":"200"},"<rootKey>":{...}}}; httpCode "401" when an operation
 * needs a session (cookie SID, set by the login operations) and has none, "404" for an unknown one,
 * "400" for a body that is not a JSON object, "500" when an operation fails (stack trace on stderr).
 * Operations live in groups (OpsSession, OpsNotif, ...), each registered in the constructor.
 * GET <url>/files/<name> answers a file of stubs/files (the photos and barcodes the data names).
 */
package com.melralor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class MashupServer {

    /** An operation: computes the object under its root key from the call. */
    interface Op {
        JSONObject run(Call c) throws Exception;
    }

    /** Thrown by {@link Call#user()} when the call has no valid session: the answer is httpCode 401. */
    static final class NoSession extends Exception {
    }

    private record Route(String root, Op op) {
    }

    private record Session(JSONObject user, String profile) {
    }

    private final JSONObject data;
    private final Map<String, Route> ops = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, JSONObject> lastParams = new HashMap<>();
    private final HttpServer http;

    private MashupServer(Path file) throws IOException {
        try {
            data = new JSONObject(Files.readString(file));
        } catch (JSONException e) {
            throw new IOException(file + ": " + e.getMessage(), e);
        }
        OpsSession.add(this);
        OpsNotif.add(this);
        OpsRecords.add(this);
        OpsCourse.add(this);
        OpsServices.add(this);
        OpsProfile.add(this);
        OpsAnnNews.add(this);
        OpsEventMsg.add(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.createContext("/files/", MashupServer::file);
        http.start();
    }

    /** Loads stubs/data.json (relative to the working directory, the project root) and starts serving. */
    public static MashupServer start() throws IOException {
        return new MashupServer(Path.of("stubs", "data.json"));
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Forgets every session: the next call that needs one answers httpCode 401. */
    public synchronized void expireSessions() {
        sessions.clear();
    }

    public void stop() {
        http.stop(0);
    }

    /** The live data (stubs/data.json as changed by the writes so far). */
    public JSONObject data() {
        return data;
    }

    /** The params of the last call of the operation (known or not), or null. */
    public synchronized JSONObject lastParams(String operation) {
        return lastParams.get(operation);
    }

    /** Registers an operation whose answer goes under {@code root}. */
    void op(String name, String root, Op op) {
        ops.put(name, new Route(root, op));
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Route route = ops.get(ex.getRequestURI().getPath().substring(1));
        String code = route == null ? "404" : "400";
        JSONObject response = new JSONObject();
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            Call c = new Call(body.isEmpty() ? new JSONObject() : new JSONObject(body), sessions.get(sid(ex)));
            lastParams.put(ex.getRequestURI().getPath().substring(1), c.params);
            if (route != null) {
                code = "500";
                JSONObject answer = route.op.run(c);
                code = "200";
                response.put("headers", new JSONObject().put("httpCode", code)).put(route.root, answer);
                if (c.newSid != null) {
                    ex.getResponseHeaders().add("Set-Cookie", "SID=" + c.newSid + "; Path=/");
                }
            }
        } catch (NoSession e) {
            code = "401";
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] out;
        try {
            if (!code.equals("200")) {
                response = new JSONObject().put("headers", new JSONObject().put("httpCode", code));
            }
            out = new JSONObject().put("response", response).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void file(HttpExchange ex) throws IOException {
        Path file = Path.of("stubs", "files", Path.of(ex.getRequestURI().getPath()).getFileName().toString());
        byte[] out = Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
        ex.sendResponseHeaders(out.length > 0 ? 200 : 404, out.length > 0 ? out.length : -1);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String sid(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String cookie : header.split(";")) {
                if (cookie.trim().startsWith("SID=")) {
                    return cookie.trim().substring(4);
                }
            }
        }
        return null;
    }

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", "OK");
    }

    static JSONObject nok(String message) throws JSONException {
        return new JSONObject().put("status", "NOK").put("message", message);
    }

    /** The objects of an array, to loop over. */
    static List<JSONObject> each(JSONArray a) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            list.add(a.getJSONObject(i));
        }
        return list;
    }

    /** One request: its params, its session, and the data. */
    final class Call {
        final JSONObject params;
        private final Session session;
        private String newSid;

        private Call(JSONObject params, Session session) {
            this.params = params;
            this.session = session;
        }

        /** A param as text; "" when absent or null. */
        String str(String key) {
            Object v = params.opt(key);
            return v == null || v == JSONObject.NULL ? "" : v.toString();
        }

        /** A param sent as a JSON object or as its text; {} when absent or empty. */
        JSONObject obj(String key) throws JSONException {
            Object v = params.opt(key);
            return v instanceof JSONObject ? (JSONObject) v : str(key).isEmpty() ? new JSONObject() : new JSONObject(str(key));
        }

        /** The session's user (a live object of data's "users"), or the 401 answer. */
        JSONObject user() throws NoSession {
            if (session == null) {
                throw new NoSession();
            }
            return session.user;
        }

        /** The session's profile ("student", "professor", "alumni"; "" before a two-profile user chooses). */
        String profile() throws NoSession {
            user();
            return session.profile;
        }

        /** Opens a new session for the user; the answer sets its cookie. */
        void open(JSONObject user, String profile) {
            newSid = UUID.randomUUID().toString();
            sessions.put(newSid, new Session(user, profile));
        }

        JSONObject data() {
            return data;
        }

        /** The data's array under key, made empty when absent. */
        JSONArray array(String key) throws JSONException {
            if (!data.has(key)) {
                data.put(key, new JSONArray());
            }
            return data.getJSONArray(key);
        }

        /** The first object of data's array {@code key} whose field equals value, or null. */
        JSONObject find(String key, String field, String value) throws JSONException {
            for (JSONObject o : each(array(key))) {
                if (o.optString(field).equals(value)) {
                    return o;
                }
            }
            return null;
        }
    }
}
