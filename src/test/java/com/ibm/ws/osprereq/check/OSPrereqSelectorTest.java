/*
 * Each test sets the OS through system properties and, for AIX, HP-UX and Solaris, through an
 * installed-items file. It then calls OSPrereqSelector.evaluate or OSPrereq.getInstance and
 * asserts the severity and the message text. Linux entries are built from the host's own
 * /etc/os-release, so they can match or miss the real distribution on purpose. setUp saves every
 * property a test may touch and tearDown restores it.
 */
package com.ibm.ws.osprereq.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.cic.common.core.model.IOffering;

import installer.Installer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.IStatus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the check as the installer does, through the installer stand-in, against prerequisite files
 * written into a temporary plug-in folder.
 */
public class OSPrereqSelectorTest {
    private static final String OFFERING = "com.ibm.ws.WBPMPS";
    /**
     * Messages for com.ibm.ws.WBPMPS are expected to carry this offering's own requirements page,
     * marked by this uid.
     */
    private static final String BPMPS_SYSTEM_REQUIREMENT = "uid=swg27021019";
    /**
     * Every property a test may change; restoring them keeps one test's os.name or os.version from
     * leaking into the next.
     */
    private static final String[] PROPERTIES = {"os.name", "os.version", "sun.os.patch.level", "osgi.install.area",
            "disableOSPrereqChecking"};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Map<String, String> saved = new HashMap<String, String>();
    /**
     * The host's distribution NAME and VERSION_ID with quotes removed, so thisLinux entries match
     * the machine running the tests.
     */
    private String distribution;
    private String distributionVersion;

    @Before
    public void setUp() throws IOException {
        for(String key : PROPERTIES) {
            saved.put(key, System.getProperty(key));
        }
        // The Platform stub looks for plug-ins under plugins in this folder, so each test sees
        // only the prerequisite files it writes itself.
        System.setProperty("osgi.install.area", folder.getRoot().getPath());
        Properties release = new Properties();
        // The tests need a Linux host with /etc/os-release; without it FileReader throws and every
        // test fails in setUp.
        try(Reader reader = new FileReader("/etc/os-release")) {
            release.load(reader);
        }
        distribution = release.getProperty("NAME").replace("\"", "");
        distributionVersion = release.getProperty("VERSION_ID").replace("\"", "");
    }

    @After
    public void tearDown() {
        for(String key : PROPERTIES) {
            // System.setProperty rejects a null value, so a property that was unset before the
            // test is cleared instead.
            if(saved.get(key) == null) {
                System.clearProperty(key);
            } else {
                System.setProperty(key, saved.get(key));
            }
        }
    }

    private void writePrereqFile(String offeringId, String platform, String entries) throws IOException {
        // For example plugins/com.ibm.bpm.osprereq.check.new/com.ibm.ws.WBPMPS/osprereq.linux.xml:
        // the plug-in folder, then one folder per offering id, then one file per platform.
        File file = new File(folder.getRoot(), "plugins/com.ibm.bpm.osprereq.check.new/" + offeringId + "/osprereq."
                + platform + ".xml");
        // Also creates the plug-in folder itself, which Platform.getBundle requires to exist as a
        // directory.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), "<osprereq>" + entries + "</osprereq>");
    }

    private String os(String name, String version, String patches) {
        return "<os name=\"" + name + "\" version=\"" + version + "\">" + patches + "</os>";
    }

    private String patch(String name, String version, String description) {
        return "<patch name=\"" + name + "\" version=\"" + version + "\" description=\"" + description + "\"/>";
    }

    /**
     * An entry for the running distribution at the given version, with one kernel patch whose
     * description is kernel plus the required level.
     */
    private String thisLinux(String version, String kernel) {
        return os(distribution, version, patch("kernel", kernel, "kernel " + kernel));
    }

    /**
     * true makes the job an install; the Installer stub answers as agent, job, offering and
     * identity at once.
     */
    private IStatus check(String offeringId) {
        return new OSPrereqSelector().evaluate(new Installer(offeringId, true));
    }

    private void assertStatus(int severity, String message, IStatus status) {
        // The message is the failure text, so a wrong severity shows what the check reported.
        assertEquals(status.getMessage(), severity, status.getSeverity());
        assertTrue(status.getMessage(), status.getMessage().contains(message));
    }

    @Test
    public void okWhenOneEntryMatchesWithAllItsPatches() throws IOException {
        // The check reads kernel level 4.18.0 from this value, the level that
        // patchErrorListsLowerAndMissingPatches expects in its message.
        System.setProperty("os.version", "4.18.0-305.el8.x86_64");
        // Numeric components, as many as required, missing ones 0: kernel 4.18.0 is not lower than
        // 4.9, and equals 4.
        writePrereqFile(OFFERING, "linux", os("NoSuchLinux", "1", "") + thisLinux("0", "1")
                + os(distribution, distributionVersion + ".0",
                        patch("kernel", "4.9", "kernel 4.9") + patch("kernel", "4", "kernel 4")));
        // OK comes from the third entry alone: the first names another distribution and the
        // second, at version 0, is below the host, yet neither gives an error or warning.
        assertEquals(IStatus.OK, check(OFFERING).getSeverity());
    }

    @Test
    public void patchErrorListsLowerAndMissingPatches() throws IOException {
        System.setProperty("os.version", "4.18.0-305.el8.x86_64");
        writePrereqFile(OFFERING, "linux", thisLinux("0", "1") + os(distribution, distributionVersion,
                patch("kernel", "4.18", "kernel 4.18") + patch("kernel", "4.18.1", "kernel 4.18.1")));
        // The error from the equal-version entry is reported even though the entry at version 0
        // would, on its own, give a warning.
        IStatus status = check(OFFERING);
        assertStatus(IStatus.ERROR, "kernel 4.18.0 was detected, lower than the required kernel 4.18.1.", status);
        assertTrue(status.getMessage().contains(BPMPS_SYSTEM_REQUIREMENT));
        // kernel 4.18 passes because 4.18 and 4.18.0 compare equal, so only 4.18.1 adds a line.
        assertEquals("one line for the failing patch", 2, status.getMessage().split("\n").length);

        // A level with no digits is not detected, so both patches fail and the not-detected
        // wording appears.
        System.setProperty("os.version", "generic");
        assertStatus(IStatus.ERROR, "kernel was not detected; the required level is kernel 4.18.", check(OFFERING));
    }

    @Test
    public void notSupportedWhenNoEntryMatches() throws IOException {
        // Neither entry fits: one has another name at the host's version, the other has the host's
        // name at 9999, above the host.
        writePrereqFile(OFFERING, "linux", os("NoSuchLinux", distributionVersion, "") + thisLinux("9999", "1"));
        assertStatus(IStatus.ERROR, "is not supported. See", check(OFFERING));
    }

    @Test
    public void noEntriesWhenTheOfferingsFileIsAbsentOrBroken() throws IOException {
        writePrereqFile(OFFERING, "linux", os("NoSuchLinux", "1", ""));
        assertStatus(IStatus.ERROR, "is not supported. See", check(OFFERING));
        // An offering without a prerequisite file passes the check.
        assertEquals(IStatus.OK, check("com.example.nofile").getSeverity());
        // Unparsable XML also passes instead of stopping the install.
        writePrereqFile("com.example.broken", "linux", "<os");
        assertEquals(IStatus.OK, check("com.example.broken").getSeverity());
    }

    @Test
    public void generalErrorWhenACheckThrows() throws IOException {
        // A non-numeric entry version makes the check throw, and evaluate turns that into an error
        // carrying the general exception text.
        writePrereqFile(OFFERING, "linux", thisLinux("twelve", "1"));
        assertStatus(IStatus.ERROR, Messages.os_general_exception, check(OFFERING));
    }

    @Test
    public void disableSwitchSkipsTheCheck() {
        // No plug-in folder exists: nothing may be read.
        System.setProperty("disableOSPrereqChecking", "TRUE");
        assertEquals(IStatus.OK, check(OFFERING).getSeverity());
    }

    @Test
    public void onlyInstallsWithAnOfferingAreChecked() throws IOException {
        // This entry alone would fail, so each OK below comes from the job or the agent being
        // skipped.
        writePrereqFile(OFFERING, "linux", thisLinux("9999", "1"));
        assertEquals(IStatus.OK, new OSPrereqSelector().evaluate(new Installer(OFFERING, false)).getSeverity());
        // getAdapter returns the object itself, so the selector sees these one-method overrides.
        assertEquals(IStatus.OK, new OSPrereqSelector().evaluate(new Installer(OFFERING, true) {
            public boolean isCheckingPrerequisites() {
                return false;
            }
        }).getSeverity());
        assertEquals(IStatus.OK, new OSPrereqSelector().evaluate(new Installer(OFFERING, true) {
            public IOffering getOffering() {
                return null;
            }
        }).getSeverity());
    }

    @Test
    public void warningWithTheOfferingsLinksWhenHigherThanAnEntry() throws IOException {
        // The entry requires kernel 999, which the running kernel does not reach, yet the result
        // is a warning: a host above the entry's level gets no patch error from it.
        writePrereqFile(OFFERING, "linux", os("NoSuchLinux", "1", "") + thisLinux("0", "999"));
        writePrereqFile("com.example.other", "linux", thisLinux("0", "1"));
        assertStatus(IStatus.WARNING, BPMPS_SYSTEM_REQUIREMENT, check(OFFERING));
        IStatus status = check("com.example.other");
        // An offering other than com.ibm.ws.WBPMPS gets the selector's general requirement and
        // fixes links.
        assertStatus(IStatus.WARNING, OSPrereqSelector.SYSTEM_REQUIREMENT_URL, status);
        assertTrue(status.getMessage().contains(OSPrereqSelector.RECOMMENDED_FIXES_URL));
    }

    @Test
    public void getInstanceGivesOneCheckerPerEntryForTheRunningOS() throws IOException {
        // Each row gives os.name, the platform part of the file name and the expected checker
        // class. For Windows the file is osprereq.windows.xml, although Platform.getOS answers
        // win32.
        String[][] systems = {{"Linux", "linux", "LinuxOSPrereq"}, {"AIX", "aix", "AIXOSPrereq"},
                {"HP-UX", "hpux", "HPUXOSPrereq"}, {"SunOS", "solaris", "SolarisOSPrereq"},
                {"Windows 10", "windows", "WindowsOSPrereq"}};
        for(String[] system : systems) {
            System.setProperty("os.name", system[0]);
            writePrereqFile(OFFERING, system[1], os("a", "1", "") + os("b", "2", ""));
            OSPrereq[] checkers = OSPrereq.getInstance("com.ibm.bpm.osprereq.check.new", OFFERING);
            assertEquals(2, checkers.length);
            // Index 1 checks a checker beyond the first, so every entry gets the OS's class.
            assertEquals(system[2], checkers[1].getClass().getSimpleName());
        }
        System.setProperty("os.name", "Plan 9");
        writePrereqFile(OFFERING, "unknown", os("a", "1", ""));
        // Plan 9 has no checker class, so null comes back even though osprereq.unknown.xml exists.
        assertNull(OSPrereq.getInstance("com.ibm.bpm.osprereq.check.new", OFFERING));
    }

    private void writeInstalledItems(String items) throws IOException {
        // OSPREREQ_INSTALLED_ITEMS must name the file, or new File(null) throws
        // NullPointerException. Items go one per line, as name then level.
        Files.writeString(new File(System.getenv("OSPREREQ_INSTALLED_ITEMS")).toPath(), items);
    }

    /** Checks, as the given OS, an entry with a passing, a lower and a missing patch, then the passing one alone. */
    private void checkPatchesAs(String osName, String osVersion, String platform, String entryVersion,
            String[] passing, String[] lower, String[] missing, String lowerLine, String missingLine) throws IOException {
        System.setProperty("os.name", osName);
        System.setProperty("os.version", osVersion);
        String[][] patches = {passing, lower, missing};
        StringBuilder all = new StringBuilder();
        for(String[] p : patches) {
            all.append(patch(p[0], p[1], p[0] + " " + p[1]));
        }
        writePrereqFile(OFFERING, platform, os(osName, entryVersion, all.toString()));
        IStatus status = check(OFFERING);
        assertStatus(IStatus.ERROR, lowerLine, status);
        assertStatus(IStatus.ERROR, missingLine, status);
        // Three lines, two of them for the failing patches; the passing patch adds none.
        assertEquals("no line for the passing patch", 3, status.getMessage().split("\n").length);

        // The passing patch alone gives OK, so the failure above comes only from the other two.
        writePrereqFile(OFFERING, platform, os(osName, entryVersion, patch(passing[0], passing[1], "")));
        assertEquals(IStatus.OK, check(OFFERING).getSeverity());
    }

    @Test
    public void aixChecksFilesetLevels() throws IOException {
        writeInstalledItems("bos.rte 7.2.5.0\nbos.mp64 7.2.4.1\n");
        checkPatchesAs("AIX", "7.2", "aix", "7.2", new String[] {"bos.rte", "7.2.5"},
                new String[] {"bos.mp64", "7.2.5"}, new String[] {"bos.net", "7.2"},
                "bos.mp64 7.2.4.1 was detected, lower than the required bos.mp64 7.2.5.",
                "bos.net was not detected");
    }

    @Test
    public void hpuxChecksProductRevisions() throws IOException {
        // os.version B.11.31 matches the entry 11.31 once the B. prefix is dropped. PHCO_43912
        // B.11.31.01 meets 11.31, PHKL_44565 1.0 is below 1.1 and PHSS_1 is absent.
        writeInstalledItems("PHCO_43912 B.11.31.01\nPHKL_44565 1.0\n");
        checkPatchesAs("HP-UX", "B.11.31", "hpux", "11.31", new String[] {"PHCO_43912", "11.31"},
                new String[] {"PHKL_44565", "1.1"}, new String[] {"PHSS_1", "1.0"},
                "PHKL_44565 1.0 was detected", "PHSS_1 was not detected");
    }

    @Test
    public void solarisChecksHighestPatchRevision() throws IOException {
        // Three revisions of 118833 are listed out of order; the highest, 36, meets the required
        // 36. 120011 at 14 is below 15, and 119254 is absent.
        writeInstalledItems("118833 30\n118833 36\n118833 33\n120011 14\n");
        checkPatchesAs("SunOS", "5.10", "solaris", "5.10", new String[] {"118833", "36"},
                new String[] {"120011", "15"}, new String[] {"119254", "1"},
                "120011 14 was detected", "119254 was not detected");
    }

    @Test
    public void windowsChecksTheServicePack() throws IOException {
        // The entry's name Windows Server 2008 matches this longer os.name, as the OK result below
        // shows.
        System.setProperty("os.name", "Windows Server 2008 R2");
        System.setProperty("os.version", "6.1");
        System.setProperty("sun.os.patch.level", "Service Pack 1");
        writePrereqFile(OFFERING, "windows", os("Windows Server 2008", "6.1", patch("sp", "1", "Service Pack 1")));
        assertEquals(IStatus.OK, check(OFFERING).getSeverity());

        writePrereqFile(OFFERING, "windows", os("Windows Server 2008", "6.1", patch("sp", "2", "Service Pack 2")));
        // The line uses the description's wording, Service Pack 1, rather than the patch name sp.
        assertStatus(IStatus.ERROR, "Service Pack 1 was detected, lower than the required Service Pack 2.", check(OFFERING));

        // An empty patch level yields no version, so the service pack counts as not detected.
        System.setProperty("sun.os.patch.level", "");
        assertStatus(IStatus.ERROR, "Service Pack was not detected", check(OFFERING));
    }
}
