/*
 * Shows a GPX document's metadata panel above its item display panel, stacked in a vertical box.
 * Loading and saving pass the same document to both sub-panels, metadata first. Only the metadata
 * panel receives the view ID.
 */
package net.brirodor.modules.geomap.geodata.gpx.gui;

import java.awt.BorderLayout;

import javax.swing.Box;

import net.brirodor.gui.widget.JResourcePanel;
import net.brirodor.modules.geomap.geodata.gpx.GPXDocument;

/**
 * GPX document information panel.
 */
public class GPXDocumentPanel extends JResourcePanel {

  // CLASS FIELDS
  
  private static final long serialVersionUID = -4479758658252000100L;

  
  // INSTANCE FIELDS
  
  private final GPXMetadataPanel mInfoPanel = new GPXMetadataPanel();
  private final GPXItemDisplayPanel mDisplayPanel = new GPXItemDisplayPanel();
  
  
  // CONSTRUCTOR
  
  public GPXDocumentPanel() {
    super();
    
    final Box box = Box.createVerticalBox();
    box.add( mInfoPanel );
    box.add( mDisplayPanel );
    
    setLayout( new BorderLayout() );
    add( box, BorderLayout.CENTER );
  }
  
  
  // PUBLIC METHODS
  
  public final void loadDataFromItem( final GPXDocument doc, final String psViewID ) {
    mInfoPanel.loadDataFromItem( doc, psViewID );
    // The display panel's load takes only the document, so any view-specific handling is left to
    // the metadata panel.
    mDisplayPanel.loadDataFromItem( doc );
  }


  public final void saveDataIntoItem( final GPXDocument doc ) {
    // Saving writes into the document in the same order as loading, metadata panel first and then
    // the display panel.
    mInfoPanel.saveDataIntoItem( doc );
    mDisplayPanel.saveDataIntoItem( doc );
  }
}
