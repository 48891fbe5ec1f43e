package net.brirodor.gui.widget;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Document listener that reports every kind of change (insert, remove, attributes) through one
 * method, modifiedUpdate.
 */
public abstract class DocumentModifiedAdapter implements DocumentListener
{
   /**
    * Creates the adapter.
    */
   public DocumentModifiedAdapter()
   {
   }

   /**
    * Called after any change of the document.
    */
   public abstract void modifiedUpdate();

   @Override
   public void insertUpdate(DocumentEvent pEvent)
   {
      // The event is not passed on, so subclasses cannot tell what changed or where.
      modifiedUpdate();
   }

   @Override
   public void removeUpdate(DocumentEvent pEvent)
   {
      modifiedUpdate();
   }

   @Override
   public void changedUpdate(DocumentEvent pEvent)
   {
      // This is called for attribute changes too, so modifiedUpdate may run while the text stays
      // the same.
      modifiedUpdate();
   }
}
