package net.brirodor.gui.widget;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JResourcePanelTest
{
   /** Panel without a bundle of its own. */
   private static final class Panel extends JResourcePanel
   {
      private static final long serialVersionUID = 1L;
   }

   @Test
   public void missingKeyGivesTheKey()
   {
      final Panel panel = new Panel();
      assertEquals("no.such.key", panel.getString("no.such.key"));
      assertEquals("no.such.key", panel.createUnregisteredResourceLabel("no.such.key").getText());
      assertEquals("size 42", panel.getString("size {0}", 42));
   }

   @Test
   public void lookupFallsBackToSuperclassBundle()
   {
      final ComponentFactory factory = new ComponentFactory(JColorEdit.class, null);
      assertEquals("Choose Color", factory.getResourceString("chooser_title", null));
      assertEquals("Copy", factory.getResourceString("copy", BinaryHexTable.class));
      assertEquals("missing", factory.getResourceString("missing", null));
   }
}
