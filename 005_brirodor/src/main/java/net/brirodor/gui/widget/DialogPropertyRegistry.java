package net.brirodor.gui.widget;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.JSplitPane;

import net.brirodor.util.Logger;
import net.brirodor.util.PropertyFile;
import net.brirodor.util.TextSearchParameterImpl;

/**
 * The settings of dialogs and panels (sizes, positions, colours, splitters, flags), kept as
 * properties named "owner class.key" in a properties file that is read at start and written at exit.
 */
public class DialogPropertyRegistry
{
   private final File mFile;

   private final Properties mProperties = new Properties();

   /**
    * Creates the registry for the given file and reads the file if it exists (an unreadable file
    * is logged and the settings start empty).
    */
   public DialogPropertyRegistry(File pFile)
   {
      mFile = pFile;
      if (pFile.isFile())
      {
         try
         {
            // The entries read from the file are merged into the still-empty map.
            mProperties.putAll(PropertyFile.loadProperties(pFile));
         }
         catch (IOException e)
         {
            // Reading failed, so the settings start empty; the next save then replaces the file
            // with the current settings.
            Logger.getLogger(DialogPropertyRegistry.class).warn("cannot read dialog settings " + pFile, e);
         }
      }
   }

   /**
    * Writes all settings to the file (its folder is created if needed).
    */
   public void save() throws IOException
   {
      // The absolute form lets a bare name like "x.properties" yield the working folder as its
      // parent instead of null.
      final File folder = mFile.getAbsoluteFile().getParentFile();
      if (folder != null)
      {
         // The result is not checked; if the folder cannot be made, the FileOutputStream below
         // throws.
         folder.mkdirs();
      }
      try (OutputStream out = new FileOutputStream(mFile))
      {
         mProperties.store(out, "dialog settings");
      }
   }

   /**
    * Returns the setting pKey of pOwner, or pDefault if it is not set.
    */
   public String getProperty(String pKey, Class<?> pOwner, String pDefault)
   {
      // The owner class "a.Foo" with the key "size" gives the property "a.Foo.size".
      return mProperties.getProperty(pOwner.getName() + "." + pKey, pDefault);
   }

   /**
    * Sets the setting pKey of pOwner; null removes it.
    */
   public void setProperty(String pKey, Class<?> pOwner, String pValue)
   {
      if (pValue == null)
      {
         // Once the key is removed, a later get returns the caller's default.
         mProperties.remove(pOwner.getName() + "." + pKey);
      }
      else
      {
         mProperties.setProperty(pOwner.getName() + "." + pKey, pValue);
      }
   }

   /**
    * Returns a point stored as "x,y", or pDefault if it is not set or not readable.
    */
   public Point getPosition(Class<?> pOwner, String pKey, Point pDefault)
   {
      final int[] xy = getPair(pOwner, pKey);
      return xy == null ? pDefault : new Point(xy[0], xy[1]);
   }

   /**
    * Stores a point as "x,y"; null removes it.
    */
   public void setPosition(Class<?> pOwner, String pKey, Point pValue)
   {
      // Point(10, 20) is stored as "10,20".
      setProperty(pKey, pOwner, pValue == null ? null : pValue.x + "," + pValue.y);
   }

   /**
    * Returns a size stored as "width,height", or pDefault if it is not set or not readable.
    */
   public Dimension getSize(Class<?> pOwner, String pKey, Dimension pDefault)
   {
      final int[] wh = getPair(pOwner, pKey);
      return wh == null ? pDefault : new Dimension(wh[0], wh[1]);
   }

   /**
    * Stores a size as "width,height"; null removes it.
    */
   public void setSize(Class<?> pOwner, String pKey, Dimension pValue)
   {
      setProperty(pKey, pOwner, pValue == null ? null : pValue.width + "," + pValue.height);
   }

   /**
    * Returns a colour stored as "#AARRGGBB", or pDefault if it is not set or not readable.
    */
   public Color getColor(Class<?> pOwner, String pKey, Color pDefault)
   {
      final String value = getProperty(pKey, pOwner, null);
      try
      {
         // substring(1) drops the "#". The digits are parsed as a long because "FF0080C0" is out
         // of int range, and the cast keeps the low 32 bits, so alpha stays 255. Text that is too
         // short or not hex falls back to the default.
         return value == null ? pDefault : new Color((int) Long.parseLong(value.substring(1), 16), true);
      }
      catch (RuntimeException e)
      {
         return pDefault;
      }
   }

   /**
    * Stores a colour as "#AARRGGBB"; null removes it.
    */
   public void setColor(Class<?> pOwner, String pKey, Color pValue)
   {
      // getRGB holds alpha in the top byte, and %08X prints a negative int in two's complement, so
      // opaque red becomes "#FFFF0000".
      setProperty(pKey, pOwner, pValue == null ? null : String.format("#%08X", pValue.getRGB()));
   }

   /**
    * Sets the divider of pSplitter to its stored location, or to pDefaultDivider.
    */
   public void setupSplitter(Class<?> pOwner, String pKey, JSplitPane pSplitter, int pDefaultDivider)
   {
      int location = pDefaultDivider;
      try
      {
         // Passing the default as text makes a missing setting and a stored default read the same
         // way. A non-number keeps pDefaultDivider.
         location = Integer.parseInt(getProperty(pKey, pOwner, String.valueOf(pDefaultDivider)));
      }
      catch (NumberFormatException e)
      {
         // unreadable setting: keep the default
      }
      pSplitter.setDividerLocation(location);
   }

   /**
    * Stores the divider location of pSplitter.
    */
   public void storeSplitter(Class<?> pOwner, String pKey, JSplitPane pSplitter)
   {
      setProperty(pKey, pOwner, String.valueOf(pSplitter.getDividerLocation()));
   }

   /**
    * Returns the stored settings of the text search (Find/Replace) as a new object.
    */
   public TextSearchParameterImpl getTextSearchParameter()
   {
      final TextSearchParameterImpl parameter = new TextSearchParameterImpl();
      // All four keys have TextSearchParameterImpl as their owner, so every dialog shares one set
      // of search settings.
      parameter.setSearchText(getProperty("SearchText", TextSearchParameterImpl.class, ""));
      parameter.setReplaceText(getProperty("ReplaceText", TextSearchParameterImpl.class, ""));
      parameter.setCaseSensitive(Boolean.parseBoolean(getProperty("CaseSensitive", TextSearchParameterImpl.class, "false")));
      parameter.setRegularExpression(Boolean.parseBoolean(getProperty("RegularExpression", TextSearchParameterImpl.class, "false")));
      return parameter;
   }

   /**
    * Stores the settings of the text search.
    */
   public void setTextSearchParameter(TextSearchParameterImpl pParameter)
   {
      // A null text removes the key, and it is read back as "".
      setProperty("SearchText", TextSearchParameterImpl.class, pParameter.getSearchText());
      setProperty("ReplaceText", TextSearchParameterImpl.class, pParameter.getReplaceText());
      setProperty("CaseSensitive", TextSearchParameterImpl.class, String.valueOf(pParameter.isCaseSensitive()));
      setProperty("RegularExpression", TextSearchParameterImpl.class, String.valueOf(pParameter.isRegularExpression()));
   }

   /**
    * Reads a setting "a,b" as two numbers; null if it is not set or not readable.
    */
   private int[] getPair(Class<?> pOwner, String pKey)
   {
      final String value = getProperty(pKey, pOwner, null);
      if (value != null)
      {
         final String[] parts = value.split(",");
         try
         {
            // Only exactly two parts count. " 800, 600" gives {800, 600}, while "5" and "5,"
            // (trailing empty parts are dropped by split) give null.
            if (parts.length == 2)
            {
               return new int[] { Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()) };
            }
         }
         catch (NumberFormatException e)
         {
            // unreadable setting: the caller uses its default
         }
      }
      return null;
   }
}
