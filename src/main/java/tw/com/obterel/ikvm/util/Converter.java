package tw.com.obterel.ikvm.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class Converter {

    public static String toIP(String ipString) {
        String ip;
        try {
            // Returns the IP address for the name; if it cannot be resolved, the input string is
            // returned unchanged.
            InetAddress address = InetAddress.getByName(ipString);
            ip = address.getHostAddress();
        } catch (UnknownHostException e) {
            ip = ipString;
        }
        return ip;
    }
}
