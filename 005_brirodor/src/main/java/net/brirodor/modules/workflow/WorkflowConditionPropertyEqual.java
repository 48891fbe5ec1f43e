/*
 * Condition that holds when one property has a fixed string value.
 */
package net.brirodor.modules.workflow;

import java.util.Properties;

import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

public final class WorkflowConditionPropertyEqual<TStep extends WorkflowStep> extends WorkflowConditionBase<Properties, TStep> implements WorkflowConditionProperty<TStep> {
	private static final long serialVersionUID = -3376060164717986470L;

	private final String mPropertyName;
	
	private final String mPropertyValue;

	public WorkflowConditionPropertyEqual(String pName, String pPropertyName, String pPropertyValue) {
		super(pName);
		mPropertyName = pPropertyName;
		// The expected value must not be null, because isFulfilled calls equals on it.
		mPropertyValue = pPropertyValue;
	}

	@Override
	public final boolean isFulfilled(WorkflowState<Properties, TStep> pState) {
		// getProperty also consults the defaults and returns null for a missing key or a
		// non-String value; null never equals the expected string, so such cases are not
		// fulfilled.
		return mPropertyValue.equals(pState.getData().getProperty(mPropertyName));
	}
	
	@Override
	protected boolean isEqual(Object pOther) {
		WorkflowConditionPropertyEqual<?> other = (WorkflowConditionPropertyEqual<?>) pOther;
		// Equal when the base check, the property name and the expected value all match.
		return super.isEqual(pOther) && EqualTool.equals(mPropertyName, other.mPropertyName) && EqualTool.equals(mPropertyValue, other.mPropertyValue);
	}
	
	@Override
	protected int computeHashCode() {
		return HashTool.combine(super.computeHashCode(), HashTool.compute(mPropertyName), HashTool.compute(mPropertyValue));
	}
	
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder(super.toString());
		builder.append(":(Prop[");
		builder.append(mPropertyName);
		// For property p and value x, the text ends in :(Prop[p]=='x').
		builder.append("]=='");
		builder.append(mPropertyValue);
		builder.append("')");
		return builder.toString();
	}
}
