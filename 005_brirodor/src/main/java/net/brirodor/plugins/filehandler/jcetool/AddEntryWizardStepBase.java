package net.brirodor.plugins.filehandler.jcetool;

import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import net.brirodor.gui.widget.MessageDialog;
import net.brirodor.gui.widget.ModalDialog;
import net.brirodor.modules.workflow.gui.WizardStepBase;
import net.brirodor.util.ExceptionTool;
import net.brirodor.util.Pair;

/**
 * Base of all add-entry wizard steps; holds the shared wizard state and runs each step's
 * completion work.
 */
public abstract class AddEntryWizardStepBase extends WizardStepBase {
	private static final long serialVersionUID = 145299032898376807L;
	
	private final AddEntryWizardState mState;

	protected AddEntryWizardStepBase(String name, AddEntryWizardState state) {
		
		super(name);
		
		mState = state;
		 
	}
	
	/**
	 * terminal (whether the step can end the wizard) is passed through unchanged to WizardStepBase.
	 */
	protected AddEntryWizardStepBase(String name, boolean terminal, AddEntryWizardState state) {
		
		super(name, terminal);
		
		mState = state;
		
	}

	public final AddEntryWizardState getState() {
		
		return mState;
		
	}
	
	/**
	 * Create a box with radio buttons.
	 * 
	 * @param actionListenerOrNull action listener (if any) for buttons
	 * @param texts texts of radio buttons
	 * @return [ buttons, box ].
	 */
	protected final Pair<JRadioButton[], Box> createRawRadioButtonBox(ActionListener actionListenerOrNull, String... texts) {
		
		return createRadioButtonBox(false, actionListenerOrNull, true, texts);
		
	}
	
	/**
	 * Create a box with radio buttons (vertical) with listener.
	 * 
	 * @param actionListenerOrNull action listener (if any) for buttons
	 * @param keys resource keys for radio button texts
	 * @return [buttons, box]
	 */
	protected final Pair<JRadioButton[], Box> createResRadioButtonBox(ActionListener actionListenerOrNull, String... keys) {
		
		return createRadioButtonBox(true, actionListenerOrNull, true, keys);
		
	}
	
	/**
	 * Create a box with radio buttons with listener.
	 * 
	 * @param useResourceNotText treat text as resource key
	 * @param actionListenerOrNull action listener (if any) for buttons
	 * @param vertical <code>true</code> -> vertical box, <code>false</code> -> horizontal box
	 * @param texts text of radio buttons
	 * @return [buttons, box]
	 */
	protected final Pair<JRadioButton[], Box> createRadioButtonBox(
			boolean useResourceNotText,
			ActionListener actionListenerOrNull,
			boolean vertical,
			String... texts) {
		
		int ll = texts.length;
		JRadioButton[] buttons = new JRadioButton[ll];
		ButtonGroup buttonGroup = new ButtonGroup();
		Box result = (vertical) ? Box.createVerticalBox() : Box.createHorizontalBox();
		for (int i = 0; i < ll; i++) {
			String text = texts[i];
			buttons[i] = new JRadioButton((useResourceNotText) ? this.getResourceString(text) : text);
			if (actionListenerOrNull != null) {
				buttons[i].addActionListener(actionListenerOrNull);
			}
			buttonGroup.add(buttons[i]);
			result.add(buttons[i]);
		}
		return new Pair<JRadioButton[], Box>(buttons, result);
		
	}
	
	/**
	 * Final so subclasses add their work in doCompletion instead; the superclass notification runs
	 * first, then any exception from doCompletion is shown to the user and not rethrown.
	 */
	@Override
	protected final void doNotifyCompleted() {
		
		super.doNotifyCompleted();
		
		try {
			doCompletion();
		} catch (Exception e) {
			this.showExceptionDialog(e);
		}
		
	}
	
	protected void doCompletion() throws Exception {
		// no completion by default
	}
	
	/**
	 * The parent dialog is looked up from this step's UI so the message is shown over the wizard.
	 */
	protected final void showExceptionDialog(Exception exception) {

		MessageDialog.showNotificationMessage(
				ModalDialog.getParentDialogOf(this.getUI()),
				ExceptionTool.getMessageOf(exception),
				this.getTitle(),
				MessageDialog.KIND_ERROR,
				exception
			);
		
	}
	
}
