/*
 * Stand-in for the chassis management module's IPMI library, which is not rebuilt here. Instead
 * of querying the chassis at its address, getData() reads it from the properties file named by
 * the system property "standin.chassis":
 *   blades=2
 *   blade.0.present=false
 *   blade.0.nodes=127.0.0.4,127.0.0.5
 *   blade.1.present=true
 *   blade.1.nodes=127.0.0.2,127.0.0.3
 * then tells its observers. A file that cannot be read is an IPMIException.
 */
package com.supermicro.ipmi.microblade;

import com.supermicro.ipmi.IPMIException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Observable;
import java.util.Properties;

public class MicroBladeInfoManager extends Observable {

    private static final MicroBladeInfoManager INSTANCE = new MicroBladeInfoManager();

    private String ip;
    private String username;
    private String password;
    private BladeRemoteInfo[] blades = new BladeRemoteInfo[0];

    public static MicroBladeInfoManager getInstance() {
        return INSTANCE;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void getData() {
        String file = System.getProperty("standin.chassis", "");
        Properties chassis = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            chassis.load(in);
        } catch (IOException e) {
            throw new IPMIException("Cannot read the chassis " + ip + " from \"" + file + "\"", e);
        }
        int count = Integer.parseInt(chassis.getProperty("blades", "0").trim());
        BladeRemoteInfo[] read = new BladeRemoteInfo[count];
        for (int i = 0; i < count; i++) {
            String list = chassis.getProperty("blade." + i + ".nodes", "").trim();
            String[] addresses = list.isEmpty() ? new String[0] : list.split("\\s*,\\s*");
            NodeRemoteInfo[] nodes = new NodeRemoteInfo[addresses.length];
            for (int n = 0; n < nodes.length; n++)
                nodes[n] = new NodeRemoteInfo(addresses[n]);
            read[i] = new BladeRemoteInfo(
                    Boolean.parseBoolean(chassis.getProperty("blade." + i + ".present", "false").trim()), nodes);
        }
        blades = read;
        setChanged();
        notifyObservers();
    }

    public int getBladeCount() {
        return blades.length;
    }

    /** The first present blade, or -1 when none is. */
    public int firstAvailableBladeIndex() {
        for (int i = 0; i < blades.length; i++)
            if (blades[i].isPresent())
                return i;
        return -1;
    }

    /** An empty, absent blade for an index the chassis does not have. */
    public BladeRemoteInfo getBladeRemoteInfo(int index) {
        if (index < 0 || index >= blades.length)
            return new BladeRemoteInfo(false, new NodeRemoteInfo[0]);
        return blades[index];
    }
}
