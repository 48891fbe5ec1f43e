/*
 * Event handed to WorkflowStateListeners, pairing the state that fired it with the kind of change.
 * The state serves as the EventObject source and is also kept in a typed field, so listeners can
 * get it without a cast.
 */
package net.brirodor.modules.workflow;

import java.util.EventObject;

import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

public final class WorkflowStateEvent<TData, TStep extends WorkflowStep> extends EventObject
{
    private static final long serialVersionUID = -533042990643419014L;

    private final WorkflowState<TData, TStep> mState;

    private final WorkflowStateEventKind mKind;

    /**
     * Create a new state event.
     *
     * @param state The state that fired the event.
     * @param kind The kind of the event.
     */
    public WorkflowStateEvent(WorkflowState<TData, TStep> state, WorkflowStateEventKind kind)
    {
        // EventObject throws IllegalArgumentException for a null source, so every event needs a
        // state.
        super(state);

        mState = state;
        mKind = kind;
    }

    /**
     * The workflow state that fired this event.
     */
    public final WorkflowState<TData, TStep> getState()
    {
        return mState;
    }

    /**
     * The kind of this event.
     */
    public final WorkflowStateEventKind getKind()
    {
        return mKind;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (obj == this)
            return true;

        if (obj == null || getClass() != obj.getClass())
            return false;

        return isEqualEvent(obj);
    }

    /**
     * The states are compared with their own equals, so events from two distinct states with equal
     * steps and data compare equal. Because the state object keeps changing, an event's equality
     * and hash can change as the run moves on.
     */
    private boolean isEqualEvent(Object obj)
    {
        @SuppressWarnings("unchecked")
        final WorkflowStateEvent<TData, TStep> that = (WorkflowStateEvent<TData, TStep>)obj;

        return EqualTool.equals(this.mState, that.mState) &&
               EqualTool.equals(this.mKind, that.mKind);
    }

    @Override
    public final int hashCode()
    {
        return HashTool.combine(getClass().hashCode(), computeHashCode());
    }

    private int computeHashCode()
    {
        return HashTool.combine(HashTool.compute(mState),
                                HashTool.compute(mKind));
    }

    @Override
    public String toString()
    {
        // Prints the kind followed by the state's toString, for example STEP_STARTED AtStep=...,
        // CompletedSteps=[].
        return "" + mKind + " " + mState;
    }
}
