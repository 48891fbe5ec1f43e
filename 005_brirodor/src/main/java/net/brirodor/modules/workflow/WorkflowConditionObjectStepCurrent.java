/*
 * Current-step check typed for map data, so it fits where a WorkflowConditionObject is required.
 */
package net.brirodor.modules.workflow;

import java.util.Map;

public class WorkflowConditionObjectStepCurrent<TStep extends WorkflowStep> extends WorkflowConditionStepCurrent<Map<String, Object>, TStep> implements WorkflowConditionObject<TStep> {
	private static final long serialVersionUID = 7668446066335100215L;

	public WorkflowConditionObjectStepCurrent(String pName, String pCurrentStepName) {
		super(pName, pCurrentStepName);
	}
}
