/*
 * Exposes the sheets of one TableData as a Swing list model, reading size and elements live from
 * the data. The notify methods change nothing themselves. Code that adds, renames or removes a
 * sheet calls the matching one afterwards with that sheet's index.
 */
package net.brirodor.modules.tabulardata.gui;

import javax.swing.AbstractListModel;

import net.brirodor.modules.tabulardata.TableData;
import net.brirodor.modules.tabulardata.TableSheet;
import net.brirodor.util.ArgumentTool;

public class TableSheetListModel<T> extends AbstractListModel<TableSheet<T>> {

    private static final long serialVersionUID = -1000249732194296742L;

    private final TableData<T> mData;

    public TableSheetListModel(TableData<T> pData) {
        mData = ArgumentTool.nonNullArgument(pData, "pData");
    }

    public final TableData<T> getData() {
        return mData;
    }

    @Override
    public final int getSize() {
        return mData.getSheetCount();
    }

    @Override
    public final TableSheet<T> getElementAt(int pIndex) {
        return mData.getSheet(pIndex);
    }

    /**
     * Fires a one-element interval, so index 2 gives 2..2, with the data object as event source.
     */
    public final void notifySheetAdded(int pIndex) {
        fireIntervalAdded(mData, pIndex, pIndex);
    }

    public final void notifySheetRenamed(int pIndex) {
        fireContentsChanged(mData, pIndex, pIndex);
    }

    public final void notifySheetRemoved(int pIndex) {
        fireIntervalRemoved(mData, pIndex, pIndex);
    }
}
