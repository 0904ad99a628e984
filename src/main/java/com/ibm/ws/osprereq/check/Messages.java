/*
 * Holds the check's message texts as public static String fields. NLS.initializeMessages fills
 * them when the class loads, matching each field to the bundle key of the same name.
 */
package com.ibm.ws.osprereq.check;

import org.eclipse.osgi.util.NLS;

/**
 * The messages of the check, read from messages.properties beside this class.
 */
public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.ws.osprereq.check.messages";

    public static String os_patch_not_supported_description_lower;
    public static String os_patch_not_supported_description_none;
    public static String os_patch_not_supported_message;
    public static String os_higher_than_supported_message;
    public static String os_not_supported_message;
    public static String os_general_exception;

    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
}
