// Stand-in for the installer's message binding: hands on to org.eclipse.osgi.util.NLS.bind.
package com.ibm.cic.common.core.model.internal;

public class NLS extends org.eclipse.osgi.util.NLS {
}
