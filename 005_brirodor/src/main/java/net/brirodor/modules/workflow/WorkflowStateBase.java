/*
 * Tracks a workflow run through three fields: an ordered list of completed steps, a set of their
 * names for lookup, and the current step. Started, running and finished are all derived from these
 * fields. Each transition method checks its preconditions, updates the fields together and fires a
 * WorkflowStateEvent to listeners kept in a lazily created list. Subclasses supply the data object
 * and call notifyDataChanged when it changes, and they extend equality, hashing and reset through
 * isEqual, computeHashCode and super.reset.
 */
package net.brirodor.modules.workflow;

import java.util.ArrayList;
import java.util.List;

import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.Logger;
import net.brirodor.util.ReadOnlyList;
import net.brirodor.util.ReadOnlySet;
import net.brirodor.util.ShieldableArrayList;
import net.brirodor.util.ShieldableHashSet;

/**
 * Holds the state of a workflow.
 */
public abstract class WorkflowStateBase<TData, TStep extends WorkflowStep> implements WorkflowState<TData, TStep>
{
    private static final Logger logger = Logger.getLogger(WorkflowStateBase.class);

    private static final long serialVersionUID = 5351957301372743609L;

    /**
     * Null until the first listener is added, and set back to null when the last one is removed,
     * so fire checks it for null.
     */
    private List<WorkflowStateListener<TData, TStep>> mListeners;

    private final ShieldableArrayList<TStep> mCompletedSteps = new ShieldableArrayList<TStep>();

    /**
     * Holds the names of the steps in mCompletedSteps; finishCurrentStep, goBack, finish and reset
     * change both together.
     */
    private ShieldableHashSet<String> mCompletedStepNames = new ShieldableHashSet<String>();

    private TStep mCurrentStep;


    protected WorkflowStateBase()
    {
        // The debug listener is attached only if debug logging is on when the state is built; the
        // inner check skips formatting events if logging is switched off later.
        if (logger.isDebugEnabled())
        {
            addWorkflowStateListener(new WorkflowStateListener<TData, TStep>()
            {
                public void stateChanged(WorkflowStateEvent<TData, TStep> event)
                {
                    if (logger.isDebugEnabled())
                        logger.debug(event.toString());
                }
            });
        }
    }

    /**
     * The data contained within the state object.
     */
    public abstract TData getData();

    protected final void notifyDataChanged()
    {
        fire(WorkflowStateEventKind.STATE_DATA_CHANGED);
    }

    public final ReadOnlyList<TStep> getCompletedSteps()
    {
        return mCompletedSteps;
    }

    public final ReadOnlySet<String> getCompletedStepNames()
    {
        return mCompletedStepNames;
    }

    public final TStep getCurrentStep()
    {
        return mCurrentStep;
    }

    public final TStep getLastCompletedStep()
    {
        return (mCompletedSteps.size() > 0 ? mCompletedSteps.get(mCompletedSteps.size() - 1) : null);
    }

    public final boolean hasStarted()
    {
        // Started means a step is current or one was completed; after goBack to the first step,
        // for example, the completed list is empty but the current step is set, so the state still
        // counts as started.
        return (mCurrentStep != null) || (mCompletedSteps.size() > 0);
    }

    public final boolean isRunning()
    {
        return (mCurrentStep != null);
    }

    public final boolean hasFinished()
    {
        // After an aborted finish whose last completed step is not terminal, this is false while
        // hasStarted is true and isRunning is false.
        return (mCurrentStep == null)
                && (mCompletedSteps.size() > 0)
                && (mCompletedSteps.get(mCompletedSteps.size() - 1).isTerminal());
    }

    public final void startStep(TStep step) throws WorkflowException
    {
        if (step == null)
            throw new WorkflowException("given step is null");

        if (mCurrentStep != null)
            throw new WorkflowException("step '" + mCurrentStep.getName() + "' is still current");

        // Completed steps are identified by name, so a different step object with the name of a
        // completed step is refused.
        if (mCompletedStepNames.contains(step.getName()))
            throw new WorkflowException("given step is already completed");

        if (hasFinished())
            throw new WorkflowException("state already finished");

        // If this step is the first step, signal the start of the workflow.
        if (mCompletedSteps.size() == 0)
            fire(WorkflowStateEventKind.WORKFLOW_STARTED);

        mCurrentStep = step;

        fire(WorkflowStateEventKind.STEP_STARTED);
    }

    public final void finishCurrentStep() throws WorkflowException
    {
        // No current step.
        if (mCurrentStep == null)
            throw new WorkflowException("no step is current");

        // STEP_COMPLETED fires while the step is still current, so listeners read it through
        // getCurrentStep before the list, the name set and the current step are updated.
        fire(WorkflowStateEventKind.STEP_COMPLETED);

        mCompletedSteps.add(mCurrentStep);
        mCompletedStepNames.add(mCurrentStep.getName());
        mCurrentStep = null;
    }

    public final boolean canGoBack()
    {
        return (mCurrentStep != null && mCompletedSteps.size() > 0);
    }

    public final void goBack() throws WorkflowException
    {
        final int completedStepCount = mCompletedSteps.size();

        // No steps to go back to.
        if (completedStepCount == 0)
            throw new WorkflowException("no steps to go back to");

        // No currently running step to go back from.
        if (mCurrentStep == null)
            throw new WorkflowException("no step current to go back from");

        // Can't go back in finished state.
        if (hasFinished())
            throw new WorkflowException("can not go back in finished workflow");

        // STEP_ABORTED fires with the step being left still current; that step is then dropped and
        // not recorded anywhere.
        fire(WorkflowStateEventKind.STEP_ABORTED);

        // The last completed step becomes current again and leaves both the list and the name set:
        // completed [A, B] with C current becomes completed [A] with B current, and
        // STEP_WAS_RETURNED_TO fires with B current.
        mCurrentStep = mCompletedSteps.remove(completedStepCount - 1);
        mCompletedStepNames.remove(mCurrentStep.getName());

        fire(WorkflowStateEventKind.STEP_WAS_RETURNED_TO);
    }

    /**
     * Never throws; if nothing is current, only the workflow event fires. Afterwards hasFinished
     * is true only if the last completed step is terminal, so an abort or a non-terminal
     * completion leaves the state unfinished.
     */
    public final void finish(boolean aborted)
    {
        // Finish off currently active step, either complete it or abort it.
        if (mCurrentStep != null)
        {
            if (aborted)
            {
                fire(WorkflowStateEventKind.STEP_ABORTED);
                mCurrentStep = null;
            }
            else
            {
                fire(WorkflowStateEventKind.STEP_COMPLETED);
                mCompletedSteps.add(mCurrentStep);
                mCompletedStepNames.add(mCurrentStep.getName());
                mCurrentStep = null;
            }
        }

        // Signal the end of the state.
        fire(aborted ? WorkflowStateEventKind.WORKFLOW_ABORTED : WorkflowStateEventKind.WORKFLOW_FINISHED);
    }

    public final void addWorkflowStateListener(WorkflowStateListener<TData, TStep> listener)
    {
        if (listener != null)
        {
            if (mListeners == null)
                mListeners = new ArrayList<WorkflowStateListener<TData, TStep>>(5);

            // Duplicates, judged by equals through indexOf, are ignored, so each listener is
            // called once per event.
            if (mListeners.indexOf(listener) < 0)
                mListeners.add(listener);
        }
    }

    public final void removeWorkflowStateListener(WorkflowStateListener<TData, TStep> listener)
    {
        if (listener != null && mListeners != null)
        {
            if (mListeners.indexOf(listener) >= 0)
                mListeners.remove(listener);

            if (mListeners.size() == 0)
                mListeners = null;
        }
    }

    /**
     * Builds one event shared by every listener and calls the listeners in the order they were
     * added. A listener that adds or removes listeners during the call changes the list under
     * iteration and can make the loop fail with ConcurrentModificationException. An exception from
     * a listener ends the loop and propagates to the transition that fired.
     */
    private void fire(WorkflowStateEventKind kind)
    {
        if (mListeners != null && mListeners.size() > 0)
        {
            WorkflowStateEvent<TData, TStep> event = new WorkflowStateEvent<TData, TStep>(this, kind);

            for(WorkflowStateListener<TData, TStep> listener : mListeners)
            {
                listener.stateChanged(event);
            }
        }
    }

    /**
     * Clears progress but keeps listeners, and fires STATE_DATA_CHANGED rather than a workflow
     * event; subclasses clear their data first and then call this, so listeners see the emptied
     * data.
     */
    public void reset()
    {
        mCurrentStep = null;
        mCompletedSteps.clear();
        mCompletedStepNames.clear();
        notifyDataChanged();
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (obj == this)
            return true;

        if (obj == null || getClass() != obj.getClass())
            return false;

        return isEqual(obj);
    }

    /**
     * Compares completed steps in order and the current step; listeners are left out, and so is
     * the name set, which follows from the list. Subclasses add their data and call this first.
     */
    protected boolean isEqual(Object obj)
    {
        @SuppressWarnings("unchecked")
        final WorkflowStateBase<TData, TStep> that = (WorkflowStateBase<TData, TStep>) obj;

        return EqualTool.equals(this.mCompletedSteps, that.mCompletedSteps) &&
               EqualTool.equals(this.mCurrentStep, that.mCurrentStep);
    }

    @Override
    public final int hashCode()
    {
        return HashTool.combine(getClass().hashCode(), computeHashCode());
    }
    
    protected int computeHashCode()
    {
        return HashTool.combine(HashTool.compute(mCompletedSteps),
                                HashTool.compute(mCurrentStep));
    }

    @Override
    public String toString()
    {
        // Prints the current step with its own toString and the completed steps by name; after a
        // run that finished with A then B, for example, the output is AtStep=null,
        // CompletedSteps=[A, B].
        final StringBuilder buf = new StringBuilder();
        
        buf.append("AtStep=");
        buf.append(mCurrentStep);

        buf.append(", CompletedSteps=[");
        {
            final int size = mCompletedSteps.size();
            for (int i = 0; i < size; i++)
            {
                if (i > 0)
                    buf.append(", ");
                buf.append(mCompletedSteps.get(i).getName());
            }
        }
        buf.append("]");

        return buf.toString();
    }
}
