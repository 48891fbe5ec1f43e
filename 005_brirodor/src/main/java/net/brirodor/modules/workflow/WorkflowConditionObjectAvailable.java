/*
 * Condition that holds only when every listed name is a key in the state's map data.
 */
package net.brirodor.modules.workflow;

import java.util.Map;

import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

public final class WorkflowConditionObjectAvailable<TStep extends WorkflowStep> extends WorkflowConditionBase<Map<String, Object>, TStep> implements WorkflowConditionObject<TStep> {
	private static final long serialVersionUID = -4309167428165239658L;

	private final String[] mObjectNames;
	
	public WorkflowConditionObjectAvailable(String pName, String ... pObjectNames) {
		super(pName);
		// Copied so that later changes to the caller's array do not alter the condition.
		mObjectNames = pObjectNames.clone();
	}

	@Override
	public final boolean isFulfilled(WorkflowState<Map<String, Object>, TStep> pState) {
		final Map<String, Object> data = pState.getData();
		// Only key presence is tested, so a key mapped to null still counts. The loop returns
		// false at the first missing name, and an empty name list is always fulfilled.
		for (String objectName : mObjectNames)
			if (!data.containsKey(objectName))
				return false;
		return true;
	}
	
	@Override
	protected boolean isEqual(Object pOther) {
		// The cast relies on the base equality check having matched the other object's type first.
		WorkflowConditionObjectAvailable<?> other = (WorkflowConditionObjectAvailable<?>) pOther;
		return super.isEqual(pOther) && EqualTool.equals(mObjectNames, other.mObjectNames);
	}
	
	@Override
	protected int computeHashCode() {
		return HashTool.combine(super.computeHashCode(), HashTool.compute(mObjectNames));
	}
	
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder(super.toString());
		// For names a and b the text ends in :(ObjsAvail[a, b]).
		builder.append(":(ObjsAvail[");
		for (int i = 0; i < mObjectNames.length; i++) {
			if (i > 0) builder.append(", ");
			builder.append(mObjectNames[i]);
		}
		builder.append("])");
		return builder.toString();
	}
}
