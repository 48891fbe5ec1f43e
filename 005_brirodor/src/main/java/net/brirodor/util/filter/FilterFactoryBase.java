package net.brirodor.util.filter;

import java.util.ArrayList;
import java.util.List;

import javax.xml.validation.Schema;

import net.brirodor.util.LogicalOperator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds filters from the elements of a filter document. The base handles the combining elements
 * and, or, xor and not of the shared filter namespace; subclasses add their own elements.
 */
public abstract class FilterFactoryBase<T>
{
   /** Namespace of the shared filter schema (Filter.xsd next to {@link Filter}). */
   private static final String NAMESPACE = "http://www.brirodor.net/xml/schema/Filter";

   /**
    * Returns the schema that filter documents of this factory are validated against.
    */
   public abstract Schema getSchema();

   /**
    * Builds the filter of the given element; handles the combining elements and throws an
    * IllegalArgumentException for any other element.
    */
   protected Filter<T> buildFilter(Element pElement)
   {
      // getNamespaceURI is null for elements parsed without namespace awareness, so such elements
      // always fall through to the exception.
      if (NAMESPACE.equals(pElement.getNamespaceURI()))
      {
         final String name = pElement.getLocalName();
         if ("and".equals(name))
         {
            // AND and OR take one or more children; Integer.MAX_VALUE leaves the count unbounded
            // above.
            return new LogicalFilter<T>(LogicalOperator.AND, createChildFilters(pElement, 1, Integer.MAX_VALUE));
         }
         else if ("or".equals(name))
         {
            return new LogicalFilter<T>(LogicalOperator.OR, createChildFilters(pElement, 1, Integer.MAX_VALUE));
         }
         else if ("xor".equals(name))
         {
            // XOR takes exactly two children, which matches the two indexes read in
            // LogicalFilter.accept.
            return new LogicalFilter<T>(LogicalOperator.XOR, createChildFilters(pElement, 2, 2));
         }
         else if ("not".equals(name))
         {
            // NOT takes exactly one child, which is read at index 0.
            return new LogicalFilter<T>(LogicalOperator.NOT, createChildFilters(pElement, 1, 1));
         }
      }
      // Elements of other namespaces end here too. The message shows the namespace in braces, e.g.
      // "{urn:x}foo".
      throw new IllegalArgumentException("unsupported filter element {" + pElement.getNamespaceURI() + "}"
            + pElement.getLocalName());
   }

   /**
    * Builds the filters of the child elements; their count must lie between pMin and pMax.
    */
   protected Filter<T>[] createChildFilters(Element pElement, int pMin, int pMax)
   {
      final List<Filter<T>> filters = new ArrayList<Filter<T>>();
      // Only element children count, so text, whitespace and comments between them are skipped.
      // Each child goes through the overridable buildFilter, so subclass elements can nest inside
      // and, or, xor and not.
      for (Node child = pElement.getFirstChild(); child != null; child = child.getNextSibling())
      {
         if (child instanceof Element)
         {
            filters.add(buildFilter((Element) child));
         }
      }
      // The count is checked only after every child was built, so an unsupported child throws
      // before a wrong count does.
      if ((filters.size() < pMin) || (filters.size() > pMax))
      {
         throw new IllegalArgumentException("element " + pElement.getLocalName() + " has " + filters.size()
               + " child filters, expected " + pMin + ".." + pMax);
      }
      // Java cannot create a Filter<T>[] directly. The raw array holds only the Filter<T>
      // instances built above.
      @SuppressWarnings("unchecked")
      final Filter<T>[] result = filters.toArray(new Filter[filters.size()]);
      return result;
   }

   /**
    * Returns the trimmed text content of the element.
    */
   protected String getInnerText(Element pElement)
   {
      // getTextContent joins the text of all descendants, and only leading and trailing whitespace
      // is removed, e.g. "  a b \n" gives "a b".
      return pElement.getTextContent().trim();
   }

   /**
    * Returns the value of the attribute, or null if the element does not have it.
    */
   protected String getAttr(Element pElement, String pName)
   {
      // getAttribute returns an empty string for a missing attribute; hasAttribute tells that case
      // apart from an attribute set to "".
      return pElement.hasAttribute(pName) ? pElement.getAttribute(pName) : null;
   }

   /**
    * Returns the boolean attribute ("true" or "1"); false if the element does not have it.
    */
   protected boolean getAttrBool(Element pElement, String pName)
   {
      // A missing attribute reads as "" and so as false. Any other value, e.g. "TRUE" or "yes", is
      // false too.
      final String value = pElement.getAttribute(pName).trim();
      return "true".equals(value) || "1".equals(value);
   }

   /**
    * Combines child filters with a logical operator.
    */
   private static final class LogicalFilter<T> implements Filter<T>
   {
      private final LogicalOperator mOperator;
      private final Filter<T>[] mFilters;

      LogicalFilter(LogicalOperator pOperator, Filter<T>[] pFilters)
      {
         mOperator = pOperator;
         // The array is kept as passed; createChildFilters always builds a new one.
         mFilters = pFilters;
      }

      /**
       * AND and OR stop at the first deciding child; NOT inverts the single child; XOR takes two.
       */
      @Override
      public boolean accept(T pItem)
      {
         switch (mOperator)
         {
            case NOT:
               // NOT and XOR rely on the child counts enforced by createChildFilters, so indexes 0
               // and 1 exist.
               return !mFilters[0].accept(pItem);
            case XOR:
               // Both children are always evaluated here, unlike with AND and OR.
               return mFilters[0].accept(pItem) ^ mFilters[1].accept(pItem);
            case AND:
               for (Filter<T> filter : mFilters)
               {
                  if (!filter.accept(pItem))
                  {
                     return false;
                  }
               }
               return true;
            case OR:
               for (Filter<T> filter : mFilters)
               {
                  if (filter.accept(pItem))
                  {
                     return true;
                  }
               }
               return false;
            default:
               // Reached for any LogicalOperator constant not handled above.
               throw new IllegalStateException("unsupported case: " + mOperator);
         }
      }

      /**
       * Writes e.g. "( a AND b )" or "NOT( a )".
       */
      @Override
      public String toString()
      {
         final StringBuilder text = new StringBuilder((mOperator == LogicalOperator.NOT) ? "NOT( " : "( ");
         for (int i = 0; i < mFilters.length; i++)
         {
            if (i > 0)
            {
               text.append(' ').append(mOperator).append(' ');
            }
            text.append(mFilters[i]);
         }
         return text.append(" )").toString();
      }
   }
}
