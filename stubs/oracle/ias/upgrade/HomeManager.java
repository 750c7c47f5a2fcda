package oracle.ias.upgrade;

/**
 * Stand-in for the upgrade framework's view of the source and destination homes, read from the
 * same settings as the Environment.
 */
public class HomeManager {

    public static String getSourceVersion() { return Environment.getEnvironment().get("source.version"); }
    public static String getDestVersion() { return Environment.getEnvironment().get("dest.version"); }
    public static String getSourceHost() { return Environment.getEnvironment().get("source.host"); }
    public static String getDestHost() { return Environment.getEnvironment().get("dest.host"); }
    public static boolean isDestHostRemote() {
        return Boolean.parseBoolean(Environment.getEnvironment().get("dest.host.remote"));
    }
}
