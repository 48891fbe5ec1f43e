/*
 * Completed-steps check typed for Properties data, so it fits where a WorkflowConditionProperty is
 * required.
 */
package net.brirodor.modules.workflow;

import java.util.Properties;

public class WorkflowConditionPropertyStepsCompleted<TStep extends WorkflowStep> extends WorkflowConditionStepsCompleted<Properties, TStep> implements WorkflowConditionProperty<TStep> {
	private static final long serialVersionUID = -8009582295203658579L;

	public WorkflowConditionPropertyStepsCompleted(String pName, String ... pCompletedStepNames) {
		super(pName, pCompletedStepNames);
	}
}
