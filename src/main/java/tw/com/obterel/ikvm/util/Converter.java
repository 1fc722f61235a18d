package tw.com.obterel.ikvm.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

public class Converter {

    public static String toIP(String ipString) {
        StringBuffer obj = new StringBuffer();
        StringTokenizer st = new StringTokenizer(ipString, ".");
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
