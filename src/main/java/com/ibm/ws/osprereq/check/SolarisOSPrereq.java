package com.ibm.ws.osprereq.check;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Solaris: os.name ("SunOS") and os.version; patches are patch ids, whose highest installed
 * revision is read from showrev.
 */
public class SolarisOSPrereq extends OSPrereq {

    public SolarisOSPrereq(OSInfo info) {
        super(info);
    }

    /**
     * "showrev -p" prints a "Patch: ID-REV ..." line per installed revision.
     */
    @Override
    protected String detectPatchVersion(String patchName) {
        String output = getStandardOutputFromProcessCall(new String[] {"showrev", "-p"});
        Matcher matcher = Pattern.compile("Patch: " + Pattern.quote(patchName) + "-(\\d+)").matcher(output);
        int highest = -1;
        while(matcher.find()) {
            highest = Math.max(highest, Integer.parseInt(matcher.group(1)));
        }
        return highest < 0 ? EMPTY : String.valueOf(highest);
    }
}
