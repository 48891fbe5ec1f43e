/*
 * Factories for combining generic conditions with NOT, AND, OR or XOR, all evaluated by
 * WorkflowConditionLogicBase. The protected constructor leaves these four methods as the usual way
 * to build one, and each method fixes how many operands the operator reads.
 */
package net.brirodor.modules.workflow;

import net.brirodor.util.LogicalOperator;

public class WorkflowConditionLogic<TData, TStep extends WorkflowStep> extends WorkflowConditionLogicBase<TData, TStep> {
	private static final long serialVersionUID = 2472804780849215103L;
	
	/**
	 * Wraps exactly one operand, since NOT evaluation reads only the first entry.
	 */
	public static <TData, TStep extends WorkflowStep> WorkflowConditionLogic<TData, TStep> not(String pName, WorkflowCondition<TData, TStep> pCondition) {
		return new WorkflowConditionLogic<TData, TStep>(pName, LogicalOperator.NOT, pCondition);
	}
	
	/**
	 * With no conditions passed, the result is always fulfilled, because the AND loop never sets
	 * false.
	 */
	public static <TData, TStep extends WorkflowStep> WorkflowConditionLogic<TData, TStep> and(String pName, WorkflowCondition<TData, TStep> ... pConditions) {
		return new WorkflowConditionLogic<TData, TStep>(pName, LogicalOperator.AND, pConditions);
	}
	
	/**
	 * With no conditions passed, the result is never fulfilled, because the OR loop never sets
	 * true.
	 */
	public static <TData, TStep extends WorkflowStep> WorkflowConditionLogic<TData, TStep> or(String pName, WorkflowCondition<TData, TStep> ... pConditions) {
		return new WorkflowConditionLogic<TData, TStep>(pName, LogicalOperator.OR, pConditions);
	}
	
	/**
	 * Takes exactly two operands, matching XOR evaluation, which reads entries 0 and 1.
	 */
	public static <TData, TStep extends WorkflowStep> WorkflowConditionLogic<TData, TStep> xor(String pName, WorkflowCondition<TData, TStep> pCondition1, WorkflowCondition<TData, TStep> pCondition2) {
		return new WorkflowConditionLogic<TData, TStep>(pName, LogicalOperator.XOR, pCondition1, pCondition2);
	}

	protected WorkflowConditionLogic(String pName, LogicalOperator pCombinationMode, WorkflowCondition<TData, TStep> ... pConditions) {
		super(pName, pCombinationMode, pConditions);
	}

}
