package net.brirodor.modules.workflow.gui;

import net.brirodor.modules.workflow.Workflow;

/**
 * A workflow whose steps carry UI and which has a display title.
 */
public interface Wizard<TData, TStep extends WizardStep>
	extends Workflow<TData, TStep>
{
	/**
	 * @return the wizard display title
	 */
	String getTitle();
}
