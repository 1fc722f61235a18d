/*
 * Stand-in for the chassis management module's IPMI library, which is not rebuilt here: the
 * process-wide hub that its parts post messages through.
 */
package com.supermicro.ipmi;

import java.util.Observable;

public class MessageCenter extends Observable {

    private static final MessageCenter INSTANCE = new MessageCenter();

    public static MessageCenter getInstance() {
        return INSTANCE;
    }
}
