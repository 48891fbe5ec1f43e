/*
 * Completed-steps check typed for map data, so it fits where a WorkflowConditionObject is
 * required.
 */
package net.brirodor.modules.workflow;

import java.util.Map;

public class WorkflowConditionObjectStepsCompleted<TStep extends WorkflowStep> extends WorkflowConditionStepsCompleted<Map<String, Object>, TStep> implements WorkflowConditionObject<TStep> {
	private static final long serialVersionUID = 4421515056523440317L;

	public WorkflowConditionObjectStepsCompleted(String pName, String ... pCompletedStepNames) {
		super(pName, pCompletedStepNames);
	}
}
