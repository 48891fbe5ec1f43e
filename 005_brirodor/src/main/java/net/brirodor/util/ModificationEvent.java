package net.brirodor.util;

import java.util.EventObject;

/**
 * Tells which object was modified.
 */
public class ModificationEvent extends EventObject
{
   private static final long serialVersionUID = 1L;

   /**
    * Creates the event for the modified object.
    */
   public ModificationEvent(Object pModifiedObject)
   {
      // EventObject throws IllegalArgumentException for a null source.
      super(pModifiedObject);
   }

   /**
    * Returns the object that was modified.
    */
   public Object getModifiedObject()
   {
      return getSource();
   }
}
