package oracle.ias.upgrade;

import java.sql.Connection;
import java.util.Properties;

/**
 * Stand-in for the upgrade framework's environment: every value comes from the settings file that
 * the host loads (see stubs/upgrade.properties for the keys).
 */
public class Environment {

    private static Environment s_env = new Environment(new Properties());
    private final Properties m_settings;

    private Environment(Properties settings) {
        m_settings = settings;
    }

    /**
     * Makes these settings the environment of every plug-in created after this call.
     */
    public static void load(Properties settings) {
        s_env = new Environment(settings);
    }

    public static Environment getEnvironment() {
        return s_env;
    }

    String get(String key) {
        return m_settings.getProperty(key);
    }

    public String getOAMPropertyFileName() { return get("oam.policy.file"); }
    public boolean getOAMALlowExtApps() { return Boolean.parseBoolean(get("oam.allow.ext.apps")); }
    public boolean isRetainPorts() { return Boolean.parseBoolean(get("retain.ports")); }
    public String getTempDir() { return get("temp.dir"); }
    public String getDbHost() { return get("db.host"); }
    public String getDbPort() { return get("db.port"); }
    public String getDbServiceName() { return get("db.service"); }
    public String getSysUserName() { return get("db.sys.user"); }
    public String getSysPassword() { return get("db.sys.password"); }
    public String getDestInstanceHome() { return get("dest.instance.home"); }
    public String getLocalHostName() { return get("local.host"); }
    public String getOidHost() { return get("oid.host"); }
    public String getOidSslPort() { return get("oid.ssl.port"); }
    public String getOidPassword() { return get("oid.password"); }
    public String getWlsUserName() { return get("wls.user"); }
    public String getWlsHost() { return get("wls.host"); }
    public String getWlsPort() { return get("wls.port"); }
    public String getWlsPassword() { return get("wls.password"); }

    /**
     * This host holds no open connection, so the plug-in opens its own.
     */
    public Connection getDBConnection() {
        return null;
    }
}
