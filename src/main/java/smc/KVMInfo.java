package smc;

/**
 * Where and how to open the console of one node.
 */
public class KVMInfo {
    public String ip;
    public String username;
    public String password;
    /**
     * The ports are kept as text, as given; nothing here checks them.
     */
    public String port;
    public String vmPort;
}
