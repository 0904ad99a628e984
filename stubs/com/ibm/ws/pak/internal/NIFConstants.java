// Stand-in for the install framework's constants.
package com.ibm.ws.pak.internal;

public class NIFConstants {
    /** Milliseconds that a command may run. */
    public static final long N_DEFAULT_PROCESS_TIME_OUT_TIME = 60000;
}
