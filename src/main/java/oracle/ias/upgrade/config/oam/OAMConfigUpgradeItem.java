/*
 * Wraps the one OSSO-to-OAM migration step. The constructor copies database, WebLogic, OID, host
 * and port settings from Environment, HomeManager and the owning OAMConfigUpgrade into an
 * OAMUpgradeInfo. doUpgrade passes that info to a new OAMUpgradeAssistant and stores the boolean
 * returned by migrate. getOSSOGenerationStatus hands that value to OAMConfigUpgrade for its
 * post-upgrade messages.
 */
package oracle.ias.upgrade.config.oam;

import java.util.logging.Logger;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.upgrade.Environment;
import oracle.ias.upgrade.HomeManager;
import oracle.ias.upgrade.ResourceBundleManager;
import oracle.ias.upgrade.UpgradeProgress;
import oracle.ias.upgrade.config.ConfigUpgradeItem;
import oracle.ias.upgrade.exception.UpgradeException;

public class OAMConfigUpgradeItem extends ConfigUpgradeItem  {
    /**
     * Both labels are resolved from the plugin bundle once, when the class is loaded.
     */
    private static final String CONFIG_ITEM_NAME = ResourceBundleManager.getPluginsString( "OAM_PARTNER_UPGRADE" );
    private static final String CONFIG_ITEM  = ResourceBundleManager.getPluginsString( "OAM_DB_MIGRATION" );
    
    private OAMConfigUpgrade m_configUpgrade;
    private Logger m_logger;
    private OAMUpgradeInfo m_info = null;
    
    /**
     * Volatile, so a read from another thread sees the value written by doUpgrade; it stays false
     * until a migrate call returns true.
     */
    private volatile boolean m_isGenerateOssoConf = false;

    public OAMConfigUpgradeItem( OAMConfigUpgrade configUpgrade) {
        super( CONFIG_ITEM_NAME, CONFIG_ITEM  );
        m_configUpgrade = configUpgrade;
        m_logger = m_configUpgrade.getLogger();
        // The migration reports progress in three units
        setProgressUnits(3);
        Environment env = Environment.getEnvironment();
        m_info = new OAMUpgradeInfo();
        // Guarded, so the trace strings are built only when TRACE output is enabled.
        if(m_logger.isLoggable(ODLLevel.TRACE)) {
            m_logger.log(ODLLevel.TRACE, " DBHost= "+ env.getDbHost());
            m_logger.log(ODLLevel.TRACE, " DBPort= "+ env.getDbPort());
            m_logger.log(ODLLevel.TRACE, " DBServiceName= "+ env.getDbServiceName());
            m_logger.log(ODLLevel.TRACE, " SysUser= "+ env.getSysUserName());
            m_logger.log(ODLLevel.TRACE, " DestInstanceHome= "+ env.getDestInstanceHome());
            m_logger.log(ODLLevel.TRACE, " LocalHostName= "+ env.getLocalHostName());
            m_logger.log(ODLLevel.TRACE, " OAMPropFile= "+ env.getOAMPropertyFileName());
            m_logger.log(ODLLevel.TRACE, " OIDHost= "+ env.getOidHost());
            m_logger.log(ODLLevel.TRACE, " OIDSSLPort= "+ env.getOidSslPort());
            m_logger.log(ODLLevel.TRACE, " WLSUser= "+ env.getWlsUserName());
            m_logger.log(ODLLevel.TRACE, " WLSHost= "+ env.getWlsHost());
            m_logger.log(ODLLevel.TRACE, " WLSPort= "+ env.getWlsPort());
            m_logger.log(ODLLevel.TRACE, " RetainPorts from ConfigUpgrade?= "+ m_configUpgrade.isRetainPorts());
            m_logger.log(ODLLevel.TRACE, " Destination Host= "+ HomeManager.getDestHost());
            m_logger.log(ODLLevel.TRACE, " Source Host= "+ HomeManager.getSourceHost());
            m_logger.log(ODLLevel.TRACE, " Destination Host Remote?= "+ HomeManager.isDestHostRemote());
            m_logger.log(ODLLevel.TRACE, " Temporary Directory= "+ m_configUpgrade.getTempDirectory());
        }
        // determine the destination for the OSSO Conf.
        String ossoConfDestDir = m_configUpgrade.getTempDirectory();
        // Populate the upgrade info class
        m_info.setDbHost( env.getDbHost());
        m_info.setDbPort( env.getDbPort());
        m_info.setDbServiceName( env.getDbServiceName());
        m_info.setSysUser( env.getSysUserName());
        m_info.setSysPassword( env.getSysPassword());
        m_info.setWlsAdmin( env.getWlsUserName());
        m_info.setWlsHost( env.getWlsHost());
        m_info.setWlsPassword( env.getWlsPassword());
        m_info.setWlsPort( env.getWlsPort());
        // The OID administrator is a fixed DN, not a value taken from the environment.
        m_info.setOidAdmin( "cn=orcladmin" );
        m_info.setOidHost( env.getOidHost() );
        m_info.setOidPassword( env.getOidPassword());
        m_info.setOidPort( env.getOidSslPort() );
        m_info.setPolicyFileLocation(env.getOAMPropertyFileName());
        m_info.setOssoConfDestLocation(ossoConfDestDir);
        // The source host is stored as the local host and the destination host as the remote host.
        m_info.setLocalHost(HomeManager.getSourceHost());
        m_info.setRemoteHost(HomeManager.getDestHost());
        // The host counts as changed exactly when HomeManager reports the destination host as
        // remote.
        m_info.setHostChanged(HomeManager.isDestHostRemote());
        // Ports count as changed whenever the owning upgrade does not retain them.
        m_info.setPortChanged(! m_configUpgrade.isRetainPorts());
    }

    public void doUpgrade(UpgradeProgress progress) throws UpgradeException {
        // A fresh assistant is built on each call and shares the info populated once in the
        // constructor.
        OAMUpgradeAssistant oamUpgradeAsst = new OAMUpgradeAssistant( m_info,  m_logger );           
        // Execute the Partner Upgrade
        m_isGenerateOssoConf = oamUpgradeAsst.migrate(progress);
    }
    
    /**
     * Meaningful only after doUpgrade; before that it returns false.
     */
    public boolean getOSSOGenerationStatus() {
        return m_isGenerateOssoConf;
    }
} // end of OAMConfigUpgradeItem class
