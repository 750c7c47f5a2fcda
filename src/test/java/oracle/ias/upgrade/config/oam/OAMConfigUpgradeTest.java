/*
 * Drives the OAM configuration plug-in in the host's call order (createUpgradeItems, then
 * doUpgrade, then getPostUpgradeText) against a local MariaDB schema and an in-process JMX admin
 * server. Each test starts from freshly loaded settings and a freshly reset schema, changes a few
 * settings or rows, and builds a new plug-in through plugin(), which loads the settings into
 * Environment before construction. Failures are checked against the formatted text from the
 * plug-in's message bundle, read through message().
 */
package oracle.ias.upgrade.config.oam;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import example.AdminServer;
import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.upgrade.Environment;
import oracle.ias.upgrade.ResourceBundleManager;
import oracle.ias.upgrade.UpgradeProgress;
import oracle.ias.upgrade.exception.UpgradeException;

/**
 * Runs the plug-in as the example host does, against MariaDB (stubs/orasso.sql, reset before each
 * test) and the admin server stand-in, started here on a free port.
 */
class OAMConfigUpgradeTest {

    /**
     * Set once for the class, because the admin server is started once and stays up across tests;
     * resetSettingsAndSchema copies it into wls.port before every test.
     */
    private static int s_adminPort;
    private Properties settings;

    /**
     * A new folder for each test becomes the temp.dir setting, so each test can check whether the
     * plug-in wrote an oam folder without leftovers from earlier tests.
     */
    @TempDir
    Path temp;

    @BeforeAll
    static void startAdminServer() throws Exception {
        // freePort picks a port that is free at that moment, but the port is not held open until
        // the registry binds it.
        s_adminPort = freePort();
        AdminServer.start(s_adminPort, "weblogic", "welcome1");
    }

    @BeforeEach
    void resetSettingsAndSchema() throws Exception {
        // Rebuilt for each test, so no property change made by one test reaches the next.
        settings = new Properties();
        try (Reader in = new FileReader("stubs/upgrade.properties")) {
            settings.load(in);
        }
        settings.setProperty("temp.dir", temp.toString());
        settings.setProperty("wls.port", String.valueOf(s_adminPort));
        try (Connection con = database()) {
            // The script holds several statements and runs in one execute call, which works
            // because database() sets allowMultiQueries=true; rerunning it undoes the drops and
            // inserts of the previous test.
            con.createStatement().execute(Files.readString(Paths.get("stubs/orasso.sql")));
        }
    }

    // The version line reports the version that HomeManager gave.
    @Test
    void checksPassAndQueueOneItem() throws Exception {
        var upgrade = plugin();
        upgrade.createUpgradeItems();
        assertEquals(1, upgrade.queued());
        assertEquals(message("OAM_POST_MIGRATE_VERSION_INFO", "10.1.4.3.0", "11.1.1.9.0"),
                     upgrade.getPostUpgradeText()[0]);
    }

    @Test
    void sourceVersionIsReadFromTheSchema() throws Exception {
        // With the key removed, the stub HomeManager returns null for the source version, and the
        // test expects the schema's row, 10.1.2.0.2, in the first post-upgrade line.
        settings.remove("source.version");
        schemaVersion("10.1.2.0.2");
        var upgrade = plugin();
        upgrade.createUpgradeItems();
        assertEquals(1, upgrade.queued());
        assertEquals(message("OAM_POST_MIGRATE_VERSION_INFO", "10.1.2.0.2", "11.1.1.9.0"),
                     upgrade.getPostUpgradeText()[0]);
    }

    @Test
    void externalApplicationsRefuseUnlessAllowed() throws Exception {
        // The same row stays in place when the setting is turned on, so the second half shows that
        // the setting alone lets the check pass.
        update("INSERT INTO ORASSO.WWSSO_APPLICATION_INFO_T (APP_NAME) VALUES (?)", "extapp");
        assertRefused("OAM_EXT_APPS_PRESENT");
        settings.setProperty("oam.allow.ext.apps", "true");
        var upgrade = plugin();
        upgrade.createUpgradeItems();
        assertEquals(1, upgrade.queued());
    }

    @Test
    void failedChecksRefuseWithTheirMessage() throws Exception {
        // The stages share one settings object, so each stage restores the value that failed
        // before it, here dest.version, so that only the next check can fail.
        settings.setProperty("dest.version", "12.2.1");
        assertRefused("OAM_DESTN_VERSION_INCORRECT");

        settings.setProperty("dest.version", "11.1.1.9.0");
        settings.setProperty("oam.policy.file", temp.resolve("missing.properties").toString());
        assertRefused("OAM_SOURCE_NON_EXISTING");

        settings.setProperty("oam.policy.file", "stubs/policy.properties");
        settings.remove("source.version");
        // source.version is removed so that the version 9.0.4.0.0 written here is read from the
        // schema.
        schemaVersion("9.0.4.0.0");
        assertRefused("OAM_SOURCE_VERSION_INCORRECT");
    }

    // Database failures keep their own message instead of reading as external applications.
    @Test
    void databaseFailuresReportTheirOwnMessage() throws Exception {
        // Dropping the table makes the application count query fail; startsWith allows for text
        // appended after the bundle message.
        update("DROP TABLE ORASSO.WWSSO_APPLICATION_INFO_T");
        String failedQuery = assertThrows(UpgradeException.class, () -> plugin().createUpgradeItems()).getMessage();
        assertTrue(failedQuery.startsWith(message("OAM_CANNOT_GET_EXT_APPS_COUNT")), failedQuery);

        // A port that has just been freed has no listener, so the connection itself fails and the
        // generic message is expected instead.
        settings.setProperty("db.port", String.valueOf(freePort()));
        String unreachable = assertThrows(UpgradeException.class, () -> plugin().createUpgradeItems()).getMessage();
        assertTrue(unreachable.startsWith(message("OAM_GENERIC_EXCEPTION_STRING")), unreachable);
    }

    @Test
    void upgradeWithoutRegenerationRetainsServerInfo() throws Exception {
        // A policy file holding a single partner entry, written into this test's temp folder.
        Path policy = Files.writeString(temp.resolve("policy.properties"), "partner1.example.com=site_id=1\n");
        settings.setProperty("oam.policy.file", policy.toString());
        var upgrade = plugin();
        upgrade.createUpgradeItems();
        UpgradeProgress progress = new UpgradeProgress();
        upgrade.doUpgrade(progress);
        // Three progress units and exactly two lines of text are expected; the absent oam folder
        // shows that no osso.conf file was written.
        assertEquals(3, progress.getCurrentCount());
        assertArrayEquals(new String[] { message("OAM_POST_MIGRATE_VERSION_INFO", "10.1.4.3.0", "11.1.1.9.0"),
                                         message("OAM_UPGRADE_SERVER_INFO_RETAINED") },
                          upgrade.getPostUpgradeText());
        assertFalse(Files.exists(temp.resolve("oam")));
    }

    // Tracing logs no partner's osso configuration.
    @Test
    void upgradeWithRegenerationWritesOssoConfFiles() throws Exception {
        var upgrade = plugin();
        upgrade.createUpgradeItems();
        List<String> logged = new ArrayList<String>();
        // Collects the text of every record the plug-in's logger publishes during doUpgrade.
        Handler handler = new Handler() {
            public void publish(LogRecord record) { logged.add(record.getMessage()); }
            public void flush() { }
            public void close() { }
        };
        // TRACE lets trace messages reach the handler; the finally block removes the handler and
        // sets the level back to null, which inherits from the parent, because Logger.getLogger
        // hands the same named logger to later plug-ins.
        upgrade.getLogger().setLevel(ODLLevel.TRACE);
        upgrade.getLogger().addHandler(handler);
        try {
            upgrade.doUpgrade(new UpgradeProgress());
        } finally {
            upgrade.getLogger().removeHandler(handler);
            upgrade.getLogger().setLevel(null);
        }

        Properties policy = new Properties();
        try (Reader in = new FileReader("stubs/policy.properties")) {
            policy.load(in);
        }
        Path oam = temp.resolve("oam");
        assertEquals(2, oam.toFile().list().length);
        for (String key : new String[] { "partner1.example.com", "partner2.example.com" }) {
            // Each osso.conf file is expected to hold exactly the MD5 digest of that partner's
            // policy value, taken in the platform default charset, and that value must appear in
            // no logged message.
            byte[] expected = MessageDigest.getInstance("MD5").digest(policy.getProperty(key).getBytes());
            assertArrayEquals(expected, Files.readAllBytes(oam.resolve(key + "_osso.conf")));
            assertFalse(logged.stream().anyMatch(line -> line.contains(policy.getProperty(key))), key);
        }
        String[] text = upgrade.getPostUpgradeText();
        // Four lines: index 1 reports the changed server info, and index 2 gives the folder the
        // files went to, the temp folder plus oam.
        assertEquals(4, text.length);
        assertEquals(message("OAM_UPGRADE_SERVER_INFO_CHANGED"), text[1]);
        assertEquals(message("OAM_NEW_OSSO_CONF_FILE_LOCATION", temp + File.separator + "oam"), text[2]);
    }

    @Test
    void unreachableOrRefusingAdminServerFailsAndWritesNothing() throws Exception {
        // A freed port with nothing listening makes the JMX connection fail with this fixed
        // message.
        settings.setProperty("wls.port", String.valueOf(freePort()));
        var upgrade = plugin();
        upgrade.createUpgradeItems();
        String msg = assertThrows(UpgradeException.class, () -> upgrade.doUpgrade(new UpgradeProgress())).getMessage();
        assertEquals(message("OAM_FAILED_TO_CONNECT_TO_DOMAIN_MBEAN_SERVER"), msg);

        settings.setProperty("wls.port", String.valueOf(s_adminPort));
        // Right port but wrong password: the admin server's authenticator throws
        // SecurityException, and this must surface as UpgradeException.
        settings.setProperty("wls.password", "wrong");
        var refused = plugin();
        refused.createUpgradeItems();
        assertThrows(UpgradeException.class, () -> refused.doUpgrade(new UpgradeProgress()));
        // Neither failure may leave an oam folder behind.
        assertFalse(Files.exists(temp.resolve("oam")));
    }

    /** The plug-in as the example host creates it, with the settings loaded first. */
    private class Plugin extends OAMConfigUpgrade {
        Plugin() {
            super("oam", "OAM configuration");
        }

        int queued() {
            // The number of items createUpgradeItems queued, read from the base class's protected
            // list.
            return m_upgradeItems.size();
        }
    }

    private Plugin plugin() {
        // The load must come first, because a plug-in takes the environment that was loaded before
        // it was created.
        Environment.load(settings);
        return new Plugin();
    }

    private void assertRefused(String key) {
        // Compares the whole message with no arguments, so a refusal carrying extra text fails the
        // test.
        assertEquals(message(key), assertThrows(UpgradeException.class, () -> plugin().createUpgradeItems()).getMessage());
    }

    private static String message(String key, Object... args) {
        return ResourceBundleManager.getPluginsString(key, args);
    }

    private static Connection database() throws Exception {
        // No default schema is chosen here, so every statement names the ORASSO schema itself.
        return DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/?allowMultiQueries=true", "root", "");
    }

    private static void update(String sql, String... params) throws Exception {
        try (Connection con = database(); PreparedStatement stmt = con.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                // Parameters are bound as strings in order; JDBC positions start at 1.
                stmt.setString(i + 1, params[i]);
            }
            stmt.executeUpdate();
        }
    }

    private static void schemaVersion(String version) throws Exception {
        // Deleting first leaves exactly one version row, the given one.
        update("DELETE FROM ORASSO.WWC_VERSION$");
        update("INSERT INTO ORASSO.WWC_VERSION$ (VERSION) VALUES (?)", version);
    }

    private static int freePort() throws Exception {
        // Port 0 lets the system choose a free port. The socket closes before returning, so the
        // port is free with no listener; this serves both to start the admin server and to point a
        // setting at nothing.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
