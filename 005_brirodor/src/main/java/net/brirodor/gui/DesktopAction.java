package net.brirodor.gui;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import net.brirodor.gui.widget.IconTool;
import net.brirodor.gui.widget.MessageDialog;
import net.brirodor.util.Logger;

/**
 * A Swing action whose name, tool tip, description (shown in the status bar), accelerator and icon
 * come from a resource bundle; an exception of {@link #performAction(ActionEvent)} is logged and
 * shown in a message dialog.
 * <p>
 * Nested subclasses call methods of their enclosing panels unqualified, so this class declares no
 * members beyond the ones below (helper state is kept in the action's values).
 */
@SuppressWarnings("serial")
public abstract class DesktopAction extends AbstractAction
{
   /**
    * Reads the texts from the bundle of the concrete class (keys name, tooltip, description,
    * accelerator, icon); true (opens a dialog) adds "..." to the name.
    */
   protected DesktopAction(boolean pOpensDialog)
   {
      // With no owner and no key, the bundle is named after the concrete class and the keys have
      // no prefix.
      this(null, null, pOpensDialog);
   }

   /**
    * Reads the texts from the bundle of pOwner with keys pKey.name, pKey.tooltip, pKey.description,
    * pKey.accelerator and pKey.icon; true (opens a dialog) adds "..." to the name.
    */
   protected DesktopAction(Class<?> pOwner, String pKey, boolean pOpensDialog)
   {
      // pOwner selects the bundle and, in loadIcon, the class the icon resource is loaded relative
      // to.
      final Class<?> owner = pOwner == null ? getClass() : pOwner;
      final String prefix = pKey == null ? "" : pKey + ".";
      ResourceBundle bundle = null;
      try
      {
         // A missing bundle leaves bundle null, so every text stays null and only the name gets a
         // fallback.
         bundle = ResourceBundle.getBundle(owner.getName());
      }
      catch (MissingResourceException e)
      {
         // no texts: the name falls back to the key
      }
      final String[] keys = { "name", "tooltip", "description", "accelerator", "icon" };
      final String[] texts = new String[keys.length];
      for (int i = 0; i < keys.length; i++)
      {
         // containsKey avoids a MissingResourceException for each key the bundle lacks.
         if (bundle != null && bundle.containsKey(prefix + keys[i]))
         {
            texts[i] = bundle.getString(prefix + keys[i]);
         }
      }
      // The name falls back first to the key, then to the simple class name. "..." is added in
      // every case.
      final String name = texts[0] != null ? texts[0] : pKey != null ? pKey : getClass().getSimpleName();
      putValue(NAME, pOpensDialog ? name + "..." : name);
      putValue(SHORT_DESCRIPTION, texts[1]);
      putValue(LONG_DESCRIPTION, texts[2]);
      if (texts[3] != null)
      {
         // getKeyStroke returns null for text it cannot parse, so a malformed entry leaves the
         // action without an accelerator.
         putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(texts[3]));
      }
      // kept for loadIcon(int) as action values, not as fields
      putValue(DesktopAction.class.getName() + ".owner", owner);
      putValue(DesktopAction.class.getName() + ".icon", texts[4]);
   }

   /**
    * Does the work of the action.
    */
   protected abstract void performAction(ActionEvent pEvent) throws Exception;

   /**
    * Runs {@link #performAction(ActionEvent)} and reports an exception it throws.
    */
   @Override
   public void actionPerformed(ActionEvent pEvent)
   {
      try
      {
         performAction(pEvent);
      }
      catch (Exception e)
      {
         // Falls back to toString(), which names the exception class, when there is no message.
         handleException(e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString(), e);
      }
   }

   /**
    * Returns the action's icon resource in the given size, or a blank icon of that size.
    */
   protected Icon loadIcon(int pSize)
   {
      final String icon = (String) getValue(DesktopAction.class.getName() + ".icon");
      if (icon != null)
      {
         // Only the blank placeholder uses pSize. A found resource is returned as IconTool loads
         // it.
         return IconTool.loadIcon((Class<?>) getValue(DesktopAction.class.getName() + ".owner"), icon);
      }
      // A new ARGB image is fully transparent, so the placeholder draws nothing but still takes up
      // pSize by pSize pixels.
      return new ImageIcon(new BufferedImage(pSize, pSize, BufferedImage.TYPE_INT_ARGB));
   }

   /**
    * Logs the error and shows it in a message dialog.
    */
   protected void handleException(String pMessage, Throwable pCause)
   {
      Logger.getLogger(DesktopAction.class).error(getValue(NAME) + ": " + pMessage, pCause);
      showErrorMessage(pMessage, pCause);
   }

   /**
    * Shows an error message (with the details of pCause, if given) titled with the action's name.
    */
   protected void showErrorMessage(String pMessage, Throwable pCause)
   {
      // The dialog's parent is the active window, which is null when no window of this program has
      // the focus.
      MessageDialog.showNotificationMessage(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
         pMessage, (String) getValue(NAME), MessageDialog.KIND_ERROR, pCause);
   }

   /**
    * Binds the action's own accelerator (if any) in pComponent to this action under pName.
    */
   public void attachToInputMapOf(JComponent pComponent, String pName)
   {
      final KeyStroke stroke = (KeyStroke) getValue(ACCELERATOR_KEY);
      if (stroke != null)
      {
         // WHEN_FOCUSED: the key works only while pComponent itself has the focus.
         pComponent.getInputMap(JComponent.WHEN_FOCUSED).put(stroke, pName);
      }
      // The action map entry is set even without an accelerator, so other bindings to pName still
      // reach this action.
      pComponent.getActionMap().put(pName, this);
   }

   /**
    * Binds the given key in pComponent to this action under pName.
    */
   public void attachToInputMapOf(JComponent pComponent, String pName, int pKeyCode, int pModifiers)
   {
      // This replaces any earlier binding of that key under WHEN_FOCUSED in pComponent.
      pComponent.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(pKeyCode, pModifiers), pName);
      pComponent.getActionMap().put(pName, this);
   }
}
