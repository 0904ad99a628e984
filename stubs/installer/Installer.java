// Stand-in for the installer that loads this plug-in: it runs one job on the offering named by the
// first argument, while checking prerequisites, evaluates the OS prerequisite selector and prints
// the status. A second argument, of any value, makes the job one that is not an install.
package installer;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.ws.osprereq.check.OSPrereqSelector;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;

public class Installer implements ISelectionExpression.EvaluationContext, IAdaptable, IAgent, IAgentJob, IOffering,
        IIdentity {
    private final String offeringId;
    private final boolean install;

    public Installer(String offeringId, boolean install) {
        this.offeringId = offeringId;
        this.install = install;
    }

    public static void main(String[] args) {
        IStatus status = new OSPrereqSelector().evaluate(new Installer(args[0], args.length < 2));
        String severity = status.getSeverity() == IStatus.ERROR ? "ERROR"
                : status.getSeverity() == IStatus.WARNING ? "WARNING" : "OK";
        System.out.println(severity + ": " + status.getMessage());
    }

    public Object getAdapter(Class adapter) {
        return adapter.isInstance(this) ? this : null;
    }

    public boolean isCheckingPrerequisites() {
        return true;
    }

    public IOffering getOffering() {
        return this;
    }

    public boolean isInstall() {
        return install;
    }

    public IIdentity getIdentity() {
        return this;
    }

    public String getId() {
        return offeringId;
    }
}
