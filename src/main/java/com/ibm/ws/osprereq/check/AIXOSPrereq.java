package com.ibm.ws.osprereq.check;

/**
 * AIX: os.name and os.version; patches are filesets, their levels from lslpp.
 */
public class AIXOSPrereq extends OSPrereq {

    public AIXOSPrereq(OSInfo info) {
        super(info);
    }

    /**
     * "lslpp -Lqc NAME" prints colon-separated fields, the level third.
     */
    @Override
    protected String detectPatchVersion(String patchName) {
        String[] fields = getStandardOutputFromProcessCall(new String[] {"lslpp", "-Lqc", patchName}).split(":");
        return fields.length > 2 ? findVersion(fields[2]) : EMPTY;
    }
}
