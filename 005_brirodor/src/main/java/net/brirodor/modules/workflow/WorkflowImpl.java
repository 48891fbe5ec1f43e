/*
 * Defines a workflow as a set of named conditions and named steps, and moves a separate
 * WorkflowState through those steps; the workflow itself holds no run progress. Conditions must be
 * added before any step that names them, because addStep refuses unknown names. A run begins with
 * start. After that, evaluateNextStep or finish leave the current step once its exit conditions
 * hold, and findNextStep picks the next uncompleted step by entry conditions and priority. The
 * can* methods answer the same questions without changing the state, and goBack passes straight to
 * the state.
 */
package net.brirodor.modules.workflow;

import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.ReadOnlyNamedItemMap;
import net.brirodor.util.ReadOnlySet;
import net.brirodor.util.ShieldableNamedItemMap;

public class WorkflowImpl<TData, TStep extends WorkflowStep> implements Workflow<TData, TStep>
{
    private static final long serialVersionUID = -625755997678562226L;

    /**
     * Conditions keyed by name; addStep checks each entry and exit name a step lists against this
     * map at the time the step is added.
     */
    private final ShieldableNamedItemMap<WorkflowCondition<TData, TStep>> mConditions = new ShieldableNamedItemMap<WorkflowCondition<TData, TStep>>();

    private final ShieldableNamedItemMap<TStep> mSteps = new ShieldableNamedItemMap<TStep>();

    public final ReadOnlyNamedItemMap<WorkflowCondition<TData, TStep>> getConditions()
    {
        return mConditions;
    }

    public final WorkflowCondition<TData, TStep> getCondition(String conditionName)
    {
        return mConditions.get(conditionName);
    }

    public final void addCondition(WorkflowCondition<TData, TStep> condition)
    {
        final String conditionName = condition.getName();

        // A second condition with an existing name is refused rather than replacing the first, so
        // a name resolves to one condition.
        if (mConditions.containsName(conditionName))
            throw new IllegalArgumentException("another condition with name '" + conditionName + "' already exists in this workflow");

        mConditions.add(condition);
    }

    public final ReadOnlyNamedItemMap<TStep> getSteps()
    {
        return mSteps;
    }

    public final TStep getStep(String stepName)
    {
        return mSteps.get(stepName);
    }

    public final void addStep(TStep step)
    {
        final String stepName = step.getName();

        // All name and reference checks run before the step is stored, so a step that fails any of
        // them leaves the workflow unchanged.
        if (mSteps.containsName(stepName))
            throw new IllegalArgumentException("another step with name '" + stepName + "' already exists in this workflow");

        for (String name : step.getEntryConditionNames())
        {
            if (!mConditions.containsName(name))
                throw new IllegalArgumentException("step with name '" + stepName + "' references unknown entry condition '" + name + "'");
        }

        for (String name : step.getExitConditionNames())
        {
            if (!mConditions.containsName(name))
                throw new IllegalArgumentException("step with name '" + stepName + "' references unknown exit condition '" + name + "'");
        }

        mSteps.add(step);
    }

    /**
     * True as soon as any registered step is terminal, and false for an empty workflow; no
     * conditions are evaluated, so start can still fail when no step's entry conditions hold.
     */
    public final boolean canStart()
    {
        for (WorkflowStep step : mSteps)
        {
            if (step.isTerminal())
                return true;
        }
        return false;
    }

    public final void start(WorkflowState<TData, TStep> state) throws WorkflowException
    {
        if (state.hasFinished())
            throw new WorkflowException("the given state has already finished with step '" + state.getLastCompletedStep().getName() + "'");

        if (state.hasStarted())
            throw new WorkflowException("the given state has already started and is currently at step '" + state.getCurrentStep().getName() + "'");

        // A fresh state has no completed steps, so every step whose entry conditions hold is a
        // candidate and the highest priority wins.
        final TStep step = findNextStep(state, false);
        if (step == null)
            throw new WorkflowException("no start step is available in the given state");

        state.startStep(step);
    }

    public final boolean canContinue(WorkflowState<TData, TStep> state)
    {
        final TStep step = state.getCurrentStep();
        // Reports false for a terminal current step even when its exit conditions hold, although
        // evaluateNextStep would then complete that step and finish the state.
        return (step != null && !step.isTerminal() && areFulfilled(state, step.getExitConditionNames()));
    }

    public final boolean canGoBack(WorkflowState<TData, TStep> state)
    {
        return state.canGoBack();
    }

    public final boolean canFinish(WorkflowState<TData, TStep> state)
    {
        if (!state.hasStarted() || state.hasFinished())
            return false;

        // The current step has to be left first.
        final TStep currentStep = state.getCurrentStep();
        if (currentStep == null)
            return false;

        if (!areFulfilled(state, currentStep.getExitConditionNames()))
            return false;

        // A terminal current step whose exit conditions hold is itself the finishing step,
        // matching advance, which completes it and ends the state.
        if (currentStep.isTerminal())
            return true;

        // Otherwise another terminal step that has not been completed yet is the candidate.
        final ReadOnlySet<String> completedStepNames = state.getCompletedStepNames();

        for (TStep step : mSteps)
        {
            // Candidates mirror findNextStep with toTerminal set: uncompleted, terminal, and both
            // entry and exit conditions fulfilled, because finish starts and completes such a step
            // at once. Here they are checked before the current step is recorded as completed.
            if (step != currentStep && !completedStepNames.contains(step.getName()))
            {
                if (step.isTerminal() &&
                    areFulfilled(state, step.getEntryConditionNames()) && 
                    areFulfilled(state, step.getExitConditionNames()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Moves on by one step; if the current step's exit conditions do not hold, the call returns
     * with nothing changed and no exception.
     */
    public final void evaluateNextStep(WorkflowState<TData, TStep> state) throws WorkflowException
    {
        advance(state, false);
    }

    public final void goBack(WorkflowState<TData, TStep> state) throws WorkflowException
    {
        if (!state.canGoBack())
            throw new WorkflowException("the given state has no step to go back to");

        state.goBack();
    }

    /**
     * Ends the run in one of two ways: a terminal current step is completed, or the best
     * uncompleted terminal step whose entry and exit conditions hold is started and completed
     * right away.
     */
    public final void finish(WorkflowState<TData, TStep> state) throws WorkflowException
    {
        advance(state, true);
    }

    /**
     * Shared by evaluateNextStep and finish; toTerminal limits the search to terminal steps and
     * makes the chosen step complete at once.
     */
    private void advance(WorkflowState<TData, TStep> state, boolean toTerminal) throws WorkflowException
    {
        if (!state.hasStarted())
            throw new WorkflowException("the given state has not yet been started");

        if (state.hasFinished())
            throw new WorkflowException("the given state has already finished");

        // A started, unfinished state with nothing current cannot be advanced. Examples are a
        // state after a direct finishCurrentStep call, or after an aborted finish whose last
        // completed step is not terminal.
        if (!state.isRunning())
            throw new WorkflowException("illegal state condition: neither started nor running while not yet finished");

        final TStep step = state.getCurrentStep();

        // Can the current step be left?
        if (areFulfilled(state, step.getExitConditionNames()))
        {
            // Recording the step as completed before the search keeps findNextStep from choosing
            // it again, and conditions evaluated there receive a state that lists it among the
            // completed steps.
            state.finishCurrentStep();

            // The current step is already null here, so state.finish only fires WORKFLOW_FINISHED;
            // hasFinished turns true and the search below is skipped.
            if (step.isTerminal())
                state.finish(false);
        }

        // If no step got started, then look for the next one to go with.
        if (!state.isRunning() && !state.hasFinished())
        {
            final TStep nextStep = findNextStep(state, toTerminal);

            // The previous step has already been completed at this point, so a failed search
            // leaves the state started but with no current step.
            if (nextStep == null)
                throw new WorkflowException("no " + (toTerminal ? "terminal" : "next" ) + " step is available in the given state after step " +
                                            "'" + state.getLastCompletedStep().getName() + "'");

            state.startStep(nextStep);

            // When finishing, the terminal step that was just started is completed at once with
            // both its entry and exit conditions checked by findNextStep.
            if (toTerminal)
                state.finish(false);
        }
    }

    /**
     * Returns the qualifying uncompleted step with the highest priority, or null if none
     * qualifies. Because the comparison is strict, the first step met in mSteps' iteration wins a
     * tie; for example, priorities 5, 7, 7 pick the first 7.
     */
    private TStep findNextStep(WorkflowState<TData, TStep> state, boolean toTerminal)
    {
        final ReadOnlySet<String> completedStepNames = state.getCompletedStepNames();

        TStep bestStep = null;

        for (TStep step : mSteps)
        {
            if ((step.isTerminal() || !toTerminal) &&
                !completedStepNames.contains(step.getName()) &&
                areFulfilled(state, step.getEntryConditionNames()) &&
                (!toTerminal || areFulfilled(state, step.getExitConditionNames())))
            {
                if (bestStep == null || bestStep.getPriority() < step.getPriority())
                    bestStep = step;
            }
        }
        return bestStep;
    }

    /**
     * Stops at the first condition that does not hold; an empty name set passes trivially, so a
     * step without entry conditions always passes the entry check.
     */
    private boolean areFulfilled(WorkflowState<TData, TStep> state, Iterable<String> conditionNames)
    {
        for (String name : conditionNames)
        {
            final WorkflowCondition<TData, TStep> condition = mConditions.get(name);
            if (!condition.isFulfilled(state))
                return false;
        }
        return true;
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
     * Called only by equals after the null and exact-class checks, so the cast cannot fail; two
     * workflows are equal when their condition maps and step maps are equal.
     */
    protected boolean isEqual(Object obj)
    {
        @SuppressWarnings("unchecked")
        final WorkflowImpl<TData, TStep> that = (WorkflowImpl<TData, TStep>) obj;

        return EqualTool.equals(this.mConditions, that.mConditions) &&
               EqualTool.equals(this.mSteps, that.mSteps);
    }

    @Override
    public final int hashCode()
    {
        // Mixing in the class hash matches the class check in equals; subclasses extend
        // computeHashCode alongside isEqual.
        return HashTool.combine(getClass().hashCode(), computeHashCode());
    }

    protected int computeHashCode()
    {
        return HashTool.combine(HashTool.compute(mConditions),
                                HashTool.compute(mSteps));
    }

    @Override
    public String toString()
    {
        // Builds an indented multi-line listing of every condition, then every step, each step
        // followed by its entry and exit condition name sets.
        final StringBuilder buf = new StringBuilder();

        {
            buf.append("Workflow:\n");
            buf.append("- Conditions:\n");

            for (WorkflowCondition<TData, TStep> condition : mConditions)
            {
                buf.append("  - ");
                buf.append(condition);
                buf.append("\n");
            }

            buf.append("- Steps:\n");

            for (TStep step : mSteps)
            {
                buf.append("  - ");
                buf.append(step);
                buf.append("\n");

                buf.append("    - Entry conditions: ");
                buf.append(step.getEntryConditionNames());
                buf.append("\n");

                buf.append("    - Exit conditions:  ");
                buf.append(step.getExitConditionNames());
                buf.append("\n");
            }
        }

        return buf.toString();
    }
}
