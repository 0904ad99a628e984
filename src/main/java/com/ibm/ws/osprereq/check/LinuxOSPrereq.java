/*
 * Checks a Linux host against one prerequisite entry. The OS level is the distribution's NAME and
 * VERSION_ID from /etc/os-release, passed to the base class's checkOSLevel. A missing or
 * unreadable file ends the check with an IOException. Each patch, whatever its name, is compared
 * with the running kernel's version from os.version.
 */
package com.ibm.ws.osprereq.check;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

/**
 * Linux: the distribution's name and version from /etc/os-release; patches are kernel levels.
 */
public class LinuxOSPrereq extends OSPrereq {
    private static final String OS_RELEASE = "/etc/os-release";

    public LinuxOSPrereq(OSInfo info) {
        super(info);
    }

    @Override
    protected int isOSLevelSupported() throws IOException {
        Properties release = new Properties();
        try(Reader reader = new FileReader(OS_RELEASE)) {
            release.load(reader);
        }
        return checkOSLevel(getReleaseValue(release, "NAME"), getReleaseValue(release, "VERSION_ID"));
    }

    /**
     * The running kernel's level, whatever the patch's name.
     */
    @Override
    protected String detectPatchVersion(String patchName) {
        return findVersion(System.getProperty(OS_VERSION));
    }

    private String getReleaseValue(Properties release, String key) {
        // Removes one leading and one trailing quote, so NAME="Red Hat" gives Red Hat.
        return release.getProperty(key).replaceAll("^[\"']|[\"']$", "");
    }
}
