/*
 * Contract for a step-based workflow that keeps named conditions and named steps and drives a
 * WorkflowState passed in on each call. The workflow object holds no per-run state in its
 * signature: every progress method takes the state, so one definition can serve many runs. Callers
 * are expected to query canStart, canContinue, canGoBack or canFinish before calling start,
 * evaluateNextStep, goBack or finish. The action methods report failure through WorkflowException.
 */
package net.brirodor.modules.workflow;

import java.io.Serializable;

import net.brirodor.util.ReadOnlyNamedItemMap;

public interface Workflow<TData, TStep extends WorkflowStep> extends Serializable {
	public ReadOnlyNamedItemMap<WorkflowCondition<TData, TStep>> getConditions();
	public WorkflowCondition<TData, TStep> getCondition(String pName);

	public ReadOnlyNamedItemMap<TStep> getSteps();
	public TStep getStep(String pName);
	public boolean canStart();
	public void start(WorkflowState<TData, TStep> pState) throws WorkflowException;
	public boolean canContinue(WorkflowState<TData, TStep> pState);
	public boolean canGoBack(WorkflowState<TData, TStep> pState);
	public boolean canFinish(WorkflowState<TData, TStep> pState);
	/**
	 * Takes the state as a parameter rather than returning a step, so the next step is recorded in
	 * that state.
	 */
	public void evaluateNextStep(WorkflowState<TData, TStep> pState) throws WorkflowException;
	public void goBack(WorkflowState<TData, TStep> pState) throws WorkflowException;
	public void finish(WorkflowState<TData, TStep> pState) throws WorkflowException;
}
