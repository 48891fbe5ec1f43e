/*
 * Holds what every browser event shares: the panel that fired it, which is checked to be non-null,
 * and the tree node involved, which may be null.
 */
package net.brirodor.modules.geomap.geodata.gpx.gui;

import net.brirodor.util.ArgumentTool;

/**
 * GPX browser event base.
 */
public abstract class GPXBrowserEventBase {
  
  private final GPXBrowserPanel source;
  private final GPXBrowserTreeNode node;

  
  protected GPXBrowserEventBase(
      final GPXBrowserPanel pSource,
      final GPXBrowserTreeNode pNode) {
    this.source = ArgumentTool.nonNullArgument(pSource, "pSource");
    this.node = pNode;
  }
  
  
  public final GPXBrowserPanel getSource() {
    return this.source;
  }

  public final GPXBrowserTreeNode getNode() {
    return this.node;
  }
  
  
} // end class GPXBrowserEventBase
