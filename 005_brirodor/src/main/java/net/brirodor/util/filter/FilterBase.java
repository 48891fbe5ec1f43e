package net.brirodor.util.filter;

/**
 * Base of the filters: handles null items and leaves the decision on other items to the subclass.
 */
public abstract class FilterBase<T> implements Filter<T>
{
   /**
    * Creates the filter.
    */
   protected FilterBase()
   {
   }

   /**
    * Rejects a null item unless the subclass supports nulls; otherwise asks isAcceptable.
    */
   @Override
   public boolean accept(T pItem)
   {
      // Null items reach isAcceptable only when isNullSupported returns true. Subclasses that keep
      // that default must handle null themselves.
      if ((pItem == null) && !isNullSupported())
      {
         return false;
      }
      return isAcceptable(pItem);
   }

   /**
    * Returns true if null items are passed on to isAcceptable; false rejects them beforehand.
    */
   protected boolean isNullSupported()
   {
      return true;
   }

   /**
    * Returns true if the given item is accepted.
    */
   protected abstract boolean isAcceptable(T pItem);
}
