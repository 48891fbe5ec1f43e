package net.brirodor.config;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Properties;

/**
 * Holds typed configuration values by string key. The defaults are read from the resource
 * "&lt;SimpleName&gt;.defaults.properties" next to the configuration class (colors as ARGB hex,
 * enums by constant name); keys without a value read as false, 0 or null.
 */
public abstract class ConfigHolderBase implements Serializable
{
   private static final long serialVersionUID = 1L;

   private final Properties mValues = new Properties();

   /**
    * Creates the holder with the defaults of the given configuration class.
    */
   protected ConfigHolderBase(Class<?> pConfigClass)
   {
      // A relative resource name resolves in the class's own package. A missing file gives null
      // and leaves the holder empty, so every key reads as unset.
      final InputStream in = pConfigClass.getResourceAsStream(pConfigClass.getSimpleName() + ".defaults.properties");
      if (in != null)
      {
         // The second variable makes try-with-resources close the stream after loading, also when
         // load() fails.
         try (InputStream defaults = in)
         {
            mValues.load(defaults);
         }
         catch (IOException e)
         {
            throw new IllegalStateException("cannot read defaults of " + pConfigClass.getName(), e);
         }
      }
   }

   /**
    * Creates a holder with the values of the given one.
    */
   protected ConfigHolderBase(ConfigHolderBase pCopy)
   {
      // Properties holds only strings, which are immutable, so copying the entries gives an
      // independent holder.
      mValues.putAll(pCopy.mValues);
   }

   /**
    * Returns a copy of this configuration.
    */
   public abstract ConfigHolderBase duplicate();

   /**
    * Returns the boolean value of the key.
    */
   protected boolean getBoolean(String pKey)
   {
      // parseBoolean gives false for null and for any text other than "true" in any letter case.
      return Boolean.parseBoolean(mValues.getProperty(pKey));
   }

   /**
    * Sets the boolean value of the key.
    */
   protected void setBoolean(String pKey, boolean pValue)
   {
      mValues.setProperty(pKey, String.valueOf(pValue));
   }

   /**
    * Returns the string value of the key, or null.
    */
   protected String getString(String pKey)
   {
      return mValues.getProperty(pKey);
   }

   /**
    * Sets the string value of the key; null removes it.
    */
   protected void setString(String pKey, String pValue)
   {
      if (pValue == null)
      {
         mValues.remove(pKey);
      }
      else
      {
         mValues.setProperty(pKey, pValue);
      }
   }

   /**
    * Returns the integer value of the key (0 if unset).
    */
   protected int getInteger(String pKey)
   {
      final String value = mValues.getProperty(pKey);
      // A missing key gives 0. Blanks around the number are allowed, and other non-numeric text
      // throws NumberFormatException.
      return (value == null) ? 0 : Integer.parseInt(value.trim());
   }

   /**
    * Sets the integer value of the key.
    */
   protected void setInteger(String pKey, int pValue)
   {
      mValues.setProperty(pKey, String.valueOf(pValue));
   }

   /**
    * Returns the color of the key, or null.
    */
   protected Color getColor(String pKey)
   {
      final String value = mValues.getProperty(pKey);
      // Parsing as long lets an alpha of 80 or more, e.g. "ff000000", pass without Integer
      // overflow. The cast keeps the low 32 bits, giving opaque black.
      return (value == null) ? null : new Color((int) Long.parseLong(value.trim(), 16), true);
   }

   /**
    * Sets the color of the key (must not be null).
    */
   protected void setColor(String pKey, Color pValue)
   {
      // getRGB includes alpha. %08x writes eight lower-case hex digits, e.g. "80ff0000" for
      // half-transparent red, which getColor reads back.
      mValues.setProperty(pKey, String.format("%08x", pValue.getRGB()));
   }

   /**
    * Returns the constant of the given enum named by the key's value, or null.
    */
   protected Enum<?> getEnum(Class<? extends Enum<?>> pEnumClass, String pKey)
   {
      final String value = mValues.getProperty(pKey);
      // A missing key (null) or an unknown name matches no constant and gives null.
      for (Enum<?> constant : pEnumClass.getEnumConstants())
      {
         if (constant.name().equals(value))
         {
            return constant;
         }
      }
      return null;
   }

   /**
    * Sets the enum constant of the key (must not be null).
    */
   protected void setEnum(Class<? extends Enum<?>> pEnumClass, String pKey, Enum<?> pValue)
   {
      // cast throws ClassCastException for a constant of another enum. A null pValue fails with
      // NullPointerException on name().
      mValues.setProperty(pKey, pEnumClass.cast(pValue).name());
   }
}
