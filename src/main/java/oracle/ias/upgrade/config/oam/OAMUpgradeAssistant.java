/*
 * Runs an upgrade step remotely. It opens a JMX connection over t3 to a WebLogic domain runtime
 * server, finds the MBean in the com.oracle.oam domain whose name and type keys match, and invokes
 * its doUpgrade operation with database, directory and policy-file settings. The tabular result is
 * turned into a key/value map. When that map's regeneration flag is true, every other entry is
 * passed through Checksum.MD5 and written to its own file under an "oam" directory at the
 * configured destination. Settings reach the fields once, through the two-argument constructor
 * from an OAMUpgradeInfo, and migrate opens, uses and closes the connector in a single call.
 */
package oracle.ias.upgrade.config.oam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.TabularDataSupport;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.upgrade.ResourceBundleManager;
import oracle.ias.upgrade.UpgradeProgress;
import oracle.ias.upgrade.exception.UpgradeException;
import oracle.security.misc.Checksum;

public class OAMUpgradeAssistant 
{
    /**
     * Lets the key and value types be inferred from the assignment target, as retMap in migrate
     * uses it.
     */
    static <K, V> Map<K, V> newHashMap()
    {
        return new HashMap<K,V>();
    }
    
    static <K, V> Map<K, V> newHashMap(Map<? extends K, ? extends V> map)
    {
        return new HashMap<K,V>(map);
    }
    
    static <K, V> Map<K, V> newHashMap(int initialCapacity)
    {
        return new HashMap<K,V>(initialCapacity);
    }
    
    // OAM Related variables
    private JMXConnector jmxDomainConnector = null;

    private Logger m_logger = null;
    
    private final String OAM_DEFAULT_UPGRADE_MBEAN_OBJ =
        "com.oracle.oam:Location=AdminServer,name=OamUpgrade,type=oam.upgrade,Application=oam-admin";
    private final String DOMAIN_MBEAN_OBJ =
        "com.bea:Name=DomainRuntimeService,Type=weblogic.management.mbeanservers.domainruntime.DomainRuntimeServiceMBean";
    private final String SERVER_NAME_ATTR = "ServerName";
    /**
     * Matches every MBean in the com.oracle.oam domain; migrate narrows the result itself by
     * comparing the name and type keys with the two constants below, ignoring case.
     */
    private final String DOMAIN_QUERY = "com.oracle.oam:*";
    private final String OAM_UPGRADE_MBEAN_NAME = "OamUpgrade";
    private final String OAM_UPGRADE_MBEAN_TYPE = "oam.upgrade";
    private final String OAM_UPGRADE_OPERATION_NAME = "doUpgrade";
    private final String PROTOCOL = "t3";
    private final String JNDI_ROOT = "/jndi/";
    private final String WEBLOGIC_DOMAIN_RUNTIME = 
        "weblogic.management.mbeanservers.domainruntime";
       
    // WLS Info
    private String m_wlsHost = null;
    /**
     * Kept as text and parsed with Integer.parseInt in createJMXConnectors; a non-numeric value
     * throws NumberFormatException, which neither catch there handles, so it reaches migrate's
     * caller unwrapped.
     */
    private String m_wlsPort = null;
    private String m_wlsAdmin = null;
    private String m_wlsPassword = null;
    
    // OID Info
    private String m_oidHost = null;
    private String m_oidPort = null;
    private String m_oidPassword = null;
    
    // DB Info
    private String m_dbHost = null;
    private String m_dbPort = null;
    private String m_dbServiceName = null;
    private String m_sysUser = null;
    private String m_sysPassword = null;
    
    // IP and Port related information
    boolean isHostChanged = false;
    boolean isPortChanged = false;
    
    // Web gate policy Info
    private String m_policyFileLocation = null;
    private String m_ossoConfDestLocation = null;
    
    // Local Host Info
    private String m_localHostName = null;
    private String m_localIpAddr = null;
    
    /**
     * Leaves every setting, the logger and the connector null, and the class has no setters to
     * fill them later.
     */
    public OAMUpgradeAssistant()
    {
    }
    
    /**
     * Copies references once, so later setter calls on uInfo are not seen by this object; a null
     * uInfo throws NullPointerException here.
     */
    public OAMUpgradeAssistant(OAMUpgradeInfo uInfo, Logger logger)
    {
        //Initialize the information
        m_wlsHost = uInfo.getWlsHost();
        m_wlsPort = uInfo.getWlsPort();
        m_wlsAdmin = uInfo.getWlsAdmin();
        m_wlsPassword = uInfo.getWlsPassword();
        
        m_oidHost = uInfo.getOidHost();
        m_oidPort = uInfo.getOidPort();
        m_oidPassword = uInfo.getOidPassword();
        
        // The three DB values, the two sys credentials, the three OID values and the policy file
        // location go positionally to doUpgrade in migrate, so the order of that argument array is
        // what the MBean sees.
        m_dbHost = uInfo.getDbHost();
        m_dbPort = uInfo.getDbPort();
        m_dbServiceName = uInfo.getDbServiceName();
        m_sysUser = uInfo.getSysUser();
        m_sysPassword = uInfo.getSysPassword();
        
        isHostChanged = uInfo.isHostChanged();
        isPortChanged = uInfo.isPortChanged();
        
        m_policyFileLocation = uInfo.getPolicyFileLocation();
        m_ossoConfDestLocation = uInfo.getOssoConfDestLocation();
        
        m_logger = logger;
    }
    
    /**
     * Requires the two-argument constructor, because every step logs through m_logger. The
     * connection is made before the try block, so its UpgradeException reaches the caller as it
     * is. Everything after that, including UpgradeExceptions thrown inside, is rewrapped with the
     * original message. Progress is advanced once after connecting and once after doUpgrade
     * returns. Returns true only when osso.conf files were written. The JMX connector is closed
     * before it returns or throws.
     */
    public boolean migrate(UpgradeProgress progress) throws UpgradeException
    {
        // Create the JMX Connector to be used in 
        // other methods of migration
        createJMXConnectors();
        
        //Update Progress Meter
        progress.incCurrentCount();
        
        try
        {
            // Get the local host name and address
            m_localHostName = InetAddress.getLocalHost().getCanonicalHostName();
            // Each lookup calls getLocalHost on its own; an UnknownHostException falls to the
            // outer catch and becomes an UpgradeException.
            m_localIpAddr = InetAddress.getLocalHost().getHostAddress();
            
            // Get the MBean Server connection
            MBeanServerConnection wlsMBeanConn = jmxDomainConnector.getMBeanServerConnection();
            
            // The ObjectName for the OAM Upgrade MBean
            ObjectName mbeanObject = null;
            
            // Get the Upgrade MBean: query with all and find the 
            // "name=OamUpgrade,type=oam.upgrade" MBean
            
            try
            {
                // Query with the pattern to be used
                Set<ObjectName> deploymentMBeans=
                    wlsMBeanConn.queryNames(new ObjectName(DOMAIN_QUERY), null);
                
                // Thrown inside the inner try, this passes the UpgradeException catch unchanged
                // and is then wrapped once more by the outer catch, keeping its message.
                if ((deploymentMBeans == null) || (deploymentMBeans.size() == 0))
                {
                    String msg = ResourceBundleManager.getPluginsString
                                    ("OAM_NO_UPGRADE_MBEAN_FOUND");
                    m_logger.log(ODLLevel.SEVERE, msg);
                    throw new UpgradeException(msg);
                }
                // Iterate over the returned MBeans
                Iterator<ObjectName> iterator = deploymentMBeans.iterator();
                // The first match wins and the loop stops; queryNames returns a Set with no
                // defined order, so if several MBeans matched, which one is used is not fixed.
                while(iterator.hasNext())
                {
                    ObjectName upMBean = iterator.next();
                    // getKeyProperty yields null for a missing key, and equalsIgnoreCase(null) is
                    // false, so MBeans without name or type are skipped.
                    String name = upMBean.getKeyProperty("name");
                    String type = upMBean.getKeyProperty("type");
                    m_logger.log(ODLLevel.TRACE, ("Name="+name));
                    m_logger.log(ODLLevel.TRACE, ("Type="+type));
                    if ((OAM_UPGRADE_MBEAN_NAME.equalsIgnoreCase(name))
                        && (OAM_UPGRADE_MBEAN_TYPE.equalsIgnoreCase(type)))
                    {
                        m_logger.log(ODLLevel.TRACE, "OAM: Found OAM Upgrade MBean ="+ upMBean.toString());
                        mbeanObject = upMBean;
                        break;
                    }
                }
            }
            catch (UpgradeException e)
            {
                // Rethrown here so the generic catch below does not prefix a second message onto
                // it.
                throw e;
            }
            catch (Exception e)
            {
                // Covers failures of the query itself, such as an IOException from the connection,
                // and prefixes the resource string to the cause's message.
                String mesg = ResourceBundleManager.getPluginsString("OAM_GENERIC_EXCEPTION_STRING");
                m_logger.log(ODLLevel.INFO, (mesg + e.getMessage()));
                throw new UpgradeException(mesg + e.getMessage(), e);
            }
            // Reached when the query returned MBeans but none had both the OamUpgrade name and the
            // oam.upgrade type.
            if ( null == mbeanObject)
            {
                String mesg = ResourceBundleManager.getPluginsString("OAM_NO_UPGRADE_MBEAN_FOUND");
                m_logger.log(ODLLevel.SEVERE, mesg);
                throw new UpgradeException(mesg);
            }
            
            m_logger.log(ODLLevel.TRACE, "OAM Upgrade MBean Object Name= " + mbeanObject.toString());
            Map<String, String> retMap = newHashMap();
            m_logger.log(ODLLevel.TRACE, "OAM: Invoking doUpgrade");
            // The nine class names in the second array match the nine values in the first by
            // position; changing one array without the other breaks the call. A result of another
            // type gives a ClassCastException, which the outer catch wraps.
            TabularDataSupport tData =
                (TabularDataSupport)wlsMBeanConn.invoke(mbeanObject,
                                            OAM_UPGRADE_OPERATION_NAME, 
                                            new String[] {m_dbHost,   
                                                          m_dbPort, 
                                                          m_dbServiceName, 
                                                          m_sysUser,  
                                                          m_sysPassword,   
                                                          m_oidHost,    
                                                          m_oidPort,     
                                                          m_oidPassword, 
                                                          m_policyFileLocation},
                                            new String[] { String.class.getName(),
                                                           String.class.getName(),
                                                           String.class.getName(),
                                                           String.class.getName(),
                                                           String.class.getName(),
                                                           String.class.getName(),
                                                           String.class.getName(),
                                                           String.class.getName(),
                                                           String.class.getName() });
            
            m_logger.log(ODLLevel.TRACE, "OAM: Got Map");
            if ( tData == null )
            {
                String msg = ResourceBundleManager.getPluginsString("UNEXPECTED_EXCEPTION");
                throw new UpgradeException(msg);
            }
            // Each row must be CompositeData with String items "key" and "value"; a repeated key
            // keeps the value of the last row read.
            for (Object d: tData.values())
            {
                CompositeData cd = (CompositeData)d;
                retMap.put((String)cd.get("key"), (String)cd.get("value"));
            }
            
            for (String s: retMap.keySet())
            {
                // Only the key: the value holds the partner's osso configuration.
                m_logger.log(ODLLevel.TRACE, "OSSO KEY = "+ s);
            }
            
            //Update Progress Meter
            progress.incCurrentCount();
            // Get the new webgate policy files and write to 
            // destination directory
            String status = retMap.get("osso.conf.regeneration.required");
            m_logger.log(ODLLevel.TRACE, "OAM: Generate OSSO Configuration " + status);
            // parseBoolean is true only for "true" in any case; a missing flag gives null and so
            // false, and then no file is written.
            if (Boolean.parseBoolean(status))
            {
                // The flag entry itself is skipped inside generateOssoConfiguration, so only the
                // other keys become files.
                generateOssoConfiguration(retMap);
                return true;
            }
            else
            {
                return false;
            }
        } // End of try block
        // Catch any exception that occurs in the migrate
        // operation
        catch (Exception e)
        {
            throw new UpgradeException(e.getMessage(), e);
        }
        finally
        {
            // Runs after either return as well as on a throw; the connector is set here because
            // createJMXConnectors either set it or threw before the try was entered.
            try
            {
                jmxDomainConnector.close();
            }
            catch (IOException e)
            {
                // The upgrade's own result stands; a failed close changes nothing in it.
            }
        }
    }// End of migrate method
    
    /**
     * Writes one file per map entry other than the flag: destination /d and key p1 give
     * /d/oam/p1_osso.conf. mkdir creates only the last level, so /d must already exist, and
     * existing files are overwritten.
     */
    private void generateOssoConfiguration(Map<String, String>  retMap) 
        throws UpgradeException
    {
        String oamDirPath = m_ossoConfDestLocation+File.separator+"oam";
        File oamDir = new File(oamDirPath);
        if (! oamDir.exists())
        {
            if (!oamDir.mkdir())
            {
                throw new UpgradeException(
                    ResourceBundleManager.getPluginsString
                        ("OAM_GENERIC_EXCEPTION_STRING")
                    + " Couldn't create directory " + oamDir);
            }
            m_logger.log(ODLLevel.TRACE, "OAM: Created Directory => " +oamDir);
            
        }
        for(String pInfo: retMap.keySet())
        {
            // The key is compared ignoring case here, while migrate reads the flag with an exact
            // get.
            if (pInfo.equalsIgnoreCase("osso.conf.regeneration.required"))
            {
                continue;
            }
            String fileName = oamDirPath + File.separator+ pInfo+"_osso.conf";
            m_logger.log(ODLLevel.TRACE, "OAM: Writing File => "+ fileName);
            
            // Obfuscate the policy information and write to a file
            String plainOsso = retMap.get(pInfo);
            byte[] ossoObfus = obfuscateResponse(plainOsso);
            // try-with-resources closes each stream; an IOException on one file stops the loop and
            // leaves the files already written in place.
            try (FileOutputStream fout = new FileOutputStream(fileName))
            {
                fout.write(ossoObfus);
            }
            catch (IOException e)
            {
                throw new UpgradeException(
                    ResourceBundleManager.getPluginsString
                        ("OAM_GENERIC_EXCEPTION_STRING")
                         + e.getMessage(), e);
            }
        }
    }
    
    /**
     * Encodes the text with the platform default charset and returns the bytes that Checksum.MD5
     * gives with a null second argument. Any exception, including a NullPointerException for null
     * text, is logged with its message and replaced by an UpgradeException that carries only the
     * resource string.
     */
    private byte[] obfuscateResponse(String ossoPlainText)
    throws UpgradeException
    {
        try
        {
            // Convert the response string to a byte array
            byte[] ossoClear = ossoPlainText.getBytes();

            // Create a "checksum" of the clear text response
            return Checksum.MD5(ossoClear, null);
                            
        }
        catch (Exception e)
        {
            String str = ResourceBundleManager.getPluginsString(
                "OAM_OSSO_CONF_OBFUSCATION_ERROR");
            m_logger.severe(str+ e.getMessage());
            throw new UpgradeException(str);
        }
    }
    
    /**
     * Stores the connection in jmxDomainConnector, which migrate then uses and closes; migrate
     * calls this before its try, so a failure here leaves nothing to close.
     */
    private void createJMXConnectors() throws UpgradeException
    {
        try
        {
            // The check skips building these four strings when trace logging is off.
            if (m_logger.isLoggable(ODLLevel.TRACE))
            {
                m_logger.log(ODLLevel.TRACE, "OAM : Creating JMX Connector to Domain Admin MBean Server");
                m_logger.log(ODLLevel.TRACE, "OAM: Domain Admin MBean Hostname:" + m_wlsHost);
                m_logger.log(ODLLevel.TRACE, "OAM: Domain Admin MBean Port:" + m_wlsPort);
                m_logger.log(ODLLevel.TRACE, "OAM: Domain Admin MBean Username:" + m_wlsAdmin);
            }
                
            // Prepare the custom URL, credentials and other properties
            // for Weblogic
            JMXServiceURL url = new JMXServiceURL(PROTOCOL, m_wlsHost, Integer.parseInt(m_wlsPort), JNDI_ROOT + WEBLOGIC_DOMAIN_RUNTIME);
            m_logger.log(ODLLevel.INFO, "OAM: JMXServiceURL " + url);
            // Credentials go in twice, as the jmx.remote.credentials array and as JNDI principal
            // and credentials, and the provider package property tells JMXConnectorFactory where
            // to find the t3 protocol provider.
            HashMap<String, Object> map = new HashMap<String, Object>();
            String[] credentials=new String[] { m_wlsAdmin, m_wlsPassword };
            map.put("jmx.remote.credentials", credentials);
            map.put("java.naming.security.principal", m_wlsAdmin);
            map.put("java.naming.security.credentials", m_wlsPassword);
            map.put("jmx.remote.protocol.provider.pkgs", "weblogic.management.remote");
            jmxDomainConnector = JMXConnectorFactory.connect(url, map);
        }
        // Catch and log the exception and rethrow
        catch(MalformedURLException e)
        {
            // MalformedURLException is a subclass of IOException, so it has to be caught first for
            // this to compile; both handlers log the cause but throw only the resource message.
            String errorMessage = ResourceBundleManager.getPluginsString("OAM_FAILED_TO_CONNECT_TO_DOMAIN_MBEAN_SERVER");
            m_logger.log(ODLLevel.ERROR, errorMessage, e);
            throw new UpgradeException(errorMessage);
        }
        catch(IOException e)
        {
            String errorMessage = ResourceBundleManager.getPluginsString("OAM_FAILED_TO_CONNECT_TO_DOMAIN_MBEAN_SERVER");
            m_logger.log(ODLLevel.ERROR, errorMessage, e);
            throw new UpgradeException(errorMessage);
        }
    }
}// End OAMUpgradeAssistant Class
