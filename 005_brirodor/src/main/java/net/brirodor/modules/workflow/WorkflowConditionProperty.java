/*
 * Marks conditions whose workflow data is a Properties object.
 */
package net.brirodor.modules.workflow;

import java.util.Properties;

public interface WorkflowConditionProperty<TStep extends WorkflowStep> extends WorkflowCondition<Properties, TStep> {

}
