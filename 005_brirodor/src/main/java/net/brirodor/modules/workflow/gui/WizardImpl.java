package net.brirodor.modules.workflow.gui;

import net.brirodor.modules.workflow.WorkflowImpl;
import net.brirodor.util.lang.Message;

/**
 * A workflow with a title read from the localized bundle of the concrete subclass.
 */
public class WizardImpl<TData, TStep extends WizardStep>
	extends WorkflowImpl<TData, TStep>
	implements Wizard<TData, TStep>
{
	private static final long serialVersionUID = -646362054068937067L;
	
	/**
	 * @see net.brirodor.modules.workflow.gui.Wizard#getTitle()
	 */
	@Override
	public String getTitle()
	{
		// The key "title" is looked up in the bundle of the runtime class, so every subclass needs
		// its own entry.
		return getResourceString("title");
	}

	
	/**
	 * convenience method getting a text string from the wizard class
	 * localized resource bundle.
	 * @param pKey the resource bundle key
	 * @param pArgs the optional format arguments
	 * @return the localized format string.
	 */
	protected final String getResourceString(	String pKey,
												Object ...pArgs)
	{
		Message liMessage = new Message(getClass(), pKey);
		
		String liAns;
		
		// With no arguments, format() is used so that the text is not run through argument
		// substitution.
		if ((pArgs != null) && (pArgs.length > 0)) {
			liAns = liMessage.format(pArgs);
		} else {
			liAns = liMessage.format();
		}

		return liAns;
	}	
}
