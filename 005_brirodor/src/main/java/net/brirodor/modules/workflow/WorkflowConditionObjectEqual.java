/*
 * Condition that holds when one map entry equals a fixed expected value.
 */
package net.brirodor.modules.workflow;

import java.util.Map;

import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

public final class WorkflowConditionObjectEqual<TStep extends WorkflowStep> extends WorkflowConditionBase<Map<String, Object>, TStep> implements WorkflowConditionObject<TStep> {
	private static final long serialVersionUID = -7607224929137665584L;

	private final String mObjectName;
	
	private final Object mObjectValue;

	public WorkflowConditionObjectEqual(String pName, String pObjectName, Object pObjectValue) {
		super(pName);
		mObjectName = pObjectName;
		// The expected value must not be null, because isFulfilled calls equals on it.
		mObjectValue = pObjectValue;
	}

	@Override
	public final boolean isFulfilled(WorkflowState<Map<String, Object>, TStep> pState) {
		final Object objectValue = pState.getData().get(mObjectName);
		// Equality is tested from the expected side, so a missing key (get returns null) compares
		// as not equal and does not throw.
		return mObjectValue.equals(objectValue);
	}
	
	@Override
	protected boolean isEqual(Object pOther) {
		WorkflowConditionObjectEqual<?> other = (WorkflowConditionObjectEqual<?>) pOther;
		// Equal when the base check, the key name and the expected value all match.
		return super.isEqual(pOther) && EqualTool.equals(mObjectName, other.mObjectName) && EqualTool.equals(mObjectValue, other.mObjectValue);
	}
	
	@Override
	protected int computeHashCode() {
		return HashTool.combine(super.computeHashCode(), HashTool.compute(mObjectName), HashTool.compute(mObjectValue));
	}
	
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder(super.toString());
		builder.append(":(Obj[");
		builder.append(mObjectName);
		// For key k and value 5, the text ends in :(Obj[k]=='5').
		builder.append("]=='");
		builder.append(mObjectValue);
		builder.append("')");
		return builder.toString();
	}
}
