// Stand-in for the installer's model: an offering.
package com.ibm.cic.common.core.model;

public interface IOffering {
    IIdentity getIdentity();
}
