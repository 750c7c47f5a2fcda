/*
 * Serves one MBean over the JDK's RMI JMX connector on a single port, and accepts a login only
 * when the credentials array equals the given user and password. The MBean's doUpgrade ignores
 * every argument except policyFile and returns that file's entries as a table keyed on key.
 */
package example;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.rmi.registry.LocateRegistry;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;
import javax.management.openmbean.TabularDataSupport;
import javax.management.openmbean.TabularType;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.security.auth.Subject;

/**
 * Stand-in for the new server's admin server: an RMI registry on the given port, a JMX RMI
 * connector server bound there at weblogic.management.mbeanservers.domainruntime that accepts
 * only the given admin user and password, and the OamUpgrade MBean.
 * Arguments: port, admin user, admin password.
 */
public class AdminServer {

    public static final String UPGRADE_MBEAN =
        "com.oracle.oam:Location=AdminServer,name=OamUpgrade,type=oam.upgrade,Application=oam-admin";
    private static final String[] ITEMS = { "key", "value" };

    public interface OamUpgradeMBean {
        TabularDataSupport doUpgrade(String dbHost, String dbPort, String dbService, String sysUser,
                                     String sysPassword, String oidHost, String oidPort,
                                     String oidPassword, String policyFile)
            throws IOException, OpenDataException;
    }

    /**
     * Returns the entries of the policy property file, one row a key with its value.
     */
    public static class OamUpgrade implements OamUpgradeMBean {
        public TabularDataSupport doUpgrade(String dbHost, String dbPort, String dbService, String sysUser,
                                            String sysPassword, String oidHost, String oidPort,
                                            String oidPassword, String policyFile)
                throws IOException, OpenDataException {
            Properties policy = new Properties();
            try (Reader in = new FileReader(policyFile)) {
                policy.load(in);
            }
            CompositeType row = new CompositeType("PolicyEntry", "policy entry", ITEMS, ITEMS,
                new OpenType<?>[] { SimpleType.STRING, SimpleType.STRING });
            TabularDataSupport table = new TabularDataSupport(
                new TabularType("PolicyEntries", "policy entries", row, new String[] { "key" }));
            for (String key : policy.stringPropertyNames()) {
                table.put(new CompositeDataSupport(row, ITEMS, new Object[] { key, policy.getProperty(key) }));
            }
            return table;
        }
    }

    public static JMXConnectorServer start(int port, String user, String password) throws Exception {
        if (System.getProperty("java.rmi.server.hostname") == null) {
            System.setProperty("java.rmi.server.hostname", "localhost");
        }
        LocateRegistry.createRegistry(port);
        MBeanServer server = MBeanServerFactory.newMBeanServer();
        server.registerMBean(new StandardMBean(new OamUpgrade(), OamUpgradeMBean.class),
                             new ObjectName(UPGRADE_MBEAN));
        Map<String, Object> env = new HashMap<String, Object>();
        env.put(JMXConnectorServer.AUTHENTICATOR, (JMXAuthenticator) credentials -> {
            if (Arrays.equals((Object[]) credentials, new String[] { user, password })) {
                return new Subject();
            }
            throw new SecurityException("Wrong admin user or password");
        });
        JMXConnectorServer connector = JMXConnectorServerFactory.newJMXConnectorServer(
            new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + port
                              + "/weblogic.management.mbeanservers.domainruntime"), env, server);
        connector.start();
        return connector;
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("Admin server listening on port " + args[0]);
        Thread.currentThread().join();
    }
}
