/*
 * Factories for NOT, AND, OR and XOR trees over Properties-data conditions. Evaluation, equality
 * and the text form come from WorkflowConditionLogicBase. The class also implements
 * WorkflowConditionProperty, so a combined tree can stand wherever a Properties condition is
 * expected. Any condition over Properties data can be nested as an operand.
 */
package net.brirodor.modules.workflow;

import java.util.Properties;

import net.brirodor.util.LogicalOperator;

public class WorkflowConditionPropertyLogic<TStep extends WorkflowStep> extends WorkflowConditionLogicBase<Properties, TStep> implements WorkflowConditionProperty<TStep> {
	private static final long serialVersionUID = -2322805774976982788L;
	
	/**
	 * Wraps one operand, because NOT reads only the first entry.
	 */
	public static <TStep extends WorkflowStep> WorkflowConditionPropertyLogic<TStep> not(String pName, WorkflowCondition<Properties, TStep> pCondition) {
		return new WorkflowConditionPropertyLogic<TStep>(pName, LogicalOperator.NOT, pCondition);
	}
	
	/**
	 * With no operands the result is always fulfilled, because AND starts true.
	 */
	public static <TStep extends WorkflowStep> WorkflowConditionPropertyLogic<TStep> and(String pName, WorkflowCondition<Properties, TStep> ... pConditions) {
		return new WorkflowConditionPropertyLogic<TStep>(pName, LogicalOperator.AND, pConditions);
	}
	
	/**
	 * With no operands the result is never fulfilled, because OR starts false.
	 */
	public static <TStep extends WorkflowStep> WorkflowConditionPropertyLogic<TStep> or(String pName, WorkflowCondition<Properties, TStep> ... pConditions) {
		return new WorkflowConditionPropertyLogic<TStep>(pName, LogicalOperator.OR, pConditions);
	}
	
	/**
	 * Two operands, matching XOR, which reads entries 0 and 1.
	 */
	public static <TStep extends WorkflowStep> WorkflowConditionPropertyLogic<TStep> xor(String pName, WorkflowCondition<Properties, TStep> pCondition1, WorkflowCondition<Properties, TStep> pCondition2) {
		return new WorkflowConditionPropertyLogic<TStep>(pName, LogicalOperator.XOR, pCondition1, pCondition2);
	}

	/**
	 * Protected, so callers elsewhere go through the factories.
	 */
	protected WorkflowConditionPropertyLogic(String pName, LogicalOperator pCombinationMode, WorkflowCondition<Properties, TStep> ... pConditions) {
		super(pName, pCombinationMode, pConditions);
	}
}
