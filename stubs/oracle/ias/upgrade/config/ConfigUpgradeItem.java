package oracle.ias.upgrade.config;

/**
 * Stand-in for the upgrade framework's upgrade item: a named step worth a number of progress units.
 */
public class ConfigUpgradeItem {

    private final String m_name;
    private final String m_description;
    private int m_progressUnits = 1;

    public ConfigUpgradeItem(String name, String description) {
        m_name = name;
        m_description = description;
    }

    public String getName() {
        return m_name;
    }

    public void setProgressUnits(int units) {
        m_progressUnits = units;
    }
}
