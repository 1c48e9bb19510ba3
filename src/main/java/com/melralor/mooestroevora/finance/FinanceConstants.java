package com.melralor.mooestroevora.finance;

/**
 * 
 * FinanceConstants class.
 * 
 */

public class FinanceConstants {
	/**
	 * ANO_LETIVO index
	 */
	public static final String ANO_LETIVO = "anoLetivo";

	/**
	 * PAYMENT_REFERENCE index
	 */
	public static final String PAYMENT_REFERENCE = "paymentReference";

	/**
	 * PAYMENT_ENTITY index
	 */
	public static final String PAYMENT_ENTITY = "paymentEntity";
	/**
	 * TOTAL_FEES index
	 */
	public static final String TOTAL_FEES = "totalFees";

	/**
	 * TOTAL_TO_PAY index
	 */
	public static final String TOTAL_TO_PAY = "totalToPay";

	/**
	 * Web service name for get the finance
	 */
	public static final String FINANCE_CLIENT = "financesGetListStudentClient";
	/**
	 * GET_FINANCE action
	 */
	public static final String GET_FINANCE = "getFinance";



}
