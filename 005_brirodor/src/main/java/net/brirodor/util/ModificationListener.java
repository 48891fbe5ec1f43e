package net.brirodor.util;

import java.util.EventListener;

/**
 * Is told when a {@link Modifiable} object was modified.
 */
public interface ModificationListener extends EventListener
{
   /**
    * Called after the object named by the event was modified.
    */
   void modified(ModificationEvent pEvent);
}
