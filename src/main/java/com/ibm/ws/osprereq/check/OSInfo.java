package com.ibm.ws.osprereq.check;

import java.util.Arrays;
import java.util.Hashtable;

/**
 * One os entry of the prerequisite file: its name and version, and its patches, each with the
 * version that the patch check detected and whether it passed.
 */
public class OSInfo {
    private final Hashtable os;
    private final Hashtable[] patches;
    private final String[] detectedPatchVersions;
    private final boolean[] patchFlags;

    public OSInfo(Hashtable os, Hashtable[] patches) {
        this.os = os;
        this.patches = patches;
        detectedPatchVersions = new String[patches.length];
        Arrays.fill(detectedPatchVersions, OSPrereq.EMPTY);
        patchFlags = new boolean[patches.length];
    }

    public String getOSName() {
        return (String)os.get("name");
    }

    public String getOSVersion() {
        return (String)os.get("version");
    }

    public int getPatchSize() {
        return patches.length;
    }

    public String getOSPatchName(int i) {
        return (String)patches[i].get("name");
    }

    public String getOSPatchVersion(int i) {
        return (String)patches[i].get("version");
    }

    public String getOSPatchDescription(int i) {
        return (String)patches[i].get("description");
    }

    /** Returns OSPrereq.EMPTY when no version of the patch was detected. */
    public String getDetectedPatchVersion(int i) {
        return detectedPatchVersions[i];
    }

    public boolean getPatchFlag(int i) {
        return patchFlags[i];
    }

    void setPatchResult(int i, String detectedVersion, boolean flag) {
        detectedPatchVersions[i] = detectedVersion;
        patchFlags[i] = flag;
    }
}
