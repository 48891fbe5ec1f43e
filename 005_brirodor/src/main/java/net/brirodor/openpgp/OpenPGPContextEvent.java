package net.brirodor.openpgp;

import java.util.EventObject;

/**
 * A change of an OpenPGPContext; kind 1: the cached passphrase was set or cleared.
 */
public class OpenPGPContextEvent extends EventObject
{
   private static final long serialVersionUID = 1L;

   private final int mKind;

   /**
    * Creates the event of the given kind for the context pSource.
    */
   public OpenPGPContextEvent(OpenPGPContext pSource, int pKind)
   {
      super(pSource);
      // The kind is stored as given and not checked; 1 is the only kind this class names.
      mKind = pKind;
   }

   /**
    * Returns what changed (1: the cached passphrase).
    */
   public int getKind()
   {
      return mKind;
   }

   /**
    * Returns the context that changed.
    */
   @Override
   public OpenPGPContext getSource()
   {
      // The cast always holds, since the constructor takes only an OpenPGPContext as source.
      return (OpenPGPContext) super.getSource();
   }
}
