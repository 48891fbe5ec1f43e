package net.brirodor.util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.text.StringSubstitutor;

/**
 * Named text variables that fill "${name}" references in templates; values may refer to other
 * variables and are filled as well. Commons Text's StringSubstitutor does the filling, so "$${"
 * writes a literal "${".
 */
public class ReplacementMapper
{
   /**
    * A name mapped to null counts as undefined: lookup returns null for it as for a missing name.
    */
   private final Map<String, String> mVariables = new HashMap<String, String>();
   private boolean                   mBackWithSystemProperties;
   private boolean                   mCheckSystemPropertiesFirst;
   private boolean                   mReplaceMissingVariablesWithEmpty;

   /**
    * Sets the variable pName to pValue; a null value leaves the variable undefined.
    */
   public void setVariable(String pName, String pValue)
   {
      mVariables.put(pName, pValue);
   }

   /**
    * Tells whether pName has a value, counting the system properties when they back the mapper.
    */
   public boolean containsVariable(String pName)
   {
      return lookup(pName) != null;
   }

   /**
    * Returns the value of the variable pName with its own references filled.
    *
    * @throws ReplacementException if pName or a variable its value refers to is undefined
    */
   public String expandVariable(String pName)
         throws ReplacementException
   {
      String lValue = lookup(pName);

      // An undefined pName fails unless missing variables become empty; then the result is "".
      if (lValue == null)
      {
         if (!mReplaceMissingVariablesWithEmpty)
            throw new ReplacementException("undefined variable '" + pName + "'");
         lValue = "";
      }
      return fill(lValue);
   }

   /**
    * Returns the filled value of the variable pName, or pDefault when it is undefined. When the
    * value cannot be filled, pUseDefaultOnError chooses between pDefault and the unfilled value.
    */
   public String expandVariable(String pName, String pDefault, boolean pUseDefaultOnError)
   {
      String lValue = lookup(pName);

      if (lValue == null)
         return pDefault;
      try
      {
         return fill(lValue);
      }
      catch (ReplacementException e)
      {
         // Without the default, the raw value comes back with its references unfilled, e.g.
         // "${x}/bin".
         return pUseDefaultOnError ? pDefault : lValue;
      }
   }

   /**
    * Returns pTemplate with every "${name}" replaced by the filled value of that variable.
    *
    * @throws ReplacementException if a variable is undefined (unless missing ones become empty) or
    *                              refers to itself
    */
   public String fill(String pTemplate)
         throws ReplacementException
   {
      StringSubstitutor lSubstitutor = new StringSubstitutor(this::resolve);

      // With this on, a null from resolve makes replace throw IllegalArgumentException instead of
      // leaving "${name}" in the text.
      lSubstitutor.setEnableUndefinedVariableException(true);
      try
      {
         return lSubstitutor.replace(pTemplate);
      }
      catch (IllegalArgumentException | IllegalStateException e)
      {
         // IllegalArgumentException comes from an undefined variable, IllegalStateException from a
         // cycle such as a = "${b}", b = "${a}".
         throw new ReplacementException("cannot fill '" + pTemplate + "': " + e.getMessage(), e);
      }
   }

   /**
    * When true, a name without a variable of its own is looked up in the system properties.
    */
   public void setBackWithSystemProperties(boolean pBackWithSystemProperties)
   {
      mBackWithSystemProperties = pBackWithSystemProperties;
   }

   /**
    * When true (and system properties back the mapper), a system property wins over a variable
    * of the same name.
    */
   public void setCheckSystemPropertiesFirst(boolean pCheckSystemPropertiesFirst)
   {
      mCheckSystemPropertiesFirst = pCheckSystemPropertiesFirst;
   }

   /**
    * When true, an undefined variable is filled with "" instead of failing.
    */
   public void setReplaceMissingVariablesWithEmpty(boolean pReplaceMissingVariablesWithEmpty)
   {
      mReplaceMissingVariablesWithEmpty = pReplaceMissingVariablesWithEmpty;
   }

   /**
    * Sets the variables File.Path (absolute path), File.Name, File.BaseName (name without the
    * last extension) and File.Directory (absolute parent directory) for pFile.
    */
   public void setDynamicFileVariables(File pFile)
   {
      File   lFile = pFile.getAbsoluteFile();
      String lName = lFile.getName();
      int    lDot = lName.lastIndexOf('.');

      setVariable("File.Path", lFile.getPath());
      setVariable("File.Name", lName);
      // lDot > 0 keeps a leading-dot name whole: ".profile" stays ".profile", while "a.tar.gz"
      // gives "a.tar".
      setVariable("File.BaseName", (lDot > 0) ? lName.substring(0, lDot) : lName);
      // getParent is null only for a root such as "/"; the null value leaves File.Directory
      // undefined.
      setVariable("File.Directory", lFile.getParent());
   }

   /**
    * Returns the raw value of pName from the variables and, if enabled, the system properties, or
    * null.
    */
   private String lookup(String pName)
   {
      String lValue = null;

      // Precedence: system property first only if both flags are set; otherwise the variable, then
      // the system property if backing is on.
      if (mBackWithSystemProperties && mCheckSystemPropertiesFirst)
         lValue = System.getProperty(pName);
      if (lValue == null)
         lValue = mVariables.get(pName);
      if ((lValue == null) && mBackWithSystemProperties)
         lValue = System.getProperty(pName);
      return lValue;
   }

   /**
    * Resolver for the substitutor: the raw value, "" for a missing one if so set, else null.
    */
   private String resolve(String pName)
   {
      String lValue = lookup(pName);

      // Returning null tells the substitutor the name is undefined.
      return ((lValue == null) && mReplaceMissingVariablesWithEmpty) ? "" : lValue;
   }
}
