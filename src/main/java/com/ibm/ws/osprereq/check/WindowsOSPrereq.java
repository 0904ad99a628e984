package com.ibm.ws.osprereq.check;

/**
 * Windows: os.name and os.version; patches are service packs, from sun.os.patch.level.
 */
public class WindowsOSPrereq extends OSPrereq {
    private static final String OS_PATCH_LEVEL = "sun.os.patch.level";

    public WindowsOSPrereq(OSInfo info) {
        super(info);
    }

    /**
     * The installed service pack: "Service Pack 1" gives "1".
     */
    @Override
    protected String detectPatchVersion(String patchName) {
        return findVersion(System.getProperty(OS_PATCH_LEVEL));
    }
}
