/*
 * Evaluates a fixed operator over a fixed array of child conditions against one state, and folds
 * both the operator and the children into equality, hashing and the text form. NOT negates child 0
 * and XOR compares children 0 and 1. AND and OR walk the array and stop at the first child that
 * settles the result. Child conditions may themselves be logic conditions, so evaluation recurses
 * through the tree.
 */
package net.brirodor.modules.workflow;

import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.LogicalOperator;

public abstract class WorkflowConditionLogicBase<TData, TStep extends WorkflowStep> extends WorkflowConditionBase<TData, TStep> {
	private static final long serialVersionUID = -2859551559327851195L;
	
	private final LogicalOperator mCombinationMode;
	private final WorkflowCondition<TData, TStep> [] mCombinedConditions;
	
	protected WorkflowConditionLogicBase(String pName, LogicalOperator pCombinationMode, WorkflowCondition<TData, TStep> ... pConditions) {
		super(pName);
		mCombinationMode = pCombinationMode;
		// Copies the array so that a caller who later changes its own varargs array does not
		// change this condition.
		mCombinedConditions = pConditions.clone();
	}

	@Override
	public final boolean isFulfilled(WorkflowState<TData, TStep> pState) {
		boolean result;
		switch (mCombinationMode) {
			case NOT:
				// Any children after the first are ignored; an empty array throws
				// ArrayIndexOutOfBoundsException.
				result = !mCombinedConditions[0].isFulfilled(pState);
				break;
			case AND:
				// Starts true and stops at the first false child, so later children are not
				// evaluated; with no children it stays true.
				result = true;
				for (WorkflowCondition<TData, TStep> condition : mCombinedConditions)
					if (!condition.isFulfilled(pState)) {
						result = false;
						break;
					}
				break;
			case OR:
				// Starts false and stops at the first true child; with no children it stays false.
				result = false;
				for (WorkflowCondition<TData, TStep> condition : mCombinedConditions)
					if (condition.isFulfilled(pState)) {
						result = true;
						break;
					}
				break;
			case XOR:
				// Both children are always evaluated, because ^ does not short-circuit; with true
				// and false the result is true, and with true and true it is false.
				result = mCombinedConditions[0].isFulfilled(pState) ^ mCombinedConditions[1].isFulfilled(pState);
				break;
			default:
				throw new IllegalStateException("unsupported case: " + mCombinationMode);
		}
		return result;
	}

	@Override
	protected boolean isEqual(Object pOther) {
		WorkflowConditionLogicBase<?, ?> other = (WorkflowConditionLogicBase<?, ?>) pOther;
		// Two logic conditions are equal only if the base check, the operator and the child arrays
		// all match.
		return super.isEqual(pOther) && EqualTool.equals(mCombinationMode, other.mCombinationMode) && EqualTool.equals(mCombinedConditions, other.mCombinedConditions);
	}

	@Override
	protected int computeHashCode() {
		return HashTool.combine(super.computeHashCode(), HashTool.compute(mCombinationMode), HashTool.compute(mCombinedConditions));
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder(super.toString());
		builder.append(":");
		// The operator is printed in front only for NOT, giving for example base:NOT( c ). For the
		// other operators it appears between children, as in base:( a AND b ).
		if (mCombinationMode == LogicalOperator.NOT)
			builder.append(mCombinationMode);
		builder.append("( ");
		for (int i = 0; i < mCombinedConditions.length; i++) {
			if (i > 0) {
				builder.append(" ");
				builder.append(mCombinationMode);
				builder.append(" ");
			}
			builder.append(mCombinedConditions[i]);
		}
		builder.append(" )");
		return builder.toString();
	}
}
