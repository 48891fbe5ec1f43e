package net.brirodor.gui.widget;

/**
 * Colour field for settings: shows the colour and edits it with a colour chooser, optionally with
 * transparency (alpha).
 */
public class JColorEdit extends JColorPreview
{
   private static final long serialVersionUID = 1L;

   /**
    * Creates an editor for opaque colours.
    */
   public JColorEdit()
   {
      // Opaque by default: the chooser offers no alpha value.
      this(false);
   }

   /**
    * Creates an editor; pAllowTransparent lets the user choose the alpha value too.
    */
   public JColorEdit(boolean pAllowTransparent)
   {
      super(pAllowTransparent);
   }
}
