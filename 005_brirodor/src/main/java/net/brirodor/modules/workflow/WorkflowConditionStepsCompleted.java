/*
 * Condition that holds once every listed step name is in the state's set of completed step names;
 * it works with any data type.
 */
package net.brirodor.modules.workflow;

import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.ReadOnlySet;

public class WorkflowConditionStepsCompleted<TData, TStep extends WorkflowStep> extends WorkflowConditionBase<TData, TStep> {
	private static final long serialVersionUID = 5341993410291762730L;

	private final String[] mCompletedStepNames;
	
	public WorkflowConditionStepsCompleted(String pName, String ... pCompletedStepNames) {
		super(pName);
		// Copied so that later changes to the caller's array do not alter the condition.
		mCompletedStepNames = pCompletedStepNames.clone();
	}

	@Override
	public final boolean isFulfilled(WorkflowState<TData, TStep> pState) {
		final ReadOnlySet completedStepNames = pState.getCompletedStepNames();
		// Returns false at the first name that is not yet completed; an empty list is always
		// fulfilled. Order and duplicates in the list do not change the result.
		for (String stepName : mCompletedStepNames)
			if (!completedStepNames.contains(stepName))
				return false;
		return true;
	}
	
	@Override
	protected boolean isEqual(Object pOther) {
		WorkflowConditionStepsCompleted<?, ?> other = (WorkflowConditionStepsCompleted<?, ?>) pOther;
		return super.isEqual(pOther) && EqualTool.equals(mCompletedStepNames, other.mCompletedStepNames);
	}
	
	@Override
	protected int computeHashCode() {
		return HashTool.combine(super.computeHashCode(), HashTool.compute(mCompletedStepNames));
	}
	
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder(super.toString());
		// For steps a and b the text ends in :(CompletedSteps[a, b]).
		builder.append(":(CompletedSteps[");
		for (int i = 0; i < mCompletedStepNames.length; i++) {
			if (i > 0) builder.append(", ");
			builder.append(mCompletedStepNames[i]);
		}
		builder.append("])");
		return builder.toString();
	}
}
