// Stand-in for the Eclipse runtime's Status: a plain IStatus value.
package org.eclipse.core.runtime;

public class Status implements IStatus {
    public static final IStatus OK_STATUS = new Status(OK, "unknown", OK, "OK", null);

    private final int severity;
    private final String message;

    /**
     * Drops pluginId, code and exception, which Eclipse's Status keeps.
     */
    public Status(int severity, String pluginId, int code, String message, Throwable exception) {
        this.severity = severity;
        this.message = message;
    }

    public int getSeverity() {
        return severity;
    }

    public String getMessage() {
        return message;
    }
}
