/*
 * Parses small log-filter XML documents through FilterXmlHelper with a factory whose filters test
 * strings. The factory validates against LogFileEntryFilter's schema, builds host-name elements
 * itself and hands every other element, such as the combining f: elements, to FilterFactoryBase.
 * The tests check plain versus regex matching, the combining operators, and that documents the
 * schema rejects throw SAXException while the filter is created.
 */
package net.brirodor.util.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.validation.Schema;

import net.brirodor.net.wsal.LogFileEntryFilter;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Builds filters from XML with the log filter schema and a small factory on strings that reads
 * the host-name and log-filter elements like LogFileEntryFilterFactory does.
 */
public class FilterXmlHelperTest
{
   /** Matches the string itself against the pattern. */
   private static final class StringMatch extends FilterAcceptPatternMatch<String>
   {
      StringMatch(String pPattern, boolean pRegEx)
      {
         // A regex pattern is passed as the first argument and a plain one as the second, with the
         // other left null.
         super(pRegEx ? buildRegEx(pPattern) : null, pRegEx ? null : pPattern);
      }

      @Override
      protected String getCandidateName(String pItem)
      {
         return pItem;
      }
   }

   /**
    * Each candidate string serves as its own name, so the patterns are matched against the whole
    * string.
    */
   private static final class StringFilterFactory extends FilterFactoryBase<String>
   {
      @Override
      public Schema getSchema()
      {
         return LogFileEntryFilter.getSchema();
      }

      @Override
      protected Filter<String> buildFilter(Element pElement)
      {
         // Only elements in the log-filter namespace are handled here; anything else falls to the
         // base factory.
         if (LogFileEntryFilter.NAMESPACE.equals(pElement.getNamespaceURI()))
         {
            if ("host-name".equals(pElement.getLocalName()))
            {
               return new StringMatch(getInnerText(pElement), getAttrBool(pElement, "regex"));
            }
            if ("log-filter".equals(pElement.getLocalName()))
            {
               // Takes the first child filter built under bounds 1 and 1 and returns it as the
               // whole filter.
               return createChildFilters(pElement, 1, 1)[0];
            }
         }
         return super.buildFilter(pElement);
      }
   }

   private static Filter<String> create(String pBody) throws Exception
   {
      // Puts the body under a log-filter root in the default namespace and binds the f prefix to
      // the shared Filter namespace.
      final String xml = "<log-filter xmlns='" + LogFileEntryFilter.NAMESPACE
            + "' xmlns:f='http://www.brirodor.net/xml/schema/Filter'>" + pBody + "</log-filter>";
      return FilterXmlHelper.createFilter(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
            new StringFilterFactory());
   }

   private static void assertAccepts(Filter<String> pFilter, String pAccepted, String pRejected)
   {
      // Both lists are comma-separated; the message names the filter and the item that failed.
      for (String item : pAccepted.split(","))
      {
         assertEquals(pFilter + " on " + item, true, pFilter.accept(item));
      }
      for (String item : pRejected.split(","))
      {
         assertEquals(pFilter + " on " + item, false, pFilter.accept(item));
      }
   }

   @Test
   public void plainPatternMustEqualAndRegexMayMatchPart() throws Exception
   {
      // The spaces around the plain pattern do not count, and a plain pattern must equal the whole
      // string.
      assertAccepts(create("<host-name> example.org </host-name>"), "example.org", "www.example.org,example");
      // A regex may match part of the string, and "$" anchors it at the end, so "example.org.net"
      // fails.
      assertAccepts(create("<host-name regex='true'>example\\.org$</host-name>"), "example.org,www.example.org", "example.org.net");
      // A null item is rejected, not thrown on.
      assertEquals(false, create("<host-name>x</host-name>").accept(null));
   }

   @Test
   public void combiningElementsUseTheirOperator() throws Exception
   {
      final String a = "<host-name regex='true'>a</host-name>";
      final String b = "<host-name regex='true'>b</host-name>";
      // "ab" contains both letters, so the and filter accepts it and no other item.
      assertAccepts(create("<f:and>" + a + b + "</f:and>"), "ab", "a,b,c");
      assertAccepts(create("<f:or>" + a + b + "</f:or>"), "a,b,ab", "c");
      // The xor filter accepts exactly one match: "a" or "b" alone, but not "ab".
      assertAccepts(create("<f:xor>" + a + b + "</f:xor>"), "a,b", "ab,c");
      assertAccepts(create("<f:not>" + a + "</f:not>"), "b,c", "a,ab");
   }

   @Test
   public void documentsAgainstTheSchemaAreRejected() throws Exception
   {
      // Rejected by the schema: not with two children, an empty and, an unknown f:nand element and
      // a regex value that is not a boolean.
      final String[] invalid = {"<f:not>" + "<host-name>a</host-name><host-name>b</host-name></f:not>", "<f:and/>",
         "<f:nand><host-name>a</host-name></f:nand>", "<host-name regex='maybe'>a</host-name>"};
      for (String body : invalid)
      {
         try
         {
            create(body);
            fail("accepted: " + body);
         }
         catch (SAXException expected)
         {
            // rejected as it should be
         }
      }
   }
}
