/*
 * Stand-in for the chassis management module's IPMI library, which is not rebuilt here: the
 * error its chassis queries raise. Unchecked, as the polling task calls getData() without a try.
 */
package com.supermicro.ipmi;

public class IPMIException extends RuntimeException {

    public IPMIException(String message, Throwable cause) {
        super(message, cause);
    }
}
