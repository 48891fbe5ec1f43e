package net.brirodor.gui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.Test;

public class GridLayoutToolTest
{
   @Test
   public void labelsLeftFieldsStretchedRowsAtTop()
   {
      final JLabel name = new JLabel("Name:");
      final JLabel longer = new JLabel("Longer label:");
      final JTextField nameField = new JTextField(5);
      final JTextField otherField = new JTextField(5);
      final JPanel panel = GridLayoutTool.createGridPanel(new Component[] {name, longer},
            new Component[] {nameField, otherField}, false);
      panel.setSize(400, 300);
      panel.doLayout();

      final Rectangle n = name.getBounds();
      final Rectangle l = longer.getBounds();
      final Rectangle f1 = nameField.getBounds();
      final Rectangle f2 = otherField.getBounds();
      assertEquals(0, n.x);
      assertEquals(0, l.x);
      assertEquals(f1.x, f2.x);
      assertTrue(f1.x >= l.x + l.width);
      assertEquals(400, f1.x + f1.width);
      assertTrue(f2.y >= f1.y + f1.height);
      assertTrue("rows packed at the top", f2.y + f2.height < 100);
   }

   @Test
   public void layoutIntoExistingContainer()
   {
      final JPanel target = new JPanel();
      final JTextField field = new JTextField();
      GridLayoutTool.layoutGridPanel(target, new Component[] {new JLabel("A")}, new Component[] {field}, false);
      assertTrue(field.getParent() == target);
      assertEquals(java.awt.GridBagLayout.class, target.getLayout().getClass());
   }
}
