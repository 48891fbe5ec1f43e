package net.brirodor.gui.widget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

/**
 * Hint label laid over an empty text component (e.g. an example of the expected input). It hides
 * as soon as the component holds text.
 */
public class JTextFieldHint extends JLabel
{
   private static final long serialVersionUID = 1L;

   /**
    * When the hint shows on an empty text component.
    */
   public enum ShowMode
   {
      /** Whenever the text is empty. */
      ALWAYS,
      /** When the text is empty and the component has no focus. */
      FOCUS_LOST
   }

   private final JTextComponent mText;

   private final ShowMode mMode;

   /**
    * Installs a hint shown while pText is empty and unfocused.
    */
   public JTextFieldHint(String pHint, JTextComponent pText)
   {
      this(pHint, pText, ShowMode.FOCUS_LOST);
   }

   /**
    * Installs a hint over pText, shown as pMode says.
    */
   public JTextFieldHint(String pHint, JTextComponent pText, ShowMode pMode)
   {
      super(pHint);
      mText = pText;
      mMode = pMode;
      // Font and colour are copied once; later changes to the text component are not followed.
      setFont(pText.getFont());
      setForeground(pText.getForeground());
      // Replaces the text component's layout so the label can fill it.
      pText.setLayout(new BorderLayout());
      pText.add(this, BorderLayout.CENTER);
      // Every insert or removal rechecks visibility, also for text set in code.
      pText.getDocument().addDocumentListener(new DocumentModifiedAdapter()
      {
         @Override
         public void modifiedUpdate()
         {
            updateVisibility();
         }
      });
      pText.addFocusListener(new FocusListener()
      {
         @Override
         public void focusGained(FocusEvent pEvent)
         {
            updateVisibility();
         }

         @Override
         public void focusLost(FocusEvent pEvent)
         {
            updateVisibility();
         }
      });
      updateVisibility();
   }

   /**
    * Sets the hint's opacity (0 invisible .. 1 like the text).
    */
   public void changeAlpha(float pAlpha)
   {
      final Color c = getForeground();
      // pAlpha must be in 0..1, as Color rejects alpha outside 0..255; 0.5 gives round(127.5) =
      // 128.
      setForeground(new Color(c.getRed(), c.getGreen(), c.getBlue(), Math.round(pAlpha * 255)));
   }

   /**
    * Sets the hint's font style (Font.PLAIN, BOLD, ITALIC).
    */
   public void changeFontStyle(int pStyle)
   {
      setFont(getFont().deriveFont(pStyle));
   }

   private void updateVisibility()
   {
      // Tests the document length, so whitespace-only text also hides the hint.
      setVisible(mText.getDocument().getLength() == 0 && (mMode == ShowMode.ALWAYS || !mText.hasFocus()));
   }
}
