/*
 * Builds a Swing dialog holding a wizard's widgets and hands them to a WizardController through a
 * WizardDialogHost. The top shows the step title over a separator, the centre is a card panel of
 * step UIs, and the bottom is the button row. start opens a run before showing the dialog, and
 * dispose aborts any run still open.
 */
package net.brirodor.modules.workflow.gui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Frame;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.EmptyBorder;

import net.brirodor.gui.widget.CloseParentOnEscapeKeyAdapter;
import net.brirodor.gui.widget.ModalDialog;
import net.brirodor.modules.workflow.WorkflowException;
import net.brirodor.modules.workflow.WorkflowState;
import net.brirodor.util.ArgumentTool;

public class WizardDialog<TData, TStep extends WizardStep>
	extends ModalDialog
{
	/**
	 * serialization id
	 */
	private static final long serialVersionUID = -6592831981573757747L;

	
	private final Wizard<TData, TStep>         mWizard;
	private final WizardController<TData, TStep> mController;
	/**
	 * These fields are package-visible so WizardDialogHost can return them; the controller reaches
	 * them only through that host.
	 */
	final JLabel    mStepTitleLabel;
	final CardLayout                           mStepPanelLayout;
	final JPanel                               mStepPanel;

	final JButton mCancelBtn;
	final JButton mPreviousBtn;
	final JButton mNextBtn;	
	final JButton mFinishBtn;
	

	public WizardDialog(Frame         pParent,
					     boolean      pbModal,
					     Wizard<TData, TStep> pWizard)
	{
		super(pParent, pbModal);
		
		mWizard = ArgumentTool.
							nonNullArgument(pWizard, "pWizard");
		
		// The title is read once here and not refreshed later.
		this.setTitle(mWizard.getTitle());

		// Placeholder text, replaced by the current step's title once the controller shows a step.
		mStepTitleLabel = new JLabel("[Wizard Step Title]");
		mStepTitleLabel.setBorder(new EmptyBorder(10, 10, 10, 10));

		mStepPanelLayout = new CardLayout(); 
		mStepPanel = new JPanel(mStepPanelLayout);
		mStepPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

		// The cancel key is resolved against ModalDialog.class, while the other three buttons use
		// WizardDialog.class.
		mCancelBtn   = createButton("button.cancel",
				                    ModalDialog.class);
		
		mPreviousBtn = createButton("btn.back",    
				                    WizardDialog.class);
		
		mNextBtn     = createButton("btn.next",    
				                    WizardDialog.class);
		
		mFinishBtn   = createButton("btn.finish",  
				                     WizardDialog.class);
		
		// Every widget must exist before this line, because the controller's constructor fills the
		// step panel and attaches listeners to the buttons through the host at once.
		mController = new WizardController<TData, TStep>(mWizard, 
									       createHost());

		//add close-on-escape to all step UIs
		CloseParentOnEscapeKeyAdapter closeMe 
				= new CloseParentOnEscapeKeyAdapter(false, false, true);

		// Escape handling is added to the components getUI returns here, each searched
		// recursively.
		for (WizardStep lStep : mWizard.getSteps()) {
			closeMe.addRecursively(lStep.getUI());
		}

		JPanel liTitlePanel = new JPanel(new BorderLayout());
		
		liTitlePanel.add(mStepTitleLabel,   BorderLayout.CENTER);
		liTitlePanel.add(new JSeparator(),  BorderLayout.SOUTH);

		// The glue pushes Previous, Next and Finish to the right and leaves Cancel on the left.
		Box liButtonsPanel = Box.createHorizontalBox();
		liButtonsPanel.add(mCancelBtn);
		liButtonsPanel.add(Box.createHorizontalStrut(10));
		liButtonsPanel.add(Box.createHorizontalGlue());
		liButtonsPanel.add(Box.createHorizontalStrut(10));
		liButtonsPanel.add(mPreviousBtn);
		liButtonsPanel.add(Box.createHorizontalStrut(5));
		liButtonsPanel.add(mNextBtn);
		liButtonsPanel.add(Box.createHorizontalStrut(5));
		liButtonsPanel.add(mFinishBtn);
		liButtonsPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

		JPanel liButtonsPanelOuter = new JPanel(new BorderLayout());
		liButtonsPanelOuter.add(new JSeparator(), BorderLayout.NORTH);
		liButtonsPanelOuter.add(liButtonsPanel,   BorderLayout.CENTER);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(liTitlePanel, BorderLayout.NORTH);
		getContentPane().add(mStepPanel, BorderLayout.CENTER);
		getContentPane().add(liButtonsPanelOuter, BorderLayout.SOUTH);
		
		// Pressing Enter activates Next.
		getRootPane().setDefaultButton(mNextBtn);
		
		pack();
		
		// Placed after pack so the packed size is already known.
		setupSizeAndPosition(pParent);
	}


	public final void start(WorkflowState<TData, TStep> pState)
		throws WorkflowException
	{
		// If the controller's start throws, the dialog is never made visible.
		mController.start(pState);
		
		setVisible(true);
	}


	@Override
	public void dispose()
	{
		if (mController != null) { //dispose may run before the controller is set
			// abort finishes any open state, so closing the window this way behaves like Cancel.
			mController.abort();
		}
		
		super.dispose();
	}

	
	/**
	 * The host wraps this dialog and reads its package-visible widget fields.
	 */
	private WizardHost createHost()
	{
		return new WizardDialogHost(this);
	}
}
