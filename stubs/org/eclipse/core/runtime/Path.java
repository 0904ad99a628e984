// Stand-in for the Eclipse runtime's Path: a file-system path.
package org.eclipse.core.runtime;

import java.io.File;

public class Path {
    private final String path;

    public Path(String path) {
        this.path = path;
    }

    public String toOSString() {
        return new File(path).getPath();
    }
}
