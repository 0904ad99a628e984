// Stand-in for the Eclipse runtime's IAdaptable: an object that answers other types for itself.
package org.eclipse.core.runtime;

public interface IAdaptable {
    Object getAdapter(Class adapter);
}
