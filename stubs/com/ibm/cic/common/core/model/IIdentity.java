// Stand-in for the installer's model: the identity of an offering.
package com.ibm.cic.common.core.model;

public interface IIdentity {
    String getId();
}
