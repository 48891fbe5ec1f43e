package net.brirodor.gui.widget;

import java.text.MessageFormat;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel whose texts come from the resource bundle of its own class (then of its superclasses);
 * a missing key gives the key itself.
 */
public class JResourcePanel extends JPanel
{
   private static final long serialVersionUID = 1L;

   /**
    * Creates an empty panel with the default layout.
    */
   public JResourcePanel()
   {
      super();
   }

   /**
    * Returns a label showing the resource text of pKey.
    */
   protected JLabel createUnregisteredResourceLabel(String pKey)
   {
      return new JLabel(getString(pKey));
   }

   /**
    * Returns the resource text of pKey for this panel's class.
    */
   protected String getString(String pKey)
   {
      // getClass() is the runtime class, so a subclass's bundle is searched first.
      return ComponentFactory.lookup(getClass(), pKey);
   }

   /**
    * Returns the resource text of pKey formatted with MessageFormat and the arguments.
    */
   protected String getString(String pKey, Object... pArgs)
   {
      // MessageFormat rules apply to the text: {0} is the first argument, and a single quote
      // starts quoted text.
      return MessageFormat.format(getString(pKey), pArgs);
   }

   /**
    * Returns the resource text of pKey from the bundle of pOwner.
    */
   protected static String getString(Class<?> pOwner, String pKey)
   {
      return ComponentFactory.lookup(pOwner, pKey);
   }

   /**
    * Returns a button for the action; pIconOnly hides the text when the action has an icon.
    */
   protected JButton createButton(Action pAction, boolean pIconOnly)
   {
      final JButton button = new JButton(pAction);
      // Text is hidden only when there is an icon, so the button never ends up blank.
      button.setHideActionText(pIconOnly && pAction.getValue(Action.SMALL_ICON) != null);
      return button;
   }
}
