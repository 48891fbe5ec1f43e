/*
 * Named predicate over a workflow state, used to guard workflow decisions.
 */
package net.brirodor.modules.workflow;

import net.brirodor.util.NamedItem;

public interface WorkflowCondition<TData, TStep extends WorkflowStep> extends NamedItem {
	public boolean isFulfilled(WorkflowState<TData, TStep> state);
}
