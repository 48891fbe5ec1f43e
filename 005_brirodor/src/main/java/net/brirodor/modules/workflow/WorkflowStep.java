package net.brirodor.modules.workflow;

import net.brirodor.util.NamedItem;
import net.brirodor.util.ReadOnlySet;

/**
 * Identifies one step of a workflow.
 */
public interface WorkflowStep extends NamedItem
{
    /**
     * The priority of this step.
     * <p>
     * If more than one step is available, the one with the higher priority will be
     * picked.
     */
    public int getPriority();

    /**
     * The set of entry conditions that all have to be fulfilled before this step can be started.
     * <p>
     * A step may have multiple entry conditions (think of a logical AND).
     * <p>
     * Many steps may have the same entry condition (think of a logical OR).
     */
    public ReadOnlySet<String> getEntryConditionNames();

    /**
     * The set of exit conditions that all have to be fulfilled before this step can be left.
     * <p>
     * A step may have multiple exit conditions (think of a logical AND).
     * <p>
     * Many steps may have the same exit condition (think of a logical OR).
     */
    public ReadOnlySet<String> getExitConditionNames();

    /**
     * Returns <code>true</code> if a state may finish at this step, else <code>false</code>.
     */
    public boolean isTerminal();
}
