/*
 * Common contract for table parts: a style, resetting, and copying state from another element.
 */
package net.brirodor.modules.tabulardata;

import java.io.Serializable;

public interface TableElement extends Serializable {
	TableStyle getStyle();

	void reset();

	void adaptTo(TableElement pElement);
}
