package oracle.ias.upgrade;

import java.util.logging.Logger;

/**
 * Stand-in for the upgrade framework's progress meter: it counts the units done and logs each step.
 */
public class UpgradeProgress {

    private static final Logger s_logger = Logger.getLogger(UpgradeProgress.class.getName());
    private int m_currentCount = 0;

    public void processingConfigDoc(String name) {
        s_logger.info("Processing " + name);
    }

    public void incCurrentCount() {
        m_currentCount++;
        s_logger.info("Progress: " + m_currentCount + " units done");
    }

    public int getCurrentCount() {
        return m_currentCount;
    }
}
