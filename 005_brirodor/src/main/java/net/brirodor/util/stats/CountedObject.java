package net.brirodor.util.stats;

/**
 * An object together with how often it was counted.
 */
public class CountedObject<T>
{
   private final T instance;
   private int count;

   /**
    * Starts at count 0. Only classes of this package can change it.
    */
   CountedObject(T pInstance)
   {
      instance = pInstance;
   }

   /**
    * Returns the counted object.
    */
   public T getInstance()
   {
      return instance;
   }

   /**
    * Returns how often the object was counted.
    */
   public int getCount()
   {
      return count;
   }

   void add(int pCount)
   {
      // pCount may be zero or negative; a negative value lowers the count.
      count += pCount;
   }

   void reset()
   {
      count = 0;
   }
}
