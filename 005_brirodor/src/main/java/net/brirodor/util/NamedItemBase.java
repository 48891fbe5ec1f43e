package net.brirodor.util;

import java.io.Serializable;
import java.util.Objects;

/**
 * Serializable named item whose equality and hash code are built from overridable hooks.
 * equals calls isEqual only for an object of the same class.
 */
public abstract class NamedItemBase implements NamedItem, Serializable
{
   private static final long serialVersionUID = 1L;

   private final String mName;

   /**
    * Creates an item with the given name.
    */
   protected NamedItemBase(String pName)
   {
      mName = pName;
   }

   /**
    * Creates an item with the name of pOther.
    */
   protected NamedItemBase(NamedItemBase pOther)
   {
      mName = pOther.mName;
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
    * Compares the fields of this class with those of pOther, which has the same class as this object.
    */
   protected boolean isEqual(Object pOther)
   {
      return Objects.equals(mName, ((NamedItemBase) pOther).mName);
   }

   /**
    * Computes the hash code of the fields of this class; subclasses combine their fields with it.
    */
   protected int computeHashCode()
   {
      return Objects.hashCode(mName);
   }

   @Override
   public final boolean equals(Object pOther)
   {
      // Equal only for exactly the same class, so a subclass object never equals a base object,
      // equals stays symmetric, and the cast in isEqual cannot fail.
      return (pOther == this) || ((pOther != null) && (pOther.getClass() == getClass()) && isEqual(pOther));
   }

   @Override
   public final int hashCode()
   {
      // Final like equals: a subclass that adds fields to isEqual must combine them in
      // computeHashCode, or equal items may hash differently.
      return computeHashCode();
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
