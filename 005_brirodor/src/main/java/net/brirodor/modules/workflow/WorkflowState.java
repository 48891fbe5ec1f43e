/*
 * Contract for one run of a workflow: the run's data, the completed steps in order with a set of
 * their names, the current step, and lifecycle queries. startStep, finishCurrentStep, goBack and
 * finish are the transitions WorkflowImpl drives. Listeners can be registered, and reset clears
 * the run.
 */
package net.brirodor.modules.workflow;

import java.io.Serializable;

import net.brirodor.util.ReadOnlyList;
import net.brirodor.util.ReadOnlySet;

public interface WorkflowState<TData, TStep extends WorkflowStep> extends Serializable
{
    public TData getData();

    public ReadOnlyList<TStep> getCompletedSteps();

    public ReadOnlySet<String> getCompletedStepNames();

    public TStep getCurrentStep();

    public TStep getLastCompletedStep();

    public boolean hasStarted();

    public boolean isRunning();

    public boolean hasFinished();

    public void startStep(TStep step) throws WorkflowException;

    public void finishCurrentStep() throws WorkflowException;

    public boolean canGoBack();

    public void goBack() throws WorkflowException;

    public void finish(boolean abort);

    public void addWorkflowStateListener(WorkflowStateListener<TData, TStep> listener);

    public void removeWorkflowStateListener(WorkflowStateListener<TData, TStep> listener);

    public void reset();
}
