package net.brirodor.util;

/**
 * Parameters of the text Find/Replace actions: the text to search, its replacement, and whether
 * case matters and the search text is a regular expression.
 */
public class TextSearchParameterImpl
{
   /**
    * Texts start empty rather than null; the setters store whatever they get, null included.
    */
   private String  mSearchText = "";
   private String  mReplaceText = "";
   /**
    * Both flags start false: by default case need not match and the search text is plain text.
    */
   private boolean mCaseSensitive;
   private boolean mRegularExpression;

   public String getSearchText()
   {
      return mSearchText;
   }

   public void setSearchText(String pSearchText)
   {
      mSearchText = pSearchText;
   }

   public String getReplaceText()
   {
      return mReplaceText;
   }

   public void setReplaceText(String pReplaceText)
   {
      mReplaceText = pReplaceText;
   }

   /**
    * Tells whether upper and lower case must match.
    */
   public boolean isCaseSensitive()
   {
      return mCaseSensitive;
   }

   public void setCaseSensitive(boolean pCaseSensitive)
   {
      mCaseSensitive = pCaseSensitive;
   }

   /**
    * Tells whether the search text is a java.util.regex pattern rather than plain text.
    */
   public boolean isRegularExpression()
   {
      return mRegularExpression;
   }

   public void setRegularExpression(boolean pRegularExpression)
   {
      mRegularExpression = pRegularExpression;
   }
}
