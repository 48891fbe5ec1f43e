/*
 * Drives a wizard through a host's card panel, title label and four buttons. The constructor adds
 * every step UI to the card panel under its step name, wires the buttons to the private handlers
 * and leaves all buttons disabled, because no state is open yet. start hands a state to the
 * wizard, keeps it and subscribes a listener that refreshes the buttons on data changes. Each
 * handler notifies the current step, asks the wizard to move, shows the resulting card and
 * re-derives which buttons are enabled. A WorkflowException is shown in a message dialog and does
 * not propagate.
 */
package net.brirodor.modules.workflow.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;

import net.brirodor.gui.widget.MessageDialog;
import net.brirodor.gui.widget.ModalDialog;
import net.brirodor.modules.workflow.WorkflowException;
import net.brirodor.modules.workflow.WorkflowState;
import net.brirodor.modules.workflow.WorkflowStateEvent;
import net.brirodor.modules.workflow.WorkflowStateEventKind;
import net.brirodor.modules.workflow.WorkflowStateListener;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.ExceptionTool;

public class WizardController<TData, TStep extends WizardStep>
	implements Serializable
{
	/**
	 * serialization id
	 */
	private static final long serialVersionUID = 524325608137991343L;
	
	
	private final Wizard<TData, TStep>                mWizard;
	private final WizardHost                          mHost;
	/**
	 * Reacts only to STATE_DATA_CHANGED, so enablement follows edits made inside a step; it is
	 * kept in a field so the same instance can be removed later.
	 */
	private final WorkflowStateListener<TData, TStep> mStateDataChangeListener;
	/**
	 * Null whenever no wizard run is open; every handler checks it before touching the wizard.
	 */
	private WorkflowState<TData, TStep>               mState;
	
	
	public WizardController(	Wizard<TData, TStep> pWizard,
								WizardHost           pHost)
	{
		mWizard = ArgumentTool.
						nonNullArgument(pWizard, "pWizard");
		
		mHost = ArgumentTool.
						nonNullArgument(pHost, "pHost");

		mStateDataChangeListener = new WorkflowStateListener<TData, TStep>()
		{
			@Override
			public void stateChanged(WorkflowStateEvent<TData, TStep> pEvent)
			{
				if (pEvent.getKind() == WorkflowStateEventKind.STATE_DATA_CHANGED) {
					updateButtons();
				}
			}
		};

		
		// Cards are keyed by step name, and showCurrentStep selects by getName, so both lookups
		// must yield the same string.
		for (WizardStep lStep : mWizard.getSteps()) {
			mHost.getStepPanel().add(	lStep.getUI(), 
										lStep.getName());
		}

		mHost.getCancelButton().addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent pEvent)
			{
				// The state is aborted first, then the host is closed with dispose requested.
				abortState();
				mHost.close(true);
			}
		});
		
		mHost.getPreviousButton().addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent pEvent)
			{
				goPrevious();
			}
		});
		
		mHost.getNextButton().addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent pEvent)
			{
				goNext();
			}
		});
		
		mHost.getFinishButton().addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent pEvent)
			{
				finish();
			}
		});

		// mState is still null here, so this only disables all four buttons.
		updateButtons();
	}

	
	public final void start(WorkflowState<TData, TStep> pState)
		throws WorkflowException
	{
		// If the wizard rejects the state by throwing, mState keeps its old value and no listener
		// is attached.
		mWizard.start(pState);
		
		mState = pState;
		// Removing before adding keeps the listener registered once when start is called again
		// with the same state object.
		mState.removeWorkflowStateListener(mStateDataChangeListener);
		mState.addWorkflowStateListener(mStateDataChangeListener);

		showCurrentStep();

		updateButtons();
	}

	
	public final void abort()
	{
		abortState();
	}
	
	
	private void abortState()
	{
		if (mState != null) {

			// After finish(true) the reference is dropped, so later button events fall through the
			// null checks.
			mState.finish(true);
			
			mState = null;
		}
		
		updateButtons();
	}
	

	private void goNext()
	{
		if (mState != null) {
			try {

				// The step is told it completed before the wizard evaluates the transition; if
				// evaluation throws, that notification has already happened and the shown card
				// stays unchanged.
				mState.getCurrentStep().notifyCompleted();
				
				mWizard.evaluateNextStep(mState);

				showCurrentStep();

			} catch (WorkflowException e) {
				showError(e);
			}
		}
		
		updateButtons();
	}

	
	private void goPrevious()
	{
		if (mState != null) {
			try {

				// The leaving step is told it was aborted before the wizard moves back.
				mState.getCurrentStep().notifyAborted();
				
				mWizard.goBack(mState);
				
				showCurrentStep();

			} catch (WorkflowException e) {
				showError(e);
			}
		}
		
		updateButtons();
	}

	
	private void finish()
	{
		if (mState != null) {
			try {
				
				// The step shown when Finish was pressed is kept so it can be compared after the
				// wizard finishes.
				WizardStep lCurrentStep = mState.getCurrentStep();
				lCurrentStep.notifyCompleted();
				
				mWizard.finish(mState);

				WizardStep lLastCompletedStep = mState.getLastCompletedStep();
				// The identity check stops the same step from being notified twice when it is also
				// the last completed one.
				if (lLastCompletedStep != lCurrentStep) {
					lLastCompletedStep.notifyCompleted();
				}

				// The state is cleared before closing, so a later abort from dispose finds nothing
				// to finish. The buttons are not refreshed on this path.
				mState = null;
				mHost.close(false);

			} catch (WorkflowException e) {
				showError(e);
			}
		}
	}

	
	private void showCurrentStep()
	{
		if (mState != null) {

			WizardStep lCurrentStep = mState.getCurrentStep();
			
			// Called on every display, so a step reached again by going back gets notifyStarted
			// again.
			lCurrentStep.notifyStarted();

			mHost.getStepTitleLabel().setText(lCurrentStep.getTitle());

			mHost.getStepPanelLayout().show(mHost.getStepPanel(), 
					lCurrentStep.getName());
		}
	}

	
	private void updateButtons()
	{
		// For example, an open state where canGoBack is false and canContinue is true enables
		// Cancel and Next and disables Previous.
		boolean lbOpen     = mState != null;
		boolean lbCancel   = lbOpen;
		boolean lbPrevious = lbOpen && mWizard.canGoBack(mState);
		boolean lbNext     = lbOpen && mWizard.canContinue(mState);
		boolean lbFinish   = lbOpen && mWizard.canFinish(mState);
		
		mHost.getCancelButton().setEnabled(lbCancel);
		mHost.getPreviousButton().setEnabled(lbPrevious);
		mHost.getNextButton().setEnabled(lbNext);
		mHost.getFinishButton().setEnabled(lbFinish);
	}
	

	private void showError(WorkflowException pE)
	{
		// The parent is looked up from the step panel, and the wizard title is used as the dialog
		// caption.
		MessageDialog.showNotificationMessage(ModalDialog.getParentDialogOf(mHost.getStepPanel()),
									ExceptionTool.getMessageOf(pE),
									mWizard.getTitle(),
									4,
									pE);
	}	
}
