/*
 * Stand-in for the chassis management module's IPMI library, which is not rebuilt here: one node
 * of a blade, known by the address of its management controller.
 */
package com.supermicro.ipmi.microblade;

public class NodeRemoteInfo {

    private final String bmcIp;

    public NodeRemoteInfo(String bmcIp) {
        this.bmcIp = bmcIp;
    }

    public String getBMCPIP() {
        return bmcIp;
    }
}
