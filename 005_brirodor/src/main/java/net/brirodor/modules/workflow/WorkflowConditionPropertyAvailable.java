/*
 * Condition that holds only when every listed name is present in the state's Properties.
 */
package net.brirodor.modules.workflow;

import java.util.Properties;

import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

public final class WorkflowConditionPropertyAvailable<TStep extends WorkflowStep> extends WorkflowConditionBase<Properties, TStep> implements WorkflowConditionProperty<TStep> {
	private static final long serialVersionUID = -2537334395537026006L;

	private final String[] mPropertyNames;
	
	public WorkflowConditionPropertyAvailable(String pName, String ... pPropertyNames) {
		super(pName);
		// Copied so that later changes to the caller's array do not alter the condition.
		mPropertyNames = pPropertyNames.clone();
	}

	@Override
	public final boolean isFulfilled(WorkflowState<Properties, TStep> pState) {
		final Properties data = pState.getData();
		// containsKey looks only at the Properties table itself, not at its defaults, so a name
		// that only a default supplies counts as missing. An empty list is always fulfilled.
		for (String propertyName : mPropertyNames)
			if (!data.containsKey(propertyName))
				return false;
		return true;
	}
	
	@Override
	protected boolean isEqual(Object pOther) {
		// The cast relies on the base equality check having matched the type first.
		WorkflowConditionPropertyAvailable<?> other = (WorkflowConditionPropertyAvailable<?>) pOther;
		return super.isEqual(pOther) && EqualTool.equals(mPropertyNames, other.mPropertyNames);
	}
	
	@Override
	protected int computeHashCode() {
		return HashTool.combine(super.computeHashCode(), HashTool.compute(mPropertyNames));
	}
	
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder(super.toString());
		// For names a and b the text ends in :(PropsAvail[a, b]).
		builder.append(":(PropsAvail[");
		for (int i = 0; i < mPropertyNames.length; i++) {
			if (i > 0) builder.append(", ");
			builder.append(mPropertyNames[i]);
		}
		builder.append("])");
		return builder.toString();
	}
}
