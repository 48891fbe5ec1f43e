/*
 * Listener whose stateChanged does nothing; subclasses override it to react to events.
 */
package net.brirodor.modules.workflow;

public class WorkflowStateAdapter<TData, TStep extends WorkflowStep> implements WorkflowStateListener<TData, TStep>
{
    public void stateChanged(WorkflowStateEvent<TData, TStep> event)
    {
        // nothing to do here
    }
}
