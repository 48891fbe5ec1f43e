package net.brirodor.gui.action.text;

import javax.swing.text.JTextComponent;

import net.brirodor.gui.DesktopAction;
import net.brirodor.util.TextSearchParameterImpl;

/**
 * Base of the find actions: the text component and the shared search parameters.
 */
abstract class SearchActionBase extends DesktopAction
{
   private static final long serialVersionUID = 1L;

   /** Component searched in. */
   final JTextComponent mTarget;

   /** Search parameters, shared with the other find actions of the editor. */
   final TextSearchParameterImpl mParams;

   /**
    * Fields are package-visible so that subclasses read them directly; the parameters object is
    * not copied.
    */
   SearchActionBase(boolean pOpensDialog, JTextComponent pTarget, TextSearchParameterImpl pParams)
   {
      super(pOpensDialog);
      mTarget = pTarget;
      mParams = pParams;
   }
}
