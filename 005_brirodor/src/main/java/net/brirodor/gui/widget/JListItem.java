package net.brirodor.gui.widget;

/**
 * List entry that carries an object and shows a given text.
 */
public class JListItem
{
   /**
    * May be null; the carried object is never read for display.
    */
   private final Object mItem;

   private final String mText;

   /**
    * Creates an entry for pItem shown as pText.
    */
   public JListItem(Object pItem, String pText)
   {
      mItem = pItem;
      mText = pText;
   }

   /**
    * Returns the carried object.
    */
   public Object getListItem()
   {
      return mItem;
   }

   /**
    * Returns the shown text.
    */
   @Override
   public String toString()
   {
      // Lists and combo boxes display entries by toString, so this text is what the user sees.
      return mText;
   }
}
