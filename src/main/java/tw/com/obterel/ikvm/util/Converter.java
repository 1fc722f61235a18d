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
            // Returns the host name for the address; if it cannot be resolved, the input string is
            // returned unchanged.
            InetAddress address = InetAddress.getByName(ipString);
            ip = address.getHostName();
        } catch (UnknownHostException e) {
            ip = ipString;
        }
        return ip;
    }
}
