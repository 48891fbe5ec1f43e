package net.brirodor.util;

/**
 * Plain named item with identity equality.
 */
public abstract class NamedItemBaseSimple implements NamedItem
{
   /**
    * No equals or hashCode here, so two items with the same name are still different objects.
    */
   private final String mName;

   /**
    * Creates an item with the given name.
    */
   protected NamedItemBaseSimple(String pName)
   {
      mName = pName;
   }

   /**
    * Returns the item's name.
    */
   @Override
   public String getName()
   {
      return mName;
   }

   /**
    * Returns the name.
    */
   @Override
   public String toString()
   {
      return mName;
   }
}
