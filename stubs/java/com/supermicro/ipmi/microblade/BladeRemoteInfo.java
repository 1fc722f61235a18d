/*
 * Stand-in for the chassis management module's IPMI library, which is not rebuilt here: one blade
 * of the chassis, whether it is present, and its nodes.
 */
package com.supermicro.ipmi.microblade;

public class BladeRemoteInfo {

    private final boolean present;
    private final NodeRemoteInfo[] nodes;

    public BladeRemoteInfo(boolean present, NodeRemoteInfo[] nodes) {
        this.present = present;
        this.nodes = nodes;
    }

    public boolean isPresent() {
        return present;
    }

    public int getNodeCount() {
        return nodes.length;
    }

    /** Null for a node the blade does not have. */
    public NodeRemoteInfo getNodeRemoteInfo(int index) {
        return index >= 0 && index < nodes.length ? nodes[index] : null;
    }
}
