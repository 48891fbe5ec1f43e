/*
 * Implements every browser listener callback as an empty method, so a subclass overrides only the
 * notifications it needs and inherits no-ops for the rest.
 */
package net.brirodor.modules.geomap.geodata.gpx.gui;

/**
 * GPX browser listener adapter (template implementation).
 */
public class GPXBrowserAdapter implements GPXBrowserListener {

  @Override
  public void notifyFileLoaded(final GPXBrowserEvent pEvent) {
  }

  @Override
  public void notifyFileModified(final GPXBrowserEvent pEvent) {
  }

  @Override
  public void notifyFileSaved(final GPXBrowserEvent pEvent) {
  }

  @Override
  public void notifyFileClosed(final GPXBrowserEvent pEvent) {
  }

  @Override
  public void notifyItemSelected(final GPXBrowserDataEvent pEvent) {
  }

  @Override
  public void notifyDataModified(final GPXBrowserDataEvent pEvent) {
  }


} // end class GPXBrowserAdapter
