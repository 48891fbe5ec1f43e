package net.brirodor.modules.workflow.gui;

import java.awt.CardLayout;
import java.io.Serializable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Allows host-specific abstraction of a wizard controller,
 * e.g. showing it on a modal dialog.
 */
public interface WizardHost
	extends Serializable
{
	/**
	 * request host controller to close the host
	 * @param pbDisposeHost true to dispose of the host,
	 * false to end it normally.
	 */
	void close(boolean pbDisposeHost);

	
	/**
	 * @return the wizard step title label
	 */
	JLabel getStepTitleLabel();

	
	/**
	 * @return the wizard step panel layout
	 */
	CardLayout getStepPanelLayout();

	
	/**
	 * @return the wizard step panel showing the step UI
	 */
	JPanel getStepPanel();

	
	/**
	 * @return the cancel button
	 */
	JButton getCancelButton();

	
	/**
	 * @return the previous button
	 */
	JButton getPreviousButton();

	
	/**
	 * @return the next button
	 */
	JButton getNextButton();

	
	/**
	 * @return the finish button
	 */
	JButton getFinishButton();
}
