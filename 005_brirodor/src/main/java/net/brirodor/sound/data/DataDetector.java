package net.brirodor.sound.data;

import java.io.IOException;

import net.brirodor.util.NamedItem;

/**
 * Locates sections of data at the start or at the end of a given range.
 */
public interface DataDetector extends NamedItem
{

    /*************************************************************************
     * <b>PURPOSE:</b> returns true, if this instance would like to look if there is some relevant data at the start
     * first; each instance is questioned via this method and then either the locateAtStart method or the locateAtEnd
     * method gets called first.<br>
     * <p>
     * 
     * @return true if this instance would like to look at the start first
     */
    public abstract boolean isLookAtStartFirst();

    /*************************************************************************
     * <b>PURPOSE:</b> Locates a data section at the start of the given pAccessibleRange within pData and returns a
     * DataDescriptor for it.<br>
     * <p>
     * 
     * @param pData the data to be examined
     * @param pAccessibleRange the range within the given pData which may be accessed, this also implicitly declares the
     *        range of data which is of interest
     * @return the DataDescriptor for this section or null if no candidate can be detected
     */
    public abstract DataDescriptor locateAtStart(DataAccess pData, DataRange pAccessibleRange) throws IOException;

    /*************************************************************************
     * <b>PURPOSE:</b> Locates a data section at the end of the given pAccessibleRange within pData and returns a
     * DataDescriptor for it.<br>
     * <p>
     * 
     * @param pData the data to be examined
     * @param pAccessibleRange the range within the given pData which may be accessed, this also implicitly declares the
     *        range of data which is of interest
     * @return the DataDescriptor for this section or null if no candidate can be detected
     */
    public abstract DataDescriptor locateAtEnd(DataAccess pData, DataRange pAccessibleRange) throws IOException;
}
