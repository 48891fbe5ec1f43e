/*
 * Describes a file-level browser event: the file, its parsed document, any load error with its
 * text, and the modified flag. The second constructor takes a snapshot of these values from a file
 * node at the moment the event is built.
 */
package net.brirodor.modules.geomap.geodata.gpx.gui;

import java.io.File;

import net.brirodor.modules.geomap.geodata.gpx.GPXDocument;
import net.brirodor.util.ArgumentTool;

/**
 * GPX file browser event.
 */
public class GPXBrowserEvent extends GPXBrowserEventBase {
  
  private final File file;
  private final GPXDocument gpx;
  private final Exception loadError;
  private final String loadErrorText;
  private final boolean modified;

  
  public GPXBrowserEvent(
      final GPXBrowserPanel pSource,
      final GPXBrowserTreeNode pNode,
      final File pFile,
      final GPXDocument pGPX,
      final Exception pLoadError,
      final String pLoadErrorText,
      final boolean pModified) {
    super(pSource, pNode);
    // Only the file is required; the document, error and error text may be null.
    this.file = ArgumentTool.nonNullArgument(pFile, "pFile");
    this.gpx = pGPX;
    this.loadError = pLoadError;
    this.loadErrorText = pLoadErrorText;
    this.modified = pModified;
  }
  
  
  public GPXBrowserEvent(
      final GPXBrowserPanel pSource,
      final GPXBrowserTreeNodeFile pNode) {
    this(pSource,
        ArgumentTool.nonNullArgument(pNode, "pNode"),
        pNode.getFile(),
        pNode.getGPX(),
        pNode.getLoadError(),
        pNode.getLoadErrorText(),
        pNode.isModified());
  }
  
  
  public final File getFile() {
    return this.file;
  }

  public final GPXDocument getGPX() {
    return this.gpx;
  }
  
  public final Exception getLoadError() {
    return this.loadError;
  }

  public final String getLoadErrorText() {
    return this.loadErrorText;
  }

  public final boolean isModified() {
    return this.modified;
  }
  
  
} // end class GPXBrowserEvent
