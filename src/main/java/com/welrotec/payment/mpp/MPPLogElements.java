package com.welrotec.payment.mpp;

import com.welrotec.payment.generic.AbstractLogElements;

/**
 * Declares no keys; MPPTransactionLog uses plain byte keys instead.
 */
public class MPPLogElements extends AbstractLogElements
{
}
