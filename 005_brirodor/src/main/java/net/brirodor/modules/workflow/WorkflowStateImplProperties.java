/*
 * Workflow state whose data is a Properties object of string pairs. setProperty fires
 * STATE_DATA_CHANGED only when the string value differs, and reset empties the properties before
 * the base clears the steps. Equality, hashing and toString add the properties to the base's step
 * fields.
 */
package net.brirodor.modules.workflow;

import java.util.Arrays;
import java.util.Properties;

import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/**
 * Holds the state of a workflow as key-value pairs, i.e. a <i>Properties</i> object.
 */
public class WorkflowStateImplProperties<TStep extends WorkflowStep> extends WorkflowStateBase<Properties, TStep>
{
    private static final long serialVersionUID = -5079523784755546619L;

    /**
     * Properties is a Hashtable, which rejects null values, so setProperty turns null into a
     * removal; getData returns this object itself, and changes made through it fire no event.
     */
    private final Properties mData = new Properties();


    public final Properties getData()
    {
        return mData;
    }

    public final boolean hasProperty(String objectName)
    {
        return mData.containsKey(objectName);
    }

    public final String getProperty(String propertyName)
    {
        return mData.getProperty(propertyName);
    }

    public final void setProperty(String propertyName, String value)
    {
        // Comparison uses getProperty, so setting null on a missing name sees null equal to null
        // and fires nothing, while setting an equal string on an existing name also fires nothing.
        final boolean unchanged = EqualTool.equals(mData.getProperty(propertyName), value);

        if (!unchanged)
        {
            if (value != null)
                mData.setProperty(propertyName, value);
            else
                mData.remove(propertyName);

            notifyDataChanged();
        }
    }

    public void reset()
    {
        mData.clear();

        super.reset();
    }

    @Override
    protected boolean isEqual(Object obj)
    {
        @SuppressWarnings("unchecked")
        final WorkflowStateImplProperties<TStep> that = (WorkflowStateImplProperties<TStep>) obj;

        return super.isEqual(obj) &&
               EqualTool.equals(this.mData, that.mData);
    }

    @Override
    protected int computeHashCode()
    {
        return HashTool.combine(super.computeHashCode(),
                                HashTool.compute(mData));
    }

    @Override
    public String toString()
    {
        final StringBuilder buf = new StringBuilder(super.toString());

        buf.append(", Props=[");
        {
            final int size = mData.size();
            final String[] keys = mData.keySet().toArray(new String[size]);
            // Keys are sorted so the output does not depend on hash order, for example
            // Props=[a='1', b='x'].
            Arrays.sort(keys);

            for (int i = 0; i < size; i++)
            {
                if (i > 0)
                    buf.append(", ");

                String key = keys[i];
                buf.append(key);
                buf.append("='");
                buf.append(mData.getProperty(key));
                buf.append("'");
            }
        }
        buf.append("]");

        return buf.toString();
    }
}
