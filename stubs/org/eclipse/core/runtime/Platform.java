// Stand-in for the Eclipse runtime's Platform: the running OS and the installed plug-ins, which are
// the folders plugins/<id> under the folder named by the property osgi.install.area (default: the
// current folder).
package org.eclipse.core.runtime;

import java.io.File;

public class Platform {
    public static String getOS() {
        String name = System.getProperty("os.name").toLowerCase();
        if (name.contains("linux")) {
            return "linux";
        } else if (name.contains("windows")) {
            return "win32";
        } else if (name.contains("aix")) {
            return "aix";
        } else if (name.contains("hp-ux")) {
            return "hpux";
        } else if (name.contains("sunos") || name.contains("solaris")) {
            return "solaris";
        }
        return "unknown";
    }

    /** Returns the plug-in's folder, or null when it is not installed. */
    public static File getBundle(String id) {
        File bundle = new File(new File(System.getProperty("osgi.install.area", "."), "plugins"), id);
        return bundle.isDirectory() ? bundle : null;
    }
}
