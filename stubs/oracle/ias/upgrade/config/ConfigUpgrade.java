package oracle.ias.upgrade.config;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import oracle.ias.upgrade.Environment;
import oracle.ias.upgrade.UpgradeProgress;
import oracle.ias.upgrade.exception.UpgradeException;

/**
 * Stand-in for the upgrade framework's plug-in base. The host creates the plug-in, then calls
 * createUpgradeItems(), doUpgrade(progress) and getPostUpgradeText().
 */
public abstract class ConfigUpgrade {

    protected List<ConfigUpgradeItem> m_upgradeItems = new ArrayList<ConfigUpgradeItem>();
    private final Logger m_logger;
    private final String m_displayName;

    public ConfigUpgrade(String pluginName, String displayName) {
        m_logger = Logger.getLogger("oracle.ias.upgrade." + pluginName);
        m_displayName = displayName;
    }

    public abstract void createUpgradeItems() throws UpgradeException;

    public abstract void doUpgrade(UpgradeProgress progress) throws UpgradeException;

    public abstract String[] getPostUpgradeText() throws UpgradeException;

    public Logger getLogger() {
        return m_logger;
    }

    public void logStartUpgradeItem(String name) {
        m_logger.info(m_displayName + ": starting " + name);
    }

    public void logFinishUpgradeItem(String name) {
        m_logger.info(m_displayName + ": finished " + name);
    }

    public boolean isRetainPorts() {
        return Environment.getEnvironment().isRetainPorts();
    }

    /**
     * The Environment's temp dir: the plug-in writes into it and reports it.
     */
    public String getTempDirectory() {
        return Environment.getEnvironment().getTempDir();
    }
}
