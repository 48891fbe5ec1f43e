package net.brirodor.modules.workflow.gui;

import java.awt.Component;

import net.brirodor.modules.workflow.WorkflowStep;

/**
 * The notify calls are made by the controller around navigation. Implementations should not rely
 * on strict pairing between them.
 */
public interface WizardStep
	extends WorkflowStep
{
	/**
	 * @return the wizard step display title
	 */
	String getTitle();
	
	
	/**
	 * @return the step-specific UI component
	 */
	Component getUI();
	
	
	/**
	 * notify step started. 
	 */
	void notifyStarted();
	
	
	/**
	 * notify step aborted.
	 */
	void notifyAborted();
	
	
	/**
	 * notify step completed.
	 */
	void notifyCompleted();
}
