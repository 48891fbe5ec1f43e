/*
 * Kinds of change a workflow state reports to its listeners inside a WorkflowStateEvent.
 */
package net.brirodor.modules.workflow;

public enum WorkflowStateEventKind
{
    WORKFLOW_STARTED,
    WORKFLOW_ABORTED,
    WORKFLOW_FINISHED,
    STATE_DATA_CHANGED,
    STEP_STARTED,
    STEP_COMPLETED,
    STEP_ABORTED,
    STEP_WAS_RETURNED_TO;

    private static final long serialVersionUID = 7459501370348815031L;

}
