// Stand-in for the Eclipse runtime's FileLocator: finds entries of a plug-in folder as file URLs.
package org.eclipse.core.runtime;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class FileLocator {
    /** Returns the entry's URL, or null when the plug-in or the entry is missing. */
    public static URL find(File bundle, Path path, Map override) {
        if (bundle == null) {
            return null;
        }
        File entry = new File(bundle, path.toOSString());
        try {
            // Like the installer's file URLs, the path is not encoded.
            return entry.exists() ? new URL("file", "", entry.getAbsolutePath()) : null;
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public static URL toFileURL(URL url) throws IOException {
        if (!"file".equals(url.getProtocol())) {
            throw new IOException("Not a file URL: " + url);
        }
        return url;
    }
}
