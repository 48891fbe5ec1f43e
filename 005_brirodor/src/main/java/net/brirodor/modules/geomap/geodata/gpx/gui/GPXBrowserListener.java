/*
 * Callbacks a browser delivers to its observers: four for a file being loaded, modified, saved and
 * closed, and two for item selection and data changes.
 */
package net.brirodor.modules.geomap.geodata.gpx.gui;

/**
 * GPX file browser listener.
 */
public interface GPXBrowserListener {
  
  void notifyFileLoaded(final GPXBrowserEvent pEvent);
  void notifyFileModified(final GPXBrowserEvent pEvent);
  void notifyFileSaved(final GPXBrowserEvent pEvent);
  void notifyFileClosed(final GPXBrowserEvent pEvent);
  void notifyItemSelected(final GPXBrowserDataEvent pEvent);
  void notifyDataModified(final GPXBrowserDataEvent pEvent);
  
  
} // end interface GPXBrowserListener
