/*
 * Replaces the mashup backend's student record operations (see MashupServer): timetables,
 * certificates and their requests, fees, the academic record and the academic summary come from
 * stubs/data.json.
 */
package com.melralor.stub;

import static com.melralor.stub.MashupServer.each;
import static com.melralor.stub.MashupServer.nok;
import static com.melralor.stub.MashupServer.ok;

import com.melralor.stub.MashupServer.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

final class OpsRecords {

    private static final String STUDENTS_ONLY = "Disponível apenas para estudantes.";
    private static final String[] SCHEDULE_FIELDS = {"link", "year", "comment", "semester"};
    private static final String[] FEE_FIELDS = {"dueDate", "paymentDay", "bankReference", "bankEntity"};
    private static final String[] RECORD_FIELDS = {"year", "courseCode", "subjectName", "credits", "subjectCode", "date", "finalgrade"};

    private OpsRecords() {
    }

    static void add(MashupServer s) {
        s.op("scheduleGetScheduleClient", "scheduleResponse", c -> ok().put("schedule", mine(c, "schedules", SCHEDULE_FIELDS)));
        s.op("certificateGetListClient", "certificatelistResponse", OpsRecords::certificates);
        s.op("certificatePeriodGetListClient", "certificatePeriodResponse", OpsRecords::periods);
        s.op("certificateGenerationClient", "certificateGenerationResponse", OpsRecords::generate);
        s.op("financesGetListStudentClient", "finances", OpsRecords::finances);
        s.op("courseGetHistoricalCoursesClient", "historicalCoursesListResponse", OpsRecords::record);
        s.op("courseGetHistoricalAcademicInfoClient", "academicInfoClientResponse", OpsRecords::academicInfo);
    }

    /** The rows of data's array key that belong to the session's user, with only the given fields. */
    private static JSONArray mine(Call c, String key, String[] fields) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject row : each(c.array(key))) {
            if (row.getString("userNC").equals(c.user().getString("userNC"))) {
                list.put(new JSONObject(row, fields));
            }
        }
        return list;
    }

    /** The certificates a student may ask for, each type's header row before its certificates. */
    private static JSONObject certificates(Call c) throws Exception {
        if (!c.profile().equals("student")) {
            return nok(STUDENTS_ONLY);
        }
        JSONArray list = new JSONArray();
        String type = null;
        for (JSONObject cert : each(c.array("certificates"))) {
            if (!cert.getString("certificateType").equals(type)) {
                type = cert.getString("certificateType");
                list.put(new JSONObject().put("cellId", "type").put("name", type));
            }
            list.put(new JSONObject(cert, new String[] {"certificateId", "certificateName", "certificateType", "flagPeriod"})
                    .put("cellId", "item"));
        }
        return ok().put("certificateslist", list);
    }

    private static JSONObject periods(Call c) throws Exception {
        c.user();
        JSONObject cert = c.find("certificates", "certificateId", c.str("certificateId"));
        if (cert == null || !cert.has("periods")) {
            return nok("Este certificado não tem períodos.");
        }
        JSONArray periods = new JSONArray();
        for (int i = 0; i < cert.getJSONArray("periods").length(); i++) {
            periods.put(new JSONObject().put("periods", cert.getJSONArray("periods").getString(i)));
        }
        return ok().put("data", new JSONObject().put("namePeriod", cert.getString("namePeriod")).put("periods", periods));
    }

    /** Records the request of a certificate, to be sent by e-mail; a flagged certificate needs one of its periods. */
    private static JSONObject generate(Call c) throws Exception {
        if (!c.profile().equals("student")) {
            return nok(STUDENTS_ONLY);
        }
        JSONObject cert = c.find("certificates", "certificateId", c.str("certificateId"));
        if (cert == null) {
            return nok("Certificado desconhecido.");
        }
        String period = c.str("period");
        boolean known = false;
        for (int i = 0; cert.has("periods") && i < cert.getJSONArray("periods").length(); i++) {
            known |= cert.getJSONArray("periods").getString(i).equals(period);
        }
        if (cert.getString("flagPeriod").equals("true") && !known) {
            return nok("O período \"" + period + "\" não está disponível para este certificado.");
        }
        if (c.str("email").isBlank()) {
            return nok("Indique o e-mail para onde enviar o certificado.");
        }
        c.array("certificateRequests").put(new JSONObject().put("userNC", c.user().getString("userNC"))
                .put("certificateId", cert.getString("certificateId")).put("period", period).put("email", c.str("email"))
                .put("date", String.valueOf(System.currentTimeMillis())));
        return ok().put("message", "O " + cert.getString("certificateName") + (period.isEmpty() ? "" : " (" + period + ")")
                + " será enviado para " + c.str("email") + ".");
    }

    /** The student's fees of the current year, with the totals: a fee without a payment day is still to pay. */
    private static JSONObject finances(Call c) throws Exception {
        if (!c.profile().equals("student")) {
            return nok(STUDENTS_ONLY).put("list", new JSONArray());
        }
        JSONObject account = c.find("finances", "userNC", c.user().getString("userNC"));
        JSONArray list = new JSONArray();
        double total = 0, toPay = 0;
        for (JSONObject fee : each(account == null ? new JSONArray() : account.getJSONArray("fees"))) {
            boolean paid = !fee.getString("paymentDay").isEmpty();
            total += fee.getDouble("ammount");
            toPay += paid ? 0 : fee.getDouble("ammount");
            list.put(new JSONObject(fee, FEE_FIELDS).put("ammount", euros(fee.getDouble("ammount")))
                    .put("status", paid ? "Pago" : "Por pagar").put("colorStatus", paid ? "#2E7D32" : "#C62828"));
        }
        JSONObject answer = ok().put("list", list).put("totalFees", euros(total)).put("totalToPay", euros(toPay));
        if (account != null) {
            answer.put("paymentEntity", account.getString("paymentEntity"))
                    .put("paymentReference", account.getString("paymentReference")).put("anoLetivo", account.getString("anoLetivo"));
        }
        return answer;
    }

    private static String euros(double value) {
        return String.format(Locale.forLanguageTag("pt-PT"), "%.2f €", value);
    }

    private static JSONObject record(Call c) throws Exception {
        if (!c.profile().equals("student")) {
            return nok(STUDENTS_ONLY);
        }
        return ok().put("courseList", mine(c, "academicRecord", RECORD_FIELDS));
    }

    /** The student's programme, with the average (by credits) and the progress worked out from the passed courses of the record. */
    private static JSONObject academicInfo(Call c) throws Exception {
        if (!c.profile().equals("student")) {
            return nok(STUDENTS_ONLY);
        }
        JSONObject programme = c.find("programmes", "userNC", c.user().getString("userNC"));
        if (programme == null) {
            return nok("Sem inscrição registada.");
        }
        int passed = 0;
        double credits = 0, points = 0;
        for (JSONObject row : each(mine(c, "academicRecord", RECORD_FIELDS))) {
            if (row.getInt("finalgrade") >= 10) {
                passed++;
                credits += row.getDouble("credits");
                points += row.getDouble("credits") * row.getInt("finalgrade");
            }
        }
        Locale pt = Locale.forLanguageTag("pt-PT");
        return ok().put("summaryCarrer", new JSONObject(programme, new String[] {"carrer", "enrollment", "regimen", "faculty", "campus"})
                .put("studentName", c.user().getString("name")).put("approvedCourses", String.valueOf(passed))
                .put("carrerAverage", passed == 0 ? "-" : String.format(pt, "%.2f", points / credits))
                .put("academicProgress", String.format(pt, "%.0f de %d ECTS", credits, programme.getInt("credits")))
                .put("curriculumProgress", String.format(pt, "%.0f%%", 100 * credits / programme.getInt("credits"))));
    }
}
