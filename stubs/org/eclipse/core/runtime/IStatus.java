// Stand-in for the Eclipse runtime's IStatus: the outcome of an operation.
package org.eclipse.core.runtime;

public interface IStatus {
    int OK = 0;
    int WARNING = 2;
    int ERROR = 4;

    int getSeverity();

    String getMessage();
}
