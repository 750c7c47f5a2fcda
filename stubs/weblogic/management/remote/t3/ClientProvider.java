package weblogic.management.remote.t3;

import java.io.IOException;
import java.util.Map;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXConnectorProvider;
import javax.management.remote.JMXServiceURL;

/**
 * Stand-in for the admin server's t3 JMX client. JMXConnectorFactory finds it for protocol t3
 * through the provider package weblogic.management.remote; it hands the connection on to the
 * JDK's RMI connector: service:jmx:t3://HOST:PORT/jndi/NAME becomes
 * service:jmx:rmi:///jndi/rmi://HOST:PORT/NAME, with the same environment.
 */
public class ClientProvider implements JMXConnectorProvider {

    private static final String JNDI_ROOT = "/jndi/";

    public JMXConnector newJMXConnector(JMXServiceURL serviceURL, Map<String, ?> environment)
            throws IOException {
        JMXServiceURL rmiURL = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + serviceURL.getHost()
                + ":" + serviceURL.getPort() + "/" + serviceURL.getURLPath().substring(JNDI_ROOT.length()));
        return JMXConnectorFactory.newJMXConnector(rmiURL, environment);
    }
}
