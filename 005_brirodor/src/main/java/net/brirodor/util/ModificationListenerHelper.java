package net.brirodor.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the modification listeners of one object and notifies them.
 */
public class ModificationListenerHelper
{
   private final Object mSource;
   /**
    * Copy-on-write lets a listener add or remove listeners during setModified. The loop keeps
    * seeing the list as it was when the loop began.
    */
   private final List<ModificationListener> mListeners = new CopyOnWriteArrayList<ModificationListener>();

   /**
    * Creates the helper for the object that the events name as modified.
    */
   public ModificationListenerHelper(Object pSource)
   {
      mSource = pSource;
   }

   /**
    * Registers a listener; a listener already registered is not added twice.
    */
   public void addModificationListener(ModificationListener pListener)
   {
      if (!mListeners.contains(pListener))
      {
         mListeners.add(pListener);
      }
   }

   /**
    * Removes a listener.
    */
   public void removeModificationListener(ModificationListener pListener)
   {
      mListeners.remove(pListener);
   }

   /**
    * Tells every listener that the source was modified.
    */
   public void setModified()
   {
      // One event object is shared by all listeners.
      final ModificationEvent event = new ModificationEvent(mSource);
      for (ModificationListener listener : mListeners)
      {
         // An exception thrown by a listener propagates, and the listeners after it are not told.
         listener.modified(event);
      }
   }
}
