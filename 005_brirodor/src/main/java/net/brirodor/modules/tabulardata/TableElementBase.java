/*
 * Base for table elements that holds one non-null style and defines equality and hashing from the
 * concrete class plus that style. The constructors wrap any style that lacks defaults in a
 * TableStyleChain ending in TableStyleImpl.DEFAULT. Subclasses extend isEqual and computeHashCode
 * and call super so the style is included.
 */
package net.brirodor.modules.tabulardata;

import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

public abstract class TableElementBase implements TableElement {

	private static final long serialVersionUID = 319094832523952220L;

	private final TableStyle mStyle;

	protected TableElementBase() {
		this(TableStyleImpl.DEFAULT);
	}

	/**
	 * A fresh TableStyleImpl is placed first in the chain, followed by pStyle, or by DEFAULT when
	 * pStyle is null; a pStyle without defaults is wrapped again so the chain still ends in
	 * DEFAULT.
	 */
	protected TableElementBase(TableStyleInfo pStyle) {
		this(new TableStyleChain(new TableStyleImpl(),
				(pStyle != null)
						? (pStyle.hasDefaults()
								? pStyle
								: new TableStyleChain(
										new TableStyleChain(new TableStyleImpl(), pStyle), TableStyleImpl.DEFAULT))
						: (TableStyleImpl.DEFAULT)));
	}

	protected TableElementBase(TableStyle pStyle) {
		mStyle = (pStyle != null)
				? (pStyle.hasDefaults() ? pStyle : new TableStyleChain(pStyle, TableStyleImpl.DEFAULT))
				: (new TableStyleChain(new TableStyleImpl(), TableStyleImpl.DEFAULT));
	}

	@Override
	public final TableStyle getStyle() {
		return mStyle;
	}

	@Override
	public void reset() {
		mStyle.reset();
	}

	@Override
	public void adaptTo(TableElement pElement) {
		mStyle.adaptTo(pElement.getStyle());
	}

	@Override
	public final boolean equals(Object pObject) {
		if (pObject == this) {
			return true;
		}
		// Comparing exact classes keeps equals symmetric between different subclasses, and it
		// makes the cast in isEqual hold.
		if (pObject == null || getClass() != pObject.getClass()) {
			return false;
		}
		return isEqual(pObject);
	}

	protected boolean isEqual(Object pObject) {
		TableElementBase that = (TableElementBase) pObject;
		return EqualTool.equals(this.mStyle, that.mStyle);
	}

	@Override
	public final int hashCode() {
		return HashTool.combine(this.getClass().hashCode(),
				computeHashCode());
	}

	protected int computeHashCode() {
		return HashTool.combine(new int[] {
				HashTool.compute(mStyle)
		});
	}
}
