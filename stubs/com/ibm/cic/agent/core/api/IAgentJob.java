// Stand-in for the installer agent's API: one job of the agent on one offering.
package com.ibm.cic.agent.core.api;

import com.ibm.cic.common.core.model.IOffering;

public interface IAgentJob {
    IOffering getOffering();

    boolean isInstall();
}
