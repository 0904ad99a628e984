// Stand-in for the installer's logger: hands on to java.util.logging at level FINE.
package com.ibm.cic.common.logging;

public class Logger {
    private static final Logger GLOBAL = new Logger(java.util.logging.Logger.GLOBAL_LOGGER_NAME);

    private final java.util.logging.Logger logger;

    private Logger(String name) {
        logger = java.util.logging.Logger.getLogger(name);
    }

    public static Logger getLogger(Class type) {
        return new Logger(type.getName());
    }

    public static Logger getGlobalLogger() {
        return GLOBAL;
    }

    public void debug(Object message) {
        logger.fine(String.valueOf(message));
    }
}
