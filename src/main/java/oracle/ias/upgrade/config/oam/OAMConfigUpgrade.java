/*
 * Checks that an OSSO installation may be upgraded to OAM and then drives the migration.
 * createUpgradeItems takes the source version from HomeManager, or from the ORASSO schema when
 * HomeManager has none, and accepts only 10.1.2 or 10.1.4 sources and an 11.1 destination. It then
 * checks that the policy property file exists and is readable and counts external applications in
 * the schema, before registering a single OAMConfigUpgradeItem. doUpgrade runs the registered
 * items, and getPostUpgradeText reports from the version stored in OssoSchemaInfo and the item's
 * generation status, so createUpgradeItems must run before both.
 */
package oracle.ias.upgrade.config.oam;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Logger;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.upgrade.Environment;
import oracle.ias.upgrade.HomeManager;
import oracle.ias.upgrade.ResourceBundleManager;
import oracle.ias.upgrade.UpgradeProgress;
import oracle.ias.upgrade.config.ConfigUpgrade;
import oracle.ias.upgrade.config.ConfigUpgradeItem;
import oracle.ias.upgrade.exception.UpgradeException;

public class OAMConfigUpgrade extends ConfigUpgrade {
      
    private static final String SRC_1012_OSSO_VERSION = "10.1.2";
    private static final String SRC_1014_OSSO_VERSION = "10.1.4";
    private static final String DEST_OAM_VERSION = "11.1";
    private Logger m_logger;
    /**
     * Shared by both schema queries: each one reassigns it and closes it in its finally block, so
     * no open connection is kept between calls.
     */
    private Connection con = null;
    Environment env = Environment.getEnvironment();
    String propFileLoc = null;
    File policyPropFile = null;
    /**
     * Entry 0 is filled with the schema status only when the version had to be read from the
     * database.
     */
    String[] OssoSchemaInfo     = null;
    UpgradeProgress m_upgradeProgress;
    
    public OAMConfigUpgrade( String pluginName, String displayName ) {
        super( pluginName, displayName );
        m_logger = getLogger();
    }

    public void createUpgradeItems() throws UpgradeException {

        // Reset on each call. Entry 1 ends up holding the source version that is checked, which
        // getPostUpgradeText reports.
        OssoSchemaInfo = new String[2];
        m_upgradeItems = new ArrayList<ConfigUpgradeItem>();
        String sourceVersion = HomeManager.getSourceVersion();
        m_logger.log(ODLLevel.TRACE, "OSSO Source Version:"+sourceVersion+":");
        // A null, empty or single-space version means HomeManager supplied none, so the ORASSO
        // version table is queried instead and its status must be VALID.
        if (null == sourceVersion || sourceVersion.equals("") || sourceVersion.equals(" ")){
            OssoSchemaInfo =  getOSSOSchemaDetails();
            String schemaStatus = OssoSchemaInfo[0];
            sourceVersion = OssoSchemaInfo[1];
            m_logger.log(ODLLevel.TRACE, "OSSO Schema Version: "+ sourceVersion);
            m_logger.log(ODLLevel.TRACE, "OSSO Schema Status"+ schemaStatus);
            if(!schemaStatus.equalsIgnoreCase("VALID")) {
                m_logger.log(ODLLevel.ERROR, "OAM_SRC_SCHEMA_VERSION_CORRUPT" );
                String msg = ResourceBundleManager.getPluginsString("OAM_SRC_SCHEMA_VERSION_CORRUPT");
                throw new UpgradeException( msg );
            }
            m_logger.log(ODLLevel.INFO, ResourceBundleManager.getPluginsString("OAM_CHECK_POINT_SCHEMA_VERIFICATION") );
        }
        // Written back on both paths, so entry 1 is filled even when HomeManager supplied the
        // version and the array is still fresh.
        OssoSchemaInfo[1] = sourceVersion;
        //Validate Source and Destination Versions
        String destVersion   = HomeManager.getDestVersion();
        // A prefix test, so "10.1.4.3.0" passes, while "11.0.0", the default when the version
        // table returns no rows, fails here.
        if (( ! sourceVersion.startsWith( SRC_1012_OSSO_VERSION ) )&&
        	( ! sourceVersion.startsWith( SRC_1014_OSSO_VERSION ) )){
            m_logger.log(ODLLevel.ERROR, "OAM_SOURCE_VERSION_INCORRECT" );
            String msg = ResourceBundleManager.getPluginsString("OAM_SOURCE_VERSION_INCORRECT");
            throw new UpgradeException( msg );
        }
        m_logger.log(ODLLevel.INFO, ResourceBundleManager.getPluginsString("OAM_CHECK_POINT_SOURCE_VERIFICATION") );
        //Validate Destination version
        if (! ( destVersion.startsWith( DEST_OAM_VERSION ) )){
            m_logger.log(ODLLevel.ERROR, "OAM_DESTN_VERSION_INCORRECT" );
            String msg = ResourceBundleManager.getPluginsString("OAM_DESTN_VERSION_INCORRECT");
            throw new UpgradeException( msg );
        }
        m_logger.log(ODLLevel.INFO, ResourceBundleManager.getPluginsString("OAM_CHECK_POINT_DESTINATION_VERIFICATION") );
        //Validate input file (from property name) and existence of source configuration file
        try {
            propFileLoc = env.getOAMPropertyFileName();
	    if(propFileLoc == null) {
			m_logger.log(ODLLevel.ERROR, "OAM_SOURCE_POLICY_FILE_NULL" );
			String msg = ResourceBundleManager.getPluginsString("OAM_SOURCE_POLICY_FILE_NULL");
			throw new UpgradeException( msg );
	    }
            policyPropFile = new File(propFileLoc);
            if (!policyPropFile.exists()){
                m_logger.log(ODLLevel.ERROR, "OAM_SOURCE_NON_EXISTING" );
                String msg = ResourceBundleManager.getPluginsString("OAM_SOURCE_NON_EXISTING");
                throw new UpgradeException( msg );
            }
            if(! policyPropFile.canRead()){
                m_logger.log(ODLLevel.ERROR, "OAM_CANNOT_READ_SOURCE_CONFIG" );
                String msg = ResourceBundleManager.getPluginsString("OAM_CANNOT_READ_SOURCE_CONFIG");
                throw new UpgradeException(msg);
            }
        }
        catch (UpgradeException ue) {
            // Rethrown as is, so the specific message chosen above is not replaced by the generic
            // one in the next clause.
            throw ue;
        }
        catch (Throwable t) {
            m_logger.log(ODLLevel.ERROR, "OAM_SOURCE_CONFIG_EXCEPTION", t);
            String msg = ResourceBundleManager.getPluginsString("OAM_SOURCE_CONFIG_EXCEPTION");
            throw new UpgradeException(msg, t);
        }
        m_logger.log(ODLLevel.INFO, ResourceBundleManager.getPluginsString("OAM_CHECK_POINT_FILE_VERIFICATION") );
        // A failed query throws its own UpgradeException straight to the caller.
        int count = getExtAppsCount();
        try {
            // A count of 0 passes silently; any positive count stops the upgrade unless the
            // environment allows external applications, in which case only a warning is logged.
            if (count > 0) {
                if (! env.getOAMALlowExtApps()) {
                    String msg = ResourceBundleManager.getPluginsString("OAM_EXT_APPS_PRESENT");
                    throw new UpgradeException(msg);
                }else {
                    m_logger.log(ODLLevel.WARNING, ResourceBundleManager.getPluginsString("OAM_EXT_APPS_PRESENT_PROCEED"));
                }
            }
        }catch (Throwable t) {
            m_logger.log(ODLLevel.ERROR, "OAM_EXT_APPS_PRESENT", t);
            String msg = ResourceBundleManager.getPluginsString("OAM_EXT_APPS_PRESENT");
            throw new UpgradeException(msg);
        }
        m_logger.log(ODLLevel.INFO, ResourceBundleManager.getPluginsString("OAM_CHECK_POINT_EXT_APPS") );
        // The one item registered here is what doUpgrade and getPostUpgradeText later walk.
        m_upgradeItems.add(new OAMConfigUpgradeItem( this )); 
    }

    public void doUpgrade(UpgradeProgress progress) throws UpgradeException { 
	try {
	    m_logger.log(ODLLevel.TRACE, "OAM UpgardePhase: doUpgrade()");
	    // For each item the progress display is told which item is running, and the count advances
	    // once the item finishes.
	    for(ConfigUpgradeItem item : m_upgradeItems) {
	        logStartUpgradeItem( item.getName());
	        progress.processingConfigDoc( item.getName());
	        // Only OAM items do any work; any other item still advances the progress count.
	        if( item instanceof OAMConfigUpgradeItem )
	            ((OAMConfigUpgradeItem)item).doUpgrade(progress);
	        progress.incCurrentCount();
	        logFinishUpgradeItem( item.getName());
	    }
    	}
    	catch (UpgradeException ue){ 
	    // Upgrade failures pass through unchanged, while any other throwable is logged and wrapped
	    // with the generic message.
	    throw ue;
    	}
    	catch(Throwable ex) {
	    m_logger.log(ODLLevel.ERROR, "UNEXPECTED_EXCEPTION", ex);
	    String msg = ResourceBundleManager.getPluginsString("UNEXPECTED_EXCEPTION");
	    throw new UpgradeException(msg, ex);
    	}
    }

    public String[] getPostUpgradeText() throws UpgradeException {
        ArrayList<String> aList = new ArrayList<String>(); 
        boolean isRegConf = false;
        for(ConfigUpgradeItem item : m_upgradeItems) {
            if (item instanceof OAMConfigUpgradeItem ){
                OAMConfigUpgradeItem oamItem = (OAMConfigUpgradeItem) item;
                // isRegConf ends up holding the status of the last OAM item in the list.
                isRegConf   = oamItem.getOSSOGenerationStatus();
                m_logger.log(ODLLevel.TRACE, "OAM OSSO-Configuration Generation Status= " + isRegConf);
            }
        }       
        // Depends on createUpgradeItems having filled OssoSchemaInfo; otherwise the array is null
        // here.
        Object[] verArgs = {OssoSchemaInfo[1],HomeManager.getDestVersion()};
        aList.add(ResourceBundleManager.getPluginsString("OAM_POST_MIGRATE_VERSION_INFO", verArgs));
        if (isRegConf) {
            aList.add(ResourceBundleManager.getPluginsString("OAM_UPGRADE_SERVER_INFO_CHANGED"));
            // Points the user to the oam folder under the environment's temporary directory, where
            // the regenerated OSSO configuration is reported to be.
            String location = env.getTempDir() + File.separator + "oam";
            Object[] msgsArgs = { location};
            aList.add(ResourceBundleManager.getPluginsString("OAM_NEW_OSSO_CONF_FILE_LOCATION", msgsArgs));
            aList.add(ResourceBundleManager.getPluginsString("OAM_NEW_OSSO_CONF_FILE_INFO"));
            
        }
        else {
            aList.add(ResourceBundleManager.getPluginsString("OAM_UPGRADE_SERVER_INFO_RETAINED"));
        }
        return aList.toArray(new String[] {}); 
    }
    
    private String[] getOSSOSchemaDetails() throws UpgradeException {
        m_logger.log(ODLLevel.TRACE, "OAMConfigUpgarde : getOSSOSchemaDetails()");
        // A connection supplied by the Environment is used first, with a direct sys login as the
        // fallback.
        con = env.getDBConnection();
        if (null == con) {
            m_logger.log(ODLLevel.TRACE, "OAMConfigUpgarde : getConnection()");
            con = getConnection();
        }
        PreparedStatement stmt = null;
        ResultSet         rs   = null;
        // Defaults to status INVALID and version 11.0.0, but the status is set to VALID before the
        // query, and any SQL failure throws instead of returning.
        String[] sDetails = {"INVALID","11.0.0"};
        try {
                sDetails[0] = "VALID";
                stmt = con.prepareStatement("SELECT VERSION FROM ORASSO.WWC_VERSION$");
                stmt.execute();
                rs = stmt.getResultSet();
                // Every row is read and the last VERSION wins; with no rows the default 11.0.0
                // stays and later fails the source-version check.
                while (null != rs && rs.next()) {
                    sDetails[1] = rs.getString("VERSION");
                }
        }catch (SQLException e) {
            throw new UpgradeException( ResourceBundleManager.getPluginsString("OAM_GENERIC_EXCEPTION_STRING")+ e.getMessage()  , e);
        } finally {
            try {
                if (null != con) {
                    // Closes the connection even when the Environment supplied it, which is why
                    // getExtAppsCount fetches a connection again.
                    con.close();
                }
            } catch (SQLException e) {
                throw new UpgradeException( ResourceBundleManager.getPluginsString("OAM_GENERIC_EXCEPTION_STRING")+ e.getMessage()  , e);
            }
        }
        return sDetails;
    }
    
    private int getExtAppsCount() throws UpgradeException {
        m_logger.log(ODLLevel.TRACE, "OAMConfigUpgarde : getExtAppsCount()");
        con = env.getDBConnection();
        if (null == con) {
            m_logger.log(ODLLevel.TRACE, "OAMConfigUpgarde : getConnection()");
            con = getConnection();
        }
        PreparedStatement stmt = null;
        ResultSet         rs   = null;
        int               count = 0;
        try {
                stmt = con.prepareStatement("SELECT COUNT(APP_NAME)FROM ORASSO.WWSSO_APPLICATION_INFO_T");
                stmt.execute();
                rs = stmt.getResultSet();
                while (null != rs && rs.next()) {
                    // The result column is read by its expression label, which matches the select
                    // list exactly as written.
                    count = rs.getInt("COUNT(APP_NAME)");
                }
        }catch (SQLException e) {
            throw new UpgradeException( ResourceBundleManager.getPluginsString("OAM_CANNOT_GET_EXT_APPS_COUNT")+ e.getMessage()  , e);
        } finally {
            try {
                if (null != con) {
                    con.close();
                }
            } catch (SQLException e) {
               // A failure to close is only logged here, whereas getOSSOSchemaDetails throws on
               // the same failure.
               m_logger.log(ODLLevel.WARNING, ResourceBundleManager.getPluginsString("OAM_CANNOT_GET_EXT_APPS_COUNT") + e.getMessage() );
            }
        }
        return count;
    }
    
    private Connection getConnection() throws UpgradeException {
        Connection connection = null;
        try {
            String driverName = "oracle.jdbc.driver.OracleDriver";
            // Loads the Oracle JDBC driver class by name so that DriverManager can find it; a
            // missing driver becomes an UpgradeException.
            Class.forName(driverName);
            //get connection   
            String serverName    = env.getDbHost();
            String portNumber    = env.getDbPort();
            String service       = env.getDbServiceName();
            // For example host db1, port 1521 and service orcl give
            // jdbc:oracle:thin:@//db1:1521/orcl.
            String url           = "jdbc:oracle:thin:@//"+ serverName+":"+ portNumber+"/"+service;
            String username      = env.getSysUserName();
            String password      = env.getSysPassword();
            connection = DriverManager.getConnection(url, username, password);
        }catch (ClassNotFoundException e) {
           throw new UpgradeException( ResourceBundleManager.getPluginsString("OAM_GENERIC_EXCEPTION_STRING")+ e.getMessage()  , e);
        
        } catch (SQLException e) {
            throw new UpgradeException( ResourceBundleManager.getPluginsString("OAM_GENERIC_EXCEPTION_STRING")+ e.getMessage()  , e);
        } 
        return connection;
    }

} // end of OAMConfigUpgrade class
