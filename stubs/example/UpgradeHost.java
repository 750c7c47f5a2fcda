package example;

import java.io.FileReader;
import java.io.Reader;
import java.util.Properties;

import oracle.ias.upgrade.Environment;
import oracle.ias.upgrade.UpgradeProgress;
import oracle.ias.upgrade.config.oam.OAMConfigUpgrade;
import oracle.ias.upgrade.exception.UpgradeException;

/**
 * Example host doing the upgrade framework's part: it loads the settings file named on its command
 * line, creates the plug-in and calls createUpgradeItems(), doUpgrade(progress) and
 * getPostUpgradeText(), printing each line of that text.
 */
public class UpgradeHost {

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s: %5$s%6$s%n");
        Properties settings = new Properties();
        try (Reader in = new FileReader(args[0])) {
            settings.load(in);
        }
        Environment.load(settings);
        try {
            OAMConfigUpgrade upgrade = new OAMConfigUpgrade("oam", "OAM configuration");
            upgrade.createUpgradeItems();
            upgrade.doUpgrade(new UpgradeProgress());
            for (String line : upgrade.getPostUpgradeText()) {
                System.out.println(line);
            }
        } catch (UpgradeException e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }
}
