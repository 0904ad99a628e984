// Stand-in for the installer's model: an expression that the installer evaluates during a job.
package com.ibm.cic.common.core.model;

import org.eclipse.core.runtime.IStatus;

public interface ISelectionExpression {
    IStatus evaluate(EvaluationContext context);

    /** The installer's context; it adapts to the agent and the job. */
    interface EvaluationContext {
    }
}
