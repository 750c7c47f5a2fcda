/*
 * Forwards to MariaDB and accepts only the jdbc:oracle:thin:@//HOST:PORT/SERVICE form, unlike
 * Oracle's driver, which also accepts host:port:SID URLs.
 */
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for the database's JDBC driver: it accepts jdbc:oracle:thin:@//HOST:PORT/SERVICE and
 * hands the connection on to MariaDB Connector/J at jdbc:mariadb://HOST:PORT/SERVICE, with the
 * same user and password.
 */
public class OracleDriver implements Driver {

    private static final String THIN_PREFIX = "jdbc:oracle:thin:@//";

    static {
        try {
            DriverManager.registerDriver(new OracleDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        return DriverManager.getConnection("jdbc:mariadb://" + url.substring(THIN_PREFIX.length()), info);
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(THIN_PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
