package com.ibm.ws.osprereq.check;

/**
 * HP-UX: os.name and os.version ("B.11.31" gives 11.31); patches are products, their revisions
 * from swlist.
 */
public class HPUXOSPrereq extends OSPrereq {

    public HPUXOSPrereq(OSInfo info) {
        super(info);
    }

    /**
     * "swlist -l product NAME" prints the product's line: its name, revision and title.
     */
    @Override
    protected String detectPatchVersion(String patchName) {
        String output = getStandardOutputFromProcessCall(new String[] {"swlist", "-l", "product", patchName});
        for(String line : output.split("\n")) {
            String[] fields = line.trim().split("\\s+");
            if(fields.length > 1 && fields[0].equals(patchName)) {
                return findVersion(fields[1]);
            }
        }
        return EMPTY;
    }
}
