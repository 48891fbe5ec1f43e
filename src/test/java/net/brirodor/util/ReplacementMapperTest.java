/*
 * Checks how ReplacementMapper fills "${name}" templates: variables whose values refer to other
 * variables, failures on undefined or self-referring names, the option to turn missing names into
 * empty text, and the option to take values from system properties with or without priority over
 * the mapper's own variables.
 */
package net.brirodor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Test;

/**
 * Tests the filling of "${name}" templates by ReplacementMapper.
 */
public class ReplacementMapperTest
{
   /**
    * Long, class-specific name so that the system property cannot collide with another one.
    */
   private static final String PROPERTY = "net.brirodor.util.ReplacementMapperTest.var";

   @After
   public void clearProperty()
   {
      // System properties are global to the JVM, so the one set by a test is cleared to keep it
      // from reaching other tests.
      System.clearProperty(PROPERTY);
   }

   @Test
   public void fillReplacesDefinedVariablesAndTheirReferences()
         throws ReplacementException
   {
      ReplacementMapper lMapper = new ReplacementMapper();

      lMapper.setVariable("MapTile.Zoom", "5");
      lMapper.setVariable("MapTile.X", "17");
      lMapper.setVariable("total", "${count} items");
      // "count" is set after "total" refers to it, which shows that references are resolved when
      // expanding, not when setting.
      lMapper.setVariable("count", "3");

      assertEquals("http://host/5/17.png", lMapper.fill("http://host/${MapTile.Zoom}/${MapTile.X}.png"));
      // "total" expands to "${count} items", which expands again to "3 items".
      assertEquals("3 items", lMapper.expandVariable("total"));
      assertEquals("3 items", lMapper.expandVariable("total", "none", true));
      // For an unknown name this overload returns the given default instead of throwing.
      assertEquals("none", lMapper.expandVariable("unknown", "none", true));
   }

   @Test
   public void undefinedOrSelfReferringVariableThrows()
   {
      ReplacementMapper lMapper = new ReplacementMapper();

      lMapper.setVariable("name", "inbox");
      // "loop" refers to itself; filling it must throw rather than expand without end.
      lMapper.setVariable("loop", "x${loop}");
      assertFillFails(lMapper, "${name}/${undefined}");
      assertFillFails(lMapper, "${loop}");
      try
      {
         lMapper.expandVariable("undefined");
         fail("expandVariable of an undefined variable must fail");
      }
      catch (ReplacementException e)
      {
         // expected
      }
   }

   @Test
   public void missingVariablesBecomeEmptyWhenSoSet()
         throws ReplacementException
   {
      ReplacementMapper lMapper = new ReplacementMapper();

      lMapper.setReplaceMissingVariablesWithEmpty(true);
      lMapper.setVariable("name", "inbox");

      // With the option on, the undefined name becomes "", leaving ".inbox-".
      assertEquals(".inbox-", lMapper.fill(".${name}-${undefined}"));
      assertEquals("", lMapper.expandVariable("undefined"));
   }

   @Test
   public void systemPropertiesBackTheVariables()
         throws ReplacementException
   {
      ReplacementMapper lMapper = new ReplacementMapper();
      String            lTemplate = "${" + PROPERTY + "}";

      System.setProperty(PROPERTY, "fromSystem");
      // System properties are not consulted by default, so the set property alone does not satisfy
      // the template.
      assertFillFails(lMapper, lTemplate);

      lMapper.setBackWithSystemProperties(true);
      assertEquals("fromSystem", lMapper.fill(lTemplate));

      lMapper.setVariable(PROPERTY, "own");
      // A variable set on the mapper wins over the system property by default.
      assertEquals("own", lMapper.fill(lTemplate));

      lMapper.setCheckSystemPropertiesFirst(true);
      // The order turns around with this flag: the system property wins again.
      assertEquals("fromSystem", lMapper.fill(lTemplate));
   }

   private static void assertFillFails(ReplacementMapper pMapper, String pTemplate)
   {
      try
      {
         pMapper.fill(pTemplate);
         fail("fill must fail for " + pTemplate);
      }
      catch (ReplacementException e)
      {
         // expected
      }
   }
}
