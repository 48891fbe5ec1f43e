package net.brirodor.util.validation;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import net.brirodor.util.lang.Message;

/**
 * Collects validation findings. Each item is a {@link Message} with its arguments, recorded under the context path
 * (the contexts pushed so far, joined with '/').
 */
public class ValidationInfoImpl
{
   private final List<Item> items = new ArrayList<>();
   private final Deque<String> context = new ArrayDeque<>();

   /**
    * Records the message pKey from the bundle of pBundleHost, with pArgs, under the current context.
    */
   public void add(Class<?> pBundleHost, String pKey, Object... pArgs)
   {
      items.add(new Item(String.join("/", context), new Message(pBundleHost, pKey), pArgs));
   }

   /**
    * Returns the recorded items in the order they were added (read-only).
    */
   public List<Item> getItems()
   {
      return Collections.unmodifiableList(items);
   }

   /**
    * Enters the context pName below the current one.
    */
   public void pushContext(String pName)
   {
      context.addLast(pName);
   }

   /**
    * Leaves the innermost context.
    */
   public void popContext()
   {
      context.removeLast();
   }

   /**
    * One finding: its context path and its message.
    */
   public static final class Item
   {
      private final String contextPath;
      private final Message message;
      private final Object[] args;

      Item(String pContextPath, Message pMessage, Object[] pArgs)
      {
         contextPath = pContextPath;
         message = pMessage;
         args = pArgs;
      }

      /**
       * Returns "context: text", or only the text when there is no context.
       */
      @Override
      public String toString()
      {
         final String text = message.format(args);
         return contextPath.isEmpty() ? text : contextPath + ": " + text;
      }
   }
}
