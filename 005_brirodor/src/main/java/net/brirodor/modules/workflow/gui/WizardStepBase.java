package net.brirodor.modules.workflow.gui;

import java.awt.Component;

import net.brirodor.modules.workflow.WorkflowStepImpl;
import net.brirodor.util.EqualTool;
import net.brirodor.util.Logger;
import net.brirodor.util.lang.Message;

/**
 * Base wizard step with a lazily built UI, bundle lookups on the runtime class, and final notify
 * methods that log and then call protected hooks.
 */
public abstract class WizardStepBase
	extends WorkflowStepImpl 
	implements WizardStep
{
	/**
	 * class-wide logger
	 */
	private static final Logger logger =
		Logger.getLogger(WizardStepBase.class);
	
	/**
	 * serialization id
	 */
	private static final long serialVersionUID = -3677048331907547744L;
	

	/**
	 * the step-specific UI component
	 */
	private Component mUI;
	

	/**
	 * constructor of a step with default priority and no entry
	 * condition names.
	 * @param pName the step name
	 */
	protected WizardStepBase(String pName)
	{
		super(pName);
	}

	
	/**
	 * constructor of a step with default priority and
	 * one to many entry condition names.
	 * @param pName the step name
	 * @param pConditionNames one to many entry condition names
	 */
	protected WizardStepBase(String pName, String ...pConditionNames)
	{
		super(pName, pConditionNames);
	}
	

	/**
	 * constructor of a step with default priority and no entry
	 * conditions.
	 * @param pName the step name
	 * @param pbTerminal indicates whether the step is a terminal
	 */
	protected WizardStepBase(	String pName, 
								boolean pbTerminal)
	{
		super(pName, pbTerminal);
	}

	
	/**
	 * constructor of a step with default priority and
	 * one to many entry conditions.
	 * @param pName the step name
	 * @param pbTerminal indicates whether the step is a terminal
	 * @param pConditionNames one to many entry condition names
	 */
	protected WizardStepBase(	String pName, 
								boolean pbTerminal, 
								String ...pConditionNames)
	{
		super(pName, pbTerminal, pConditionNames);
	}
	

	/**
	 * constructor of a step
	 * @param pName the step name
	 * @param pnPriority indicates the step priority
	 * @param pbTerminal indicates whether the step is a terminal
	 */
	protected WizardStepBase(	String pName, 
								int pnPriority, 
								boolean pbTerminal)
	{
		super(pName, pnPriority, pbTerminal);
	}

	
	/**
	 * constructor of a step
	 * @param pName a unique identifier of a step
	 * @param pnPriority indicates the step priority
	 * @param pbTerminal indicates whether the step is a terminal
	 * @param pConditionNames one to many entry condition names
	 */
	protected WizardStepBase(	String pName, 
								int pnPriority, 
								boolean pbTerminal,
								String ... pConditionNames)
	{
		super(pName, pnPriority, pbTerminal, pConditionNames);
	}
	

	
	/**
	 * @see net.brirodor.modules.workflow.gui.WizardStep#getTitle()
	 */
	@Override
	public String getTitle()
	{
		return getResourceString("title");
	}


	/**
	 * convenience method getting a text string from this step class
	 * localized resource bundle.
	 * @param pKey the resource bundle key
	 * @param pArgs the optional format arguments
	 * @return the localized format string.
	 */
	protected final String getResourceString(	String pKey,
												Object ...pArgs)
	{
		// getClass() resolves to the concrete subclass, so keys are looked up in that subclass's
		// bundle.
		return getResourceString(getClass(), pKey, pArgs);
	}


	/**
	 * convenience method getting a text string from the passed class
	 * localized resource bundle.
	 * @param pResbdlClass the resource bundle host class or null if to 
	 * use this class
	 * @param pKey the resource bundle key
	 * @param pArgs the optional format arguments
	 * @return the localized format string.
	 */
	protected final String getResourceString(	Class pResbdlClass,
												String pKey,
												Object ...pArgs)
	{
		Message liMessage = getResourceMessage(pResbdlClass, pKey);
		
		String liAns;
		
		if ((pArgs != null) && (pArgs.length > 0)) {
			liAns = liMessage.format(pArgs);
		} else {
			liAns = liMessage.format();
		}

		return liAns;
	}	

	
	/**
	 * convenience method getting a text message from this step class
	 * localized resource bundle.
	 * @param pKey the resource bundle key
	 * @return the localized message
	 */
	protected final Message getResourceMessage(String pKey)
	{
		return getResourceMessage(getClass(), pKey);
	}


	/**
	 * convenience method getting a text message from the passed
	 * resource bundle host class
	 * @param pResbdlClass the resource bundle host class or null if to 
	 * use this class
	 * @param pKey the resource bundle key
	 * @return the localized message
	 */
	protected final Message getResourceMessage(	Class pResbdlClass,
												String pKey)
	{
		// Null selects the runtime class of this step.
		return new Message((pResbdlClass != null) ? pResbdlClass : getClass(),	
									   pKey);
	}


	/**
	 * @see net.brirodor.modules.workflow.gui.WizardStep#getUI()
	 */
	@Override
	public final Component getUI()
	{
		// Built once on first request and cached, so every later caller gets the same component.
		// Not synchronized.
		if (mUI == null) {
			mUI = createUI();
		}
		
		return mUI;
	}

	
	/**
	 * create the step UI
	 * @return the step UI
	 */
	protected abstract Component createUI();


	/**
	 * @see net.brirodor.modules.workflow.gui.WizardStep#notifyStarted()
	 */
	@Override
	public final void notifyStarted()
	{
		// The guard avoids building the string when debug is off.
		if (logger.isDebugEnabled()) {
			logger.debug("started step " + getName());
		}
		
		doNotifyStarted();
	}

	
	/**
	 * derived classes may perform specific actions whenever this step
	 * is started.
	 */
	protected void doNotifyStarted()
	{
	}


	/**
	 * @see net.brirodor.modules.workflow.gui.WizardStep#notifyAborted()
	 */
	@Override
	public final void notifyAborted()
	{
		if (logger.isDebugEnabled()) {
			logger.debug("aborted step " + getName());
		}
		
		doNotifyAborted();
	}


	/**
	 * derived classes may perform specific actions when this step has
	 * beed aborted or back button pressed.
	 */
	protected void doNotifyAborted()
	{
	}


	/**
	 * @see net.brirodor.modules.workflow.gui.WizardStep#notifyCompleted()
	 */
	@Override
	public final void notifyCompleted()
	{
		if (logger.isDebugEnabled()) {
			logger.debug("completed step " + getName());
		}
		
		doNotifyCompleted();
	}


	/**
	 * derived classes may perform specific actions when this step has
	 * beed completed.
	 */
	protected void doNotifyCompleted()
	{
	}


	/**
	 * equality check
	 */
	@Override
	protected boolean isEqual(Object pThat)
	{
		// The UI takes part in equality, so two steps are equal only after both have the same UI
		// or both still have none.
		WizardStepBase that = (WizardStepBase)pThat;
		
		return super.isEqual(pThat) &&
				EqualTool.equals(mUI, that.mUI);
	}

	
	/**
	 * hash code computation
	 */
	@Override
	protected int computeHashCode()
	{
		// The lazily set mUI is left out so the hash stays the same after the first getUI().
		return super.computeHashCode();
	}	
}
