package oracle.ias.upgrade;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Stand-in for the upgrade framework's message lookup. The plug-in's messages ship with the main
 * code in oracle/ias/upgrade/config/oam/OAMMessages.properties.
 */
public class ResourceBundleManager {

    private static final String PLUGINS_BUNDLE = "oracle.ias.upgrade.config.oam.OAMMessages";

    public static String getPluginsString(String key) {
        return ResourceBundle.getBundle(PLUGINS_BUNDLE).getString(key);
    }

    public static String getPluginsString(String key, Object[] args) {
        return MessageFormat.format(getPluginsString(key), args);
    }
}
