/*
 * Base for named conditions: it supplies the name through NamedItemBase and leaves isFulfilled
 * abstract.
 */
package net.brirodor.modules.workflow;

import net.brirodor.util.NamedItemBase;

public abstract class WorkflowConditionBase<TData, TStep extends WorkflowStep> extends NamedItemBase implements WorkflowCondition<TData, TStep> {
	private static final long serialVersionUID = -736030077891655285L;
	
	/**
	 * Protected, so only subclasses can create a condition with a name.
	 */
	protected WorkflowConditionBase(String pName) {
		super(pName);
	}

	@Override
	public abstract boolean isFulfilled(WorkflowState<TData, TStep> pState);
}
