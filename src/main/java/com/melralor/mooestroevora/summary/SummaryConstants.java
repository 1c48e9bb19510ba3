/*
 * Holds the response key and remote method name that SummaryTask and SummaryListFragment use.
 */
package com.melralor.mooestroevora.summary;

public class SummaryConstants {

    public static final String RESPONSE_SUMMARY = "summaryResponse";
    public static final String SUMMARY_GET_SUMMARY_CLIENT = "summaryGetListClient";
    public static int TOTAL_GROUPED = 2;

}
