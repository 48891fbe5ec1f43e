package net.brirodor.openpgp;

import java.util.EventListener;

/**
 * Is told when the state of an OpenPGPContext changes.
 */
public interface OpenPGPContextListener extends EventListener
{
   /**
    * Called after the context changed; the event's kind tells what changed.
    */
   void contextModified(OpenPGPContextEvent pEvent);
}
