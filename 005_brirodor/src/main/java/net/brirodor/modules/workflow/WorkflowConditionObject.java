/*
 * Marks conditions whose workflow data is a String-to-Object map.
 */
package net.brirodor.modules.workflow;

import java.util.Map;

public interface WorkflowConditionObject<TStep extends WorkflowStep> extends WorkflowCondition<Map<String, Object>, TStep> {

}
