/*
 * Condition that holds when the state's current step has a given name; it works with any data type
 * because it reads only the step.
 */
package net.brirodor.modules.workflow;

import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

public class WorkflowConditionStepCurrent<TData, TStep extends WorkflowStep> extends WorkflowConditionBase<TData, TStep> {
	private static final long serialVersionUID = 5860257437046272876L;

	private final String mCurrentStepName;
	
	public WorkflowConditionStepCurrent(String pName, String pCurrentStepName) {
		super(pName);
		// The step name must not be null, because isFulfilled calls equals on it.
		mCurrentStepName = pCurrentStepName;
	}

	@Override
	public final boolean isFulfilled(WorkflowState<TData, TStep> pState) {
		final WorkflowStep currentStep = pState.getCurrentStep(); 
		// With no current step the result is false, not an exception; otherwise steps are matched
		// by name, not by identity.
		return currentStep != null && mCurrentStepName.equals(currentStep.getName());
	}
	
	@Override
	protected boolean isEqual(Object pOther) {
		WorkflowConditionStepCurrent<?, ?> other = (WorkflowConditionStepCurrent<?, ?>) pOther;
		return super.isEqual(pOther) && EqualTool.equals(mCurrentStepName, other.mCurrentStepName);
	}
	
	@Override
	protected int computeHashCode() {
		return HashTool.combine(super.computeHashCode(), HashTool.compute(mCurrentStepName));
	}
	
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder(super.toString());
		// For step review the text ends in :(AtStep=review).
		builder.append(":(AtStep=");
		builder.append(mCurrentStepName);
		builder.append(")");
		return builder.toString();
	}
}
