/*
 * Holds the string names of the remote clients, task actions and response entries used by the
 * document screens, and the number of row kinds the list adapter draws.
 */
package com.melralor.mooestroevora.document;

public class DocumentConstants {

    public static final String DOCUMENTS_GET_DOCUMENTS_CLIENT = "certificateGetListClient";
    public static final String DOCUMENTS_GET_DOCUMENTS_PERIOD_CLIENT = "certificatePeriodGetListClient";
    public static final String DOCUMENT_GENERATION_CLIENT = "certificateGenerationClient";
    public static final String ACTION_GET_DOCUMENT_LIST = "getDocumentList";
    public static final String ACTION_SEND_CERTIFICATE_GEN_REQ = "sendCertificateRequest";
    public static final String ACTION_GET_DOCUMENT_YEAR_LIST = "getDocumentYearList";
    public static final String RESPONSE_DOCUMENT = "certificatelistResponse";
    public static final String RESPONSE_DOCUMENT_PERIOD = "certificatePeriodResponse";
    public static final String RESPONSE_CERTIFICATE_GENERATION = "certificateGenerationResponse";
    /**
     * Key under which DocumentPeriodListFragment.setListTitle reads the period list title from the
     * stored year data.
     */
    public static final String DOCUMENT_YEAR_LIST_TITLE = "documentYearListTile";
    /**
     * DocumentAdapter uses this as its view type count and treats type TOTAL_GROUPED - 1 as the
     * certificate row.
     */
    public static int TOTAL_GROUPED = 2;
}
