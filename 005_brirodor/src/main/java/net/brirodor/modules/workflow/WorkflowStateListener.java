package net.brirodor.modules.workflow;

/**
 * Called synchronously on the thread that changes the state.
 */
public interface WorkflowStateListener<TData, TStep extends WorkflowStep>
{
    /**
     * This method is called by a workflow state to signal state changes.
     *
     * @param event The state event.
     */
    public void stateChanged(WorkflowStateEvent<TData, TStep> event);
}
