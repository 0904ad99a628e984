// Stand-in for the installer agent's API: the agent running the job.
package com.ibm.cic.agent.core.api;

public interface IAgent {
    boolean isCheckingPrerequisites();
}
