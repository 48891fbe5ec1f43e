/*
 * Current-step check typed for Properties data, so it fits where a WorkflowConditionProperty is
 * required.
 */
package net.brirodor.modules.workflow;

import java.util.Properties;

public class WorkflowConditionPropertyStepCurrent<TStep extends WorkflowStep> extends WorkflowConditionStepCurrent<Properties, TStep> implements WorkflowConditionProperty<TStep> {
	private static final long serialVersionUID = -2112458016275362244L;

	public WorkflowConditionPropertyStepCurrent(String pName, String pCurrentStepName) {
		super(pName, pCurrentStepName);
	}
}
