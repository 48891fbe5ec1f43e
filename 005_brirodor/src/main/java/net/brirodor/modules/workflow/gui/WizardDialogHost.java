/*
 * Adapts WizardDialog to WizardHost by returning the dialog's package-visible widgets directly, so
 * the controller works on the same label, card panel and buttons that the dialog lays out. close
 * picks between disposing the dialog and ending it normally.
 */
package net.brirodor.modules.workflow.gui;

import java.awt.CardLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/*package*/ class WizardDialogHost
    implements WizardHost
{
    /**
     * serialization id
     */
    private static final long serialVersionUID = 2590982174159016620L;

    /**
     * dialog instance
     */ 
	final WizardDialog mDialog;
	
	/**
	 * constructor
	 * @param pDialog dialog instance
	 */
	WizardDialogHost(WizardDialog pDialog)
	{
		// Stored without a null check; every getter dereferences it.
		mDialog = pDialog;
	}
	
		
	/**
	 * @see net.brirodor.modules.workflow.gui.WizardHost#close(boolean)
	 */
	@Override
	public void close(boolean pbDisposeDialog)
	{
		// Cancel passes true, which leads to dispose and therefore to the controller's abort.
		// Finish passes false, which calls endDialog after the controller has already cleared its
		// state.
		if (pbDisposeDialog) {
			mDialog.dispose();
		} else {
			mDialog.endDialog();
		}
	}

	
	/**
	 * @see net.brirodor.modules.workflow.gui.WizardHost#getStepTitleLabel()
	 */
	@Override
	public JLabel getStepTitleLabel()
	{
		// The same label object is returned on every call, so text set by the controller appears
		// in the dialog.
		return mDialog.mStepTitleLabel;
	}


	/**
	 * @see net.brirodor.modules.workflow.gui.WizardHost#getStepPanelLayout()
	 */
	@Override
	public CardLayout getStepPanelLayout()
	{
		return mDialog.mStepPanelLayout;
	}


	/**
	 * @see net.brirodor.modules.workflow.gui.WizardHost#getStepPanel()
	 */
	@Override
	public JPanel getStepPanel()
	{
		// The controller uses this panel both as the container of step UIs and as the target for
		// CardLayout.show.
		return mDialog.mStepPanel;
	}


	/**
	 * @see net.brirodor.modules.workflow.gui.WizardHost#getCancelButton()
	 */
	@Override
	public JButton getCancelButton()
	{
		return mDialog.mCancelBtn;
	}


	/**
	 * @see net.brirodor.modules.workflow.gui.WizardHost#getPreviousButton()
	 */
	@Override
	public JButton getPreviousButton()
	{
		return mDialog.mPreviousBtn;
	}


	/**
	 * @see net.brirodor.modules.workflow.gui.WizardHost#getNextButton()
	 */
	@Override
	public JButton getNextButton()
	{
		return mDialog.mNextBtn;
	}


	/**
	 * @see net.brirodor.modules.workflow.gui.WizardHost#getFinishButton()
	 */
	@Override
	public JButton getFinishButton()
	{
		return mDialog.mFinishBtn;
	}
}
