/*
 * Adds one log key beyond the inherited ones, which PureMobileTransactionLog fills from hex chars
 * 62 and 63 of a record.
 */
package com.welrotec.payment.puremobile;

import com.welrotec.payment.generic.AbstractLogElements;

public class PureMobileLogElements extends AbstractLogElements
{
    public static final Byte CARD_INTERFACE_NUMBER = new Byte((byte) -2);
}
