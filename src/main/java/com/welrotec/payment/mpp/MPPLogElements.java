package com.welrotec.payment.mpp;

import com.welrotec.payment.generic.AbstractLogElements;

/**
 * Declares no keys of its own; MPPTransactionLog uses the AbstractLogElements keys.
 */
public class MPPLogElements extends AbstractLogElements
{
}
