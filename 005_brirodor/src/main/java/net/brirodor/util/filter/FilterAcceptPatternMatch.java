package net.brirodor.util.filter;

import net.brirodor.util.RegularExpression;

/**
 * Accepts the items whose candidate name matches a regular expression or equals a plain pattern.
 */
public abstract class FilterAcceptPatternMatch<T> extends FilterBase<T>
{
   private final RegularExpression mRegEx;
   private final String mPlainPattern;

   /**
    * Creates the filter for the given regular expression pattern.
    */
   protected FilterAcceptPatternMatch(String pRegExPattern)
   {
      // The plain pattern stays null, so only the regular expression decides.
      this(buildRegEx(pRegExPattern), null);
   }

   /**
    * Creates the filter for the given regular expression.
    */
   protected FilterAcceptPatternMatch(RegularExpression pRegEx)
   {
      this(pRegEx, null);
   }

   /**
    * Creates the filter for a regular expression or, when that is null, for a plain pattern that
    * the name must equal.
    */
   protected FilterAcceptPatternMatch(RegularExpression pRegEx, String pPlainPattern)
   {
      mRegEx = pRegEx;
      mPlainPattern = pPlainPattern;
   }

   /**
    * Compiles the given pattern into a regular expression.
    */
   protected static RegularExpression buildRegEx(String pPattern)
   {
      return new RegularExpression(pPattern);
   }

   /**
    * Returns the name of the item that is matched against the pattern.
    */
   protected abstract String getCandidateName(T pItem);

   /**
    * Null items have no candidate name and are rejected.
    */
   @Override
   protected boolean isNullSupported()
   {
      return false;
   }

   /**
    * Matches the candidate name; a null name is not accepted.
    */
   @Override
   protected boolean isAcceptable(T pItem)
   {
      // Subclasses may return null for items that have no name; such items are rejected before
      // either comparison is made.
      final String name = getCandidateName(pItem);
      if (name == null)
      {
         return false;
      }
      // A non-null regular expression takes precedence over the plain pattern. With both null, no
      // item is accepted, since a non-null name never equals null.
      return (mRegEx != null) ? mRegEx.isMatch(name) : name.equals(mPlainPattern);
   }

   /**
    * Describes the pattern, e.g. "matches regex a.*" or "equals 'abc'".
    */
   @Override
   public String toString()
   {
      return (mRegEx != null) ? "matches regex " + mRegEx : "equals '" + mPlainPattern + "'";
   }
}
