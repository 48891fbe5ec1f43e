/*
 * Browser event that carries the GPX item of the tree node it was built from.
 */
package net.brirodor.modules.geomap.geodata.gpx.gui;

import net.brirodor.modules.geomap.geodata.gpx.GPXItem;

/**
 * GPX browser data event.
 */
public class GPXBrowserDataEvent extends GPXBrowserEventBase {

  private final GPXItem item;

  
  public GPXBrowserDataEvent(
      final GPXBrowserPanel pSource,
      final GPXBrowserTreeNode pNode) {
    super(pSource, pNode);
    // Read once at construction; a null node gives a null item.
    this.item = (pNode == null) ? null : pNode.getGeoItem();
  }
  
  
  public final GPXItem getItem() {
    return this.item;
  }

  
} // end class GPXBrowserDataEvent
