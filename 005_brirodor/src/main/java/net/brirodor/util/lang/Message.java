package net.brirodor.util.lang;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A text from the resource bundle of a class (&lt;package&gt;/&lt;SimpleName&gt;.properties), formatted with
 * MessageFormat. A missing bundle or key gives the key itself.
 */
public class Message
{
   private final String key;
   private final String text;

   /**
    * Looks pKey up in the bundle named after pBundleHost.
    */
   public Message(Class<?> pBundleHost, String pKey)
   {
      key = pKey;
      // The text is looked up once, with the default Locale of that moment; later Locale changes
      // do not affect this message.
      text = lookUp(pBundleHost, pKey);
   }

   /**
    * Returns the text with pArgs filled into its {0}, {1}, ... placeholders; without arguments the text is
    * returned as it is, and a missing text always gives the key.
    */
   public String format(Object... pArgs)
   {
      if (text == null)
      {
         return key;
      }
      // Without arguments MessageFormat is skipped, so quotes and braces come out literally, e.g.
      // "it''s" keeps both quotes.
      return ((pArgs == null) || (pArgs.length == 0)) ? text : MessageFormat.format(text, pArgs);
   }

   private static String lookUp(Class<?> pBundleHost, String pKey)
   {
      try
      {
         // getName gives the fully qualified name, so the bundle is searched as the package path
         // plus the class name.
         return ResourceBundle.getBundle(pBundleHost.getName()).getString(pKey);
      }
      catch (MissingResourceException e)
      {
         // null marks a missing text; format then returns the key.
         return null;
      }
   }
}
