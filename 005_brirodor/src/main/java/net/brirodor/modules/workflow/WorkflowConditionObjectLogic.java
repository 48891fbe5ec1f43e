/*
 * Factories for NOT, AND, OR and XOR trees over map-data conditions. Evaluation, equality and the
 * text form come from WorkflowConditionLogicBase. The class also implements
 * WorkflowConditionObject, so a combined tree can be used wherever a map condition is expected.
 * Its operands are typed only as WorkflowCondition over map data, so any such condition can be
 * nested.
 */
package net.brirodor.modules.workflow;

import java.util.Map;

import net.brirodor.util.LogicalOperator;

public class WorkflowConditionObjectLogic<TStep extends WorkflowStep> extends WorkflowConditionLogicBase<Map<String, Object>, TStep> implements WorkflowConditionObject<TStep> {
	private static final long serialVersionUID = -8413493093297230466L;
	
	/**
	 * Wraps one operand, because NOT reads only the first entry.
	 */
	public static <TStep extends WorkflowStep> WorkflowConditionObjectLogic<TStep> not(String pName, WorkflowCondition<Map<String, Object>, TStep> pCondition) {
		return new WorkflowConditionObjectLogic<TStep>(pName, LogicalOperator.NOT, pCondition);
	}
	
	/**
	 * With no operands the result is always fulfilled, because AND starts true.
	 */
	public static <TStep extends WorkflowStep> WorkflowConditionObjectLogic<TStep> and(String pName, WorkflowCondition<Map<String, Object>, TStep> ... pConditions) {
		return new WorkflowConditionObjectLogic<TStep>(pName, LogicalOperator.AND, pConditions);
	}
	
	/**
	 * With no operands the result is never fulfilled, because OR starts false.
	 */
	public static <TStep extends WorkflowStep> WorkflowConditionObjectLogic<TStep> or(String pName, WorkflowCondition<Map<String, Object>, TStep> ... pConditions) {
		return new WorkflowConditionObjectLogic<TStep>(pName, LogicalOperator.OR, pConditions);
	}
	
	/**
	 * Two operands, matching XOR, which reads only entries 0 and 1.
	 */
	public static <TStep extends WorkflowStep> WorkflowConditionObjectLogic<TStep> xor(String pName, WorkflowCondition<Map<String, Object>, TStep> pCondition1, WorkflowCondition<Map<String, Object>, TStep> pCondition2) {
		return new WorkflowConditionObjectLogic<TStep>(pName, LogicalOperator.XOR, pCondition1, pCondition2);
	}

	/**
	 * Protected, so outside this package and its subclasses the factories are the way to build an
	 * instance.
	 */
	protected WorkflowConditionObjectLogic(String pName, LogicalOperator pCombinationMode, WorkflowCondition<Map<String, Object>, TStep> ... pConditions) {
		super(pName, pCombinationMode, pConditions);
	}

}
