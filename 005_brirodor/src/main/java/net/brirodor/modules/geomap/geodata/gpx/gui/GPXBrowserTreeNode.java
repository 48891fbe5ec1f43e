package net.brirodor.modules.geomap.geodata.gpx.gui;

import net.brirodor.modules.geomap.geodata.gpx.GPXItem;

/**
 * GPX tree node.
 */
public interface GPXBrowserTreeNode {

  GPXBrowserTreeNodeKind getKind();
  
  /**
   * May be null for nodes without a GPX item, which GPXBrowserDataEvent allows.
   */
  GPXItem getGeoItem();

  
} // end interface GPXBrowserTreeNode
