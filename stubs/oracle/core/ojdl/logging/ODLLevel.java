package oracle.core.ojdl.logging;

import java.util.logging.Level;

/**
 * Stand-in for the framework's logging levels: TRACE lies between FINE and CONFIG, ERROR between
 * WARNING and SEVERE. INFO, WARNING and SEVERE come from Level.
 */
public class ODLLevel extends Level {

    public static final ODLLevel TRACE = new ODLLevel("TRACE", 600);
    public static final ODLLevel ERROR = new ODLLevel("ERROR", 950);

    protected ODLLevel(String name, int value) {
        super(name, value);
    }
}
