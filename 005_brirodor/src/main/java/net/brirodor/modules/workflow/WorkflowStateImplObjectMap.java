/*
 * Workflow state whose data is a map from names to objects. setObject changes an entry and fires
 * STATE_DATA_CHANGED only when the value really differs. reset empties the map before the base
 * clears the steps. Equality, hashing and toString add the map to the base's step fields.
 */
package net.brirodor.modules.workflow;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/**
 * Holds the state of a workflow as a map of named objects.
 */
public class WorkflowStateImplObjectMap<TStep extends WorkflowStep> extends WorkflowStateBase<Map<String, Object>, TStep>
{
    private static final long serialVersionUID = 8244414352064906479L;

    /**
     * setObject removes a name rather than storing null; getData returns this map itself, so
     * changes made through it fire no event.
     */
    private final Map<String, Object> mData = new HashMap<String, Object>();


    public final Map<String, Object> getData()
    {
        return mData;
    }

    public final boolean hasObject(String objectName)
    {
        return mData.containsKey(objectName);
    }

    public final Object getObject(String objectName)
    {
        return mData.get(objectName);
    }

    public final void setObject(String objectName, Object value)
    {
        // Null and absent are treated alike. Setting null on a missing name compares null with
        // null, counts as unchanged and fires nothing, while setting null on a present name
        // removes it and fires.
        final boolean unchanged = EqualTool.equals(mData.get(objectName), value);

        if (!unchanged)
        {
            if (value != null)
                mData.put(objectName, value);
            else
                mData.remove(objectName);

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
        final WorkflowStateImplObjectMap<TStep> that = (WorkflowStateImplObjectMap<TStep>) obj;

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

        buf.append(", Objects=[");
        {
            final int size = mData.size();
            final String[] keys = mData.keySet().toArray(new String[size]);
            // Keys are sorted so the output does not depend on hash order, for example
            // Objects=[a='1', b='x'].
            Arrays.sort(keys);

            for (int i = 0; i < size; i++)
            {
                if (i > 0)
                    buf.append(", ");

                String key = keys[i];
                buf.append(key);
                buf.append("='");
                buf.append(mData.get(key));
                buf.append("'");
            }
        }
        buf.append("]");

        return buf.toString();
    }
}
