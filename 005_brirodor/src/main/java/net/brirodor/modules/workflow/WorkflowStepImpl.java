package net.brirodor.modules.workflow;

import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.NamedItemBase;
import net.brirodor.util.ReadOnlySet;
import net.brirodor.util.ShieldableHashSet;

/**
 * A named workflow step with a priority, a terminal flag and two sets of condition names. Equality
 * and hash cover all four fields and the name from the base class.
 */
public class WorkflowStepImpl
	extends NamedItemBase
	implements WorkflowStep
{
    /**
     * the default priority for any workflow step
     */
	public static final int DEFAULT_PRIORITY = 0;
    /**
     * no entry condition names by default
     */
	private static final String[] DEFAULT_CONDITION_NAMES = null;

    /**
     * the step priority
     */
    private int                                mnPriority;
    
    /**
     * indicate whether the step is a terminal
     */
    private boolean                            mbTerminal;

    /**
     * the transition or entry conditions
     */
    private final ShieldableHashSet<String>	   mEntryConditionNames 
    										= new ShieldableHashSet<String>();

    /**
     * the transition or exit conditions
     */
    private final ShieldableHashSet<String>	   mExitConditionNames 
										= new ShieldableHashSet<String>();
 

    /**
     * serialization id
     */
    private static final long serialVersionUID = 6417447967299515266L;

    
    /**
     * constructor of a non-terminal step with default priority.
     * @param pName the step name
     */
    public WorkflowStepImpl(String pName)
    {
    	//delegating constructor
    	this(pName, 
    		 DEFAULT_PRIORITY, 
    		 false, 
    		 DEFAULT_CONDITION_NAMES);
    }


    /**
     * constructor of a non-terminal step with default priority and
     * one to many entry condition names.
     * @param pName the step name
     * @param pConditions one to many entry condition names
     */
    public WorkflowStepImpl(String pName, String ...pConditions)
    {
    	//delegating constructor
		this(pName, 
			 DEFAULT_PRIORITY,
			 false, 
			 pConditions);
    }

    /**
     * constructor of a step with default priority.
     * @param pName the step name
     * @param pbTerminal indicates whether the step is a terminal
     */
    public WorkflowStepImpl(String pName, boolean pbTerminal)
    {
		//delegating constructor
    	this(pName,
    		 DEFAULT_PRIORITY, 
    		 pbTerminal, 
    		 DEFAULT_CONDITION_NAMES);
    }

    /**
     * constructor of a step with default priority and
     * one to many entry condition names.
     * @param pName the step name.
     * @param pbTerminal indicates whether the step is a terminal
     * @param pConditions one to many entry condition names
     */
	public WorkflowStepImpl(	String pName, 
								boolean pbTerminal, 
								String ...pConditions)
	{
		//delegating constructor
		this(pName, 
	  		 DEFAULT_PRIORITY, 
	  		 pbTerminal, 
	  		 pConditions);
	}

    /**
     * constructor of a step with priority.
     * @param pName the step name.
     * @param pnPriority indicates the step priority 
     * @param pbTerminal indicates whether the step is a terminal
     */
    public WorkflowStepImpl(String pName, int pnPriority, boolean pbTerminal)
    {
		//delegating constructor
		this(	pName, 
				pnPriority, 
				pbTerminal, 
				DEFAULT_CONDITION_NAMES);
    }
    
    /**
     * constructor of a step with priority and
     * one to many entry conditions.
     * @param pName a unique identifier of a step
     * @param pnPriority indicates the step priority
     * @param pbTerminal indicates whether the step is a terminal
     * @param pConditions one to many entry condition names, may be null
     */
    public WorkflowStepImpl(String pName, 
							int pnPriority, 
							boolean pbTerminal, 
							String ...pConditions)
    {
        // All overloads end here, so a null condition array from the shorter constructors only
        // leaves the entry set empty.
        super(pName);

        mnPriority = pnPriority;
        mbTerminal = pbTerminal;

        // Null means no entry conditions. Null elements inside a non-null array are added as they
        // are, and duplicate names collapse because the target is a set.
        if (pConditions != null) {
        	for (String lsName : pConditions) {
        		mEntryConditionNames.add(lsName);
        	}
        }
    }

	/**
	 * getter of the step priority.
	 * @return the priority of the step
	 */
	@Override
	public final int getPriority()
	{
	    // Priority is not range checked. Any int, including negatives, is kept as given.
	    return mnPriority;
	}


	/**
	 * setter of the step priority 
	 * @param pnPriority the priority to set
	 */
	public final void setPriority(int pnPriority)
	{
	    // Priority takes part in equality and hashing, so changing it on a step that is held in a
	    // hash-based collection leaves that step in the wrong bucket.
	    mnPriority = pnPriority;
	}

    /**
     * getter of the entry or transition conditions attached to this step.
     * @return the shield of the set of entry or transition
     * conditions attached to this step
     */
    @Override
    public final ReadOnlySet<String> getEntryConditionNames()
    {
        // The same set object is returned as the mutable one below. Callers see later changes made
        // through entryConditionNames().
        return mEntryConditionNames;
    }

    /**
     * getter of the entry or transition conditions attached to this step.
     * @return the actual entry or transition condition names 
     * attached to this step
     */
    public final ShieldableHashSet<String> entryConditionNames()
    {
        // This gives direct write access. Edits change equality and the hash code of this step.
        return mEntryConditionNames;
    }

    /**
     * getter of the exit or result conditions attached to this step.
     * @return the shield of exit or result condition names 
     * the set of exit or result conditions attached to this step
     */
    @Override
    public final ReadOnlySet<String> getExitConditionNames()
    {
        return mExitConditionNames;
    }

    /**
     * getter of the exit or result conditions attached to this step.
     * @return the actual exit ore result condition names attached to this step
     */
    public final ShieldableHashSet<String> exitConditionNames()
    {
        // Exit conditions are only filled through this accessor, because no constructor takes
        // them.
        return mExitConditionNames;
    }

    /**
     * getter of the terminal flag
     * @return true if the is a terminal
     */
    @Override
    public final boolean isTerminal()
    {
        return mbTerminal;
    }

    /**
     * setter of the terminal flag
     * @param pbTerminal true if the step is a terminal
     */
    public final void setTerminal(boolean pbTerminal)
    {
        // The terminal flag is part of equality and hashing, like priority.
        mbTerminal = pbTerminal;
    }

    /**
     * equality check
     */
    @Override
    protected boolean isEqual(Object pThat)
    {
    	// The cast assumes the base class has already checked that the runtime types match. Any
    	// other type throws ClassCastException here.
    	WorkflowStepImpl that = (WorkflowStepImpl)pThat;

        return  super.isEqual(that) &&
                
        		EqualTool.equals(mnPriority, that.mnPriority) &&
        		EqualTool.equals(mbTerminal, that.mbTerminal) &&
        		EqualTool.equals(mEntryConditionNames,
        						 that.mEntryConditionNames) &&
        		EqualTool.equals(mExitConditionNames,
        						 that.mExitConditionNames);
    }

	/**
	 * hash code computation
	 */
	@Override
	protected int computeHashCode()
	{
	    // The order must stay in step with isEqual, so that equal steps combine equal hashes.
	    int[] laHashCodes = new int[]{
	    			
	    		super.computeHashCode(),
	    		HashTool.compute(mnPriority),
	    		HashTool.compute(mbTerminal),
	    		HashTool.compute(mEntryConditionNames),
	    		HashTool.compute(mExitConditionNames)
	    };
	    		
	    return HashTool.combine(laHashCodes);
	}

	
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		StringBuilder liBld = new StringBuilder(super.toString());

		// A trailing "*" marks a terminal step, for example "name*, Prio=3".
		if (mbTerminal) {
			liBld.append("*");
		}
		
		// The priority is omitted when it equals DEFAULT_PRIORITY (0), so "name" implies priority
		// 0.
		if (mnPriority != DEFAULT_PRIORITY) {
			liBld.append(", Prio=");
			liBld.append(mnPriority);
		}
		
		return liBld.toString();
	}
}
