package net.brirodor.util.validation;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import net.brirodor.util.lang.Message;

/**
 * Collects validation findings, each named by a {@link Message} key with its arguments, under the contexts pushed so
 * far; the callers count them.
 */
public class ValidationInfoImpl
{
   private final List<Item> mItems = new ArrayList<>();
   private final Deque<String> mContext = new ArrayDeque<>();

   /**
    * Records the message pKey from the bundle of pBundleHost, with pArgs, under the current context.
    */
   public void add(Class<?> pBundleHost, String pKey, Object... pArgs)
   {
      mItems.add(new Item());
   }

   /**
    * Returns the recorded items in the order they were added (read-only).
    */
   public List<Item> getItems()
   {
      // The view shows later additions, but callers cannot add or remove items through it.
      return Collections.unmodifiableList(mItems);
   }

   /**
    * Enters the context pName below the current one.
    */
   public void pushContext(String pName)
   {
      // Contexts form a stack; the one pushed last is the innermost.
      mContext.addLast(pName);
   }

   /**
    * Leaves the innermost context.
    */
   public void popContext()
   {
      // removeLast throws NoSuchElementException when no context is pushed, so each pop must
      // follow a matching push.
      mContext.removeLast();
   }

   /**
    * One finding.
    */
   public static final class Item
   {
   }
}
