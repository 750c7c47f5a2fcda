package oracle.ias.upgrade.config.oam;

/**
 * This bean is used to store various configuration properties for Single 
 * Sign On upgrade. 
 */
public class OAMUpgradeInfo 
{
    // WLS Info 
    private String m_wlsHost = null; 
    /**
     * Ports are held as text. OAMUpgradeAssistant parses the WLS port with Integer.parseInt, so it
     * must be decimal digits within int range. The OID and DB ports are passed to doUpgrade as
     * given.
     */
    private String m_wlsPort = null; 
    private String m_wlsAdmin = null; 
    /**
     * The WLS admin user and this password are sent as JMX and JNDI credentials when the assistant
     * connects.
     */
    private String m_wlsPassword = null; 
 
 
    // OID Info 
    private String m_oidHost = null; 
    /**
     * OID host, port and password follow the DB values in the doUpgrade argument list.
     */
    private String m_oidPort = null;
    private String m_oidAdmin = null; 
    private String m_oidPassword = null;
 
    // DB Info 
    private String m_dbHost = null; 
    /**
     * DB host, port, service name and SYS user and password are passed by OAMUpgradeAssistant as
     * the first five doUpgrade arguments, in that order.
     */
    private String m_dbPort = null; 
    private String m_dbServiceName = null; 
    private String m_sysUser = null; 
    private String m_sysPassword = null; 
 
    // Internal Info
    private String m_localHost = null;
    private String m_localPort = null;
    private String m_remoteHost = null; 
    private String m_remotePort = null;
    
    // Indicates if host or port are going to be changed
    private boolean isHostChanged = false;
    private boolean isPortChanged = false;
    
    // Web gate policy Info
    private String m_policyFileLocation = null;
    /**
     * Must name an existing directory. The assistant creates only an "oam" folder inside it, e.g.
     * "/u01/out" becomes "/u01/out/oam". When the value is null, string concatenation yields the
     * relative path "null/oam".
     */
    private String m_ossoConfDestLocation = null;
    
    /**
     * No argument constructor.
     */
    public OAMUpgradeInfo()
    {
    }
    
    /** 
     * 
     * @param wlsHost WLS Host
     * @param wlsPort WLS Port
     * @param wlsAdmin WLS Admin
     * @param wlsPassword WLS Password
     * @param oidHost OID Host
     * @param oidPort OID Port
     * @param oidAdmin OID Admin
     * @param oidPassword OID Password
     * @param dbHost DB Host
     * @param dbPort DB Port
     * @param dbServiceName DB SERVICE NAME
     * @param sysUser SYS User
     * @param sysPassword SYS Password
     * @param localHost Local Host
     * @param localPort Local Port
     * @param remoteHost Remote Host
     * @param remotePort Remote Port
     * @param isHostChanged true if host is to be changed
     * @param isPortChanged true if port is to be changed
     * @param policyFileLocation Policy File Location
     * @param ossoConfDestLocation Destination location of generated osso.conf
     */ 
    public OAMUpgradeInfo(String wlsHost, 
                             String wlsPort, 
                             String wlsAdmin, 
                             String wlsPassword, 
                             String oidHost, 
                             String oidPort,
                             String oidAdmin,
                             String oidPassword,
                             String dbHost, 
                             String dbPort, 
                             String dbServiceName, 
                             String sysUser, 
                             String sysPassword,
                             String localHost,
                             String localPort,
                             String remoteHost, 
                             String remotePort,
                             boolean isHostChanged,
                             boolean isPortChanged,
                             String policyFileLocation, 
                             String ossoConfDestLocation)
    {
        // Intialize the variables 
        m_wlsHost = wlsHost; 
        // Values are stored as given, with no checks, so null is accepted everywhere. The 21
        // parameters are positional and most are adjacent Strings. Swapped arguments, for example
        // oidAdmin and oidPassword, still compile.
        m_wlsPort = wlsPort; 
        m_wlsAdmin = wlsAdmin; 
        m_wlsPassword = wlsPassword; 
        m_oidHost = oidHost; 
        m_oidPort = oidPort; 
        m_oidAdmin = oidAdmin;
        m_oidPassword = oidPassword; 
        m_dbHost = dbHost; 
        m_dbPort = dbPort; 
        m_dbServiceName = dbServiceName; 
        m_sysUser = sysUser; 
        m_sysPassword = sysPassword;
        m_localHost = localHost;
        m_localPort = localPort;
        m_remoteHost = remoteHost; 
        m_remotePort = remotePort;
        this.isHostChanged = isHostChanged;
        this.isPortChanged = isPortChanged;
        m_policyFileLocation = policyFileLocation;
        m_ossoConfDestLocation = ossoConfDestLocation;
    } 
    
    /** 
     * 
     * @return WLS Host
     */ 
    public String getWlsHost() 
    { 
        return m_wlsHost; 
    } 
 
    /** 
     * 
     * @param host WLS Host
     */ 
    public void setWlsHost(String host) 
    { 
        m_wlsHost = host; 
    } 
 
    /** 
     * 
     * @return WLS Port
     */ 
    public String getWlsPort() 
    { 
        return m_wlsPort; 
    } 
 
    /** 
     * 
     * @param port WLS Port
     */ 
    public void setWlsPort(String port) 
    { 
        // Any value set here is only parsed when OAMUpgradeAssistant connects, so a bad port shows
        // up then, not here.
        m_wlsPort = port; 
    } 
 
    /** 
     * 
     * @return WLS Admin
     */ 
    public String getWlsAdmin() 
    { 
        return m_wlsAdmin; 
    }
 
    /** 
     * 
     * @param admin WLS Admin username
     */ 
    public void setWlsAdmin(String admin) 
    { 
        m_wlsAdmin = admin; 
    }
 
    /** 
     * 
     * @return WLS Password
     */ 
    public String getWlsPassword() 
    { 
        return m_wlsPassword; 
    }
 
    /** 
     * 
     * @param password WLS Password
     */ 
    public void setWlsPassword(String password) 
    { 
        m_wlsPassword = password; 
    }

    /** 
     * 
     * @return OID Host
     */ 
    public String getOidHost() 
    { 
        return m_oidHost; 
    }
 
    /** 
     * 
     * @param host OID Host
     */ 
    public void setOidHost(String host) 
    { 
        m_oidHost = host; 
    } 
 
     /** 
     * 
     * @return OID Port
     */ 
    public String getOidPort() 
    { 
        return m_oidPort; 
    }
 
    /** 
     * 
     * @param port OID Port
     */ 
    public void setOidPort(String port) 
    { 
        m_oidPort = port; 
    } 
     
              /** 
     * 
     * @return OID Admin
     */ 
    public String getOidAdmin() 
    { 
        return m_oidAdmin; 
    }
 
    /** 
     * 
     * @param admin OID Admin
     */ 
    public void setOidAdmin(String admin) 
    { 
        m_oidAdmin = admin; 
    }
 
    /** 
     * 
     * @return OID Password
     */ 
    public String getOidPassword() 
    { 
        return m_oidPassword; 
    }
 
    /** 
     * 
     * @param password OID Password
     */ 
    public void setOidPassword(String password) 
    { 
        m_oidPassword = password; 
    } 
     
    
    /** 
     * 
     * @return DB Host
     */ 
    public String getDbHost() 
    { 
        return m_dbHost; 
    } 
 
    /** 
     * 
     * @param host DB Host
     */ 
    public void setDbHost(String host) 
    { 
        m_dbHost = host; 
    } 
 
    /** 
     * 
     * @return DB Port
     */ 
    public String getDbPort() 
    { 
        return m_dbPort; 
    } 
 
    /** 
     * 
     * @param port DB Port
     */ 
    public void setDbPort(String port) 
    { 
        m_dbPort = port; 
    }

    /** 
    * 
    * @param sName DB SERVICE NAME
    */ 
    public void setDbServiceName(String sName) 
    { 
        m_dbServiceName = sName; 
    } 
	
	/** 
	 * 
	 * @return DB SERVICE NAME
	 */ 
	public String getDbServiceName() 
	{ 
	return m_dbServiceName; 
	}

    /** 
     * 
     * @return SYS User
     */ 
    public String getSysUser() 
    { 
        return m_sysUser; 
    }
 
    /** 
     * 
     * @param user SYS User
     */ 
    public void setSysUser(String user) 
    { 
        m_sysUser = user; 
    } 
 
    /** 
     * 
     * @return SYS Password
     */ 
    public String getSysPassword() 
    { 
        return m_sysPassword; 
    } 
 
 
    /** 
     * 
     * @param password SYS Password
     */ 
    public void setSysPassword(String password) 
    { 
        m_sysPassword = password; 
    } 
     
    /** 
     * 
     * @return Local Host
     */ 
    public String getLocalHost() 
    { 
        return m_localHost; 
    } 
 
     
    /** 
     * 
     * @param host Local Host
     */ 
    public void setLocalHost(String host) 
    { 
        m_localHost = host; 
    } 
     
    /** 
     * 
     * @return Local Port
     */ 
    public String getLocalPort() 
    { 
        return m_localPort; 
    } 
 
    /** 
     * 
     * @param port Local Port
     */ 
    public void setLocalPort(String port) 
    { 
        m_localPort = port; 
    } 
         
    /** 
     * 
     * @return Remote Host
     */ 
    public String getRemoteHost() 
    { 
        return m_remoteHost; 
    } 
 
    /** 
     * 
     * @param host Remote Host
     */ 
    public void setRemoteHost(String host) 
    { 
        m_remoteHost = host; 
    } 
 
    /** 
     * 
     * @return Remote Port
     */ 
    public String getRemotePort() 
    { 
        return m_remotePort; 
    } 
 
    /** 
     * 
     * @param port Remote Port
     */ 
    public void setRemotePort(String port) 
    { 
        m_remotePort = port; 
    } 
    /**
     * Returns true if host is to be changed
     * @return true if host is to be changed
     */
    public boolean isHostChanged()
    {
        // OAMUpgradeAssistant copies this flag at construction. Setting it afterwards does not
        // reach an assistant that already exists.
        return isHostChanged;
    }
    /**
     * @param isHostChanged the isHostChanged to set
     */
    public void setHostChanged(boolean isHostChanged) 
    {
        this.isHostChanged = isHostChanged;
    }
    /**
     * Returns true if port is to be changed
     * @return true if port is to be changed
     */
    public boolean isPortChanged()
    {
        return isPortChanged;
    }
    /**
     * @param isPortChanged the isPortChanged to set
     */
    public void setPortChanged(boolean isPortChanged) 
    {
        this.isPortChanged = isPortChanged;
    }
    
    /**
     * Returns the location of the policy file
     * @return Location of Policy File
     */
    public String getPolicyFileLocation()
    {
        return m_policyFileLocation;
    }
    
    /**
     * Sets the location of policy File to be used
     * @param fileLocation Policy File Location
     */
    public void setPolicyFileLocation(String fileLocation)
    {
        m_policyFileLocation = fileLocation;
    }
    
    /**
     * Returns the location where generated osso.conf must be submit
     * @return Destination location of generated osso.conf
     */
    public String getOssoConfDestLocation()
    {
        return m_ossoConfDestLocation;
    }
    
    /**
     * Sets the location where generated osso.conf is to be submitted
     * @param fileLocation The destination location
     */
    public void setOssoConfDestLocation(String fileLocation)
    {
        // OAMUpgradeAssistant reads this once, in its constructor.
        m_ossoConfDestLocation = fileLocation;
    }
} 
 
// End of class OAMUpgradeInfo
