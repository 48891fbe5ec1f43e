package net.brirodor.util;

/**
 * An object that tells registered listeners when it was modified.
 */
public interface Modifiable
{
   /**
    * Registers a listener for modifications.
    */
   void addModificationListener(ModificationListener pListener);
}
