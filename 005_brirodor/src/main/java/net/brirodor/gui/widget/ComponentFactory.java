package net.brirodor.gui.widget;

import java.awt.Component;
import java.awt.Container;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Makes labels, grid panels and tabs with texts from the resource bundle of a resource owner class,
 * and registers components so that Escape in them closes their dialog.
 */
public class ComponentFactory
{
   private final Class<?> mResourceOwner;

   /**
    * Only dialogs close on Escape; frames and other windows ignore it.
    */
   private final CloseParentOnEscapeKeyAdapter mEscapeAdapter = new CloseParentOnEscapeKeyAdapter(false, false, true);

   /**
    * Creates a factory reading texts from pResourceOwner's bundle (then its superclasses' bundles).
    * pOwner is the component the parts are made for; the texts do not depend on it.
    */
   public ComponentFactory(Class<?> pResourceOwner, Component pOwner)
   {
      mResourceOwner = pResourceOwner;
   }

   /**
    * Returns a plain label with the given text, not registered with any factory.
    */
   public static JLabel createUnregisteredLabel(String pText)
   {
      return new JLabel(pText);
   }

   /**
    * Returns a registered label showing the resource text of pKey (owner null: the factory's owner).
    */
   public JLabel createLabel(String pKey, Class<?> pOwnerOrNull)
   {
      final JLabel label = new JLabel(getResourceString(pKey, pOwnerOrNull));
      registerComponent(label);
      return label;
   }

   /**
    * Returns the text of pKey from the bundle of pOwnerOrNull (null: the factory's owner), or the key.
    */
   public String getResourceString(String pKey, Class<?> pOwnerOrNull)
   {
      return lookup(pOwnerOrNull == null ? mResourceOwner : pOwnerOrNull, pKey);
   }

   /**
    * Returns the text of pKey formatted with MessageFormat and the given arguments.
    */
   public String getResourceString(String pKey, Class<?> pOwnerOrNull, Object... pArgs)
   {
      // The text is a MessageFormat pattern, so a literal single quote in a resource text must be
      // written as two (''). A missing key is used as the pattern itself.
      return MessageFormat.format(getResourceString(pKey, pOwnerOrNull), pArgs);
   }

   /**
    * Registers one component: Escape pressed in it closes the dialog it is shown in.
    */
   public void registerComponent(Component pComponent)
   {
      // This adds the listener to this component only; its children need
      // registerComponentRecursively.
      pComponent.addKeyListener(mEscapeAdapter);
   }

   /**
    * Registers the component and all components inside it.
    */
   public void registerComponentRecursively(Component pComponent)
   {
      registerComponent(pComponent);
      if (pComponent instanceof Container)
      {
         for (Component child : ((Container) pComponent).getComponents())
         {
            // Only the children present now are registered.
            registerComponentRecursively(child);
         }
      }
   }

   /**
    * Returns a panel with the labels in the left column and the fields in the right column.
    */
   public JPanel createGridPanel(Component[] pLabels, Component[] pFields, boolean pFillVertical)
   {
      return GridLayoutTool.createGridPanel(pLabels, pFields, pFillVertical);
   }

   /**
    * Adds pComponent as a tab titled with the resource text of pKey; pScroll wraps it in a scroll pane.
    */
   public void addNamedTab(JTabbedPane pTabs, Component pComponent, String pKey, boolean pScroll)
   {
      // The listener goes on pComponent itself, not on the scroll pane or on the children.
      registerComponent(pComponent);
      pTabs.addTab(getResourceString(pKey, null), pScroll ? new JScrollPane(pComponent) : pComponent);
   }

   /**
    * Looks pKey up in the bundle of pOwner, then of its superclasses; a missing key gives the key.
    */
   static String lookup(Class<?> pOwner, String pKey)
   {
      // For B extends A, B's bundle is searched and then A's. The walk stops at a class with no
      // class loader (e.g. Object), because getBundle is given the class's own loader.
      for (Class<?> c = pOwner; c != null && c.getClassLoader() != null; c = c.getSuperclass())
      {
         try
         {
            // getBundle throws MissingResourceException when the bundle is absent, and getString
            // throws it when the key is absent; both lead on to the superclass.
            return ResourceBundle.getBundle(c.getName(), Locale.getDefault(), c.getClassLoader()).getString(pKey);
         }
         catch (MissingResourceException e)
         {
            // not in this bundle: try the superclass
         }
      }
      // A missing text shows its key, so the gap is visible on screen and nothing fails.
      return pKey;
   }
}
