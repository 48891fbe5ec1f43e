package net.brirodor.sound.gui;

import static org.junit.Assert.assertFalse;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

/**
 * The texts a component tree shows (labels, buttons, fields, tab titles, border titles, list items and tool tips),
 * and the check that none of them is a resource key left in place of its text.
 */
public final class GuiTexts
{
   /**
    * Static helpers only. No instances.
    */
   private GuiTexts()
   {
   }

   /** All texts shown in pComponent and its children, in tree order. */
   public static List<String> of(Component pComponent)
   {
      final List<String> lTexts = new ArrayList<>();
      collect(pComponent, lTexts);
      return lTexts;
   }

   /** Fails if a text of pComponent looks like a resource key ("offset_label") or a label or title starts in lower case. */
   public static void assertNoKeys(Component pComponent)
   {
      for (String lText : of(pComponent))
      {
         // matches() tests the whole text, so only one word with an underscore inside fails.
         // "Sample size:" passes because of its space and colon.
         assertFalse("resource key shown: " + lText, lText.matches("\\w+_\\w+"));
      }
      for (String lTitle : titles(pComponent, new ArrayList<>()))
      {
         // Only labels, tab titles and border titles must start in upper case. Button texts, field
         // contents and tool tips are not checked.
         assertFalse("label or title not from its bundle: " + lTitle, lTitle.matches("[a-z].*"));
      }
   }

   private static void collect(Component pComponent, List<String> pTexts)
   {
      // A component adds texts of only one kind here. Its tool tip and border title are added
      // below, whatever its kind.
      if (pComponent instanceof JLabel)
      {
         add(pTexts, ((JLabel)pComponent).getText());
      }
      else if (pComponent instanceof AbstractButton)
      {
         add(pTexts, ((AbstractButton)pComponent).getText());
      }
      else if (pComponent instanceof JTextComponent)
      {
         add(pTexts, ((JTextComponent)pComponent).getText());
      }
      else if (pComponent instanceof JList)
      {
         final JList<?> lList = (JList<?>)pComponent;
         for (int i = 0; i < lList.getModel().getSize(); i++)
         {
            // String.valueOf turns a null list element into "null" instead of throwing.
            add(pTexts, String.valueOf(lList.getModel().getElementAt(i)));
         }
      }
      else if (pComponent instanceof JTabbedPane)
      {
         final JTabbedPane lTabs = (JTabbedPane)pComponent;
         for (int i = 0; i < lTabs.getTabCount(); i++)
         {
            add(pTexts, lTabs.getTitleAt(i));
            add(pTexts, lTabs.getToolTipTextAt(i));
         }
      }
      if (pComponent instanceof JComponent)
      {
         final JComponent lComponent = (JComponent)pComponent;
         add(pTexts, lComponent.getToolTipText());
         if (lComponent.getBorder() instanceof TitledBorder)
         {
            add(pTexts, ((TitledBorder)lComponent.getBorder()).getTitle());
         }
      }
      // Depth first, so a parent's texts come before those of its children. This gives the tree
      // order.
      if (pComponent instanceof Container)
      {
         for (Component lChild : ((Container)pComponent).getComponents())
         {
            collect(lChild, pTexts);
         }
      }
   }

   /** Texts of labels, tabs and titled borders: these come from bundles and start in upper case. */
   private static List<String> titles(Component pComponent, List<String> pTitles)
   {
      if (pComponent instanceof JLabel)
      {
         add(pTitles, ((JLabel)pComponent).getText());
      }
      if (pComponent instanceof JTabbedPane)
      {
         final JTabbedPane lTabs = (JTabbedPane)pComponent;
         for (int i = 0; i < lTabs.getTabCount(); i++)
         {
            add(pTitles, lTabs.getTitleAt(i));
         }
      }
      if (pComponent instanceof JComponent && ((JComponent)pComponent).getBorder() instanceof TitledBorder)
      {
         add(pTitles, ((TitledBorder)((JComponent)pComponent).getBorder()).getTitle());
      }
      if (pComponent instanceof Container)
      {
         for (Component lChild : ((Container)pComponent).getComponents())
         {
            titles(lChild, pTitles);
         }
      }
      return pTitles;
   }

   private static void add(List<String> pTexts, String pText)
   {
      // Null and blank texts are dropped, and the rest are trimmed, so callers compare trimmed
      // texts.
      if (pText != null && !pText.isBlank())
      {
         pTexts.add(pText.trim());
      }
   }
}
