package net.brirodor.util;

import java.util.ArrayList;
import java.util.NoSuchElementException;

/**
 * Splits a string at each delimiter character. Unlike java.util.StringTokenizer every delimiter ends a token,
 * so two delimiters in a row give an empty token ("6, s" split at " ," is "6", "", "s"); an empty string has
 * no token. Tokens can be read in turn or by index, together with their start positions.
 */
public class StringTokenizer
{
   private final ArrayList<String> mTokens = new ArrayList<>();
   private final ArrayList<Integer> mPositions = new ArrayList<>();
   private int mNext;

   /**
    * Splits pText at every character contained in pDelimiters.
    */
   public StringTokenizer(String pText, String pDelimiters)
   {
      // Empty text gives no token, but a text of just "," (with "," a delimiter) gives two empty
      // tokens.
      if (!pText.isEmpty())
      {
         int start = 0;
         // Runs one past the last character so the text after the last delimiter becomes the final
         // token, even if empty: "a," gives "a" and "".
         for (int i = 0; i <= pText.length(); i++)
         {
            if ((i == pText.length()) || (pDelimiters.indexOf(pText.charAt(i)) >= 0))
            {
               mTokens.add(pText.substring(start, i));
               mPositions.add(start);
               // The next token starts one past the delimiter, which is also the position recorded
               // for it.
               start = i + 1;
            }
         }
      }
   }

   /**
    * Returns whether {@link #nextToken()} has a token left.
    */
   public boolean hasMoreTokens()
   {
      return mNext < mTokens.size();
   }

   /**
    * Returns the next token; throws NoSuchElementException when none is left.
    */
   public String nextToken()
   {
      return getToken(mNext++);
   }

   /**
    * Returns the number of tokens.
    */
   public int getTokenCount()
   {
      return mTokens.size();
   }

   /**
    * Returns token pIndex (from 0); throws NoSuchElementException when there is no such token.
    */
   public String getToken(int pIndex)
   {
      checkIndex(pIndex);
      return mTokens.get(pIndex);
   }

   /**
    * Returns the position in the text where token pIndex starts; throws NoSuchElementException when there is no
    * such token.
    */
   public int getTokenPos(int pIndex)
   {
      checkIndex(pIndex);
      return mPositions.get(pIndex);
   }

   private void checkIndex(int pIndex)
   {
      if ((pIndex < 0) || (pIndex >= mTokens.size()))
      {
         throw new NoSuchElementException("no token " + pIndex + ", there are " + mTokens.size());
      }
   }
}
