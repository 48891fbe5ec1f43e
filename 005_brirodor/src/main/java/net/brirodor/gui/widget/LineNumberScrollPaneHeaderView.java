package net.brirodor.gui.widget;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Row header for a scroll pane around a text area: shows the number of each line (from 1) beside
 * the line's first row.
 */
public class LineNumberScrollPaneHeaderView extends JComponent
{
   private static final long serialVersionUID = 1L;

   private static final int GAP = 4;

   private final JTextArea mTextArea;

   /**
    * Creates the header for pTextArea; it follows edits and size changes of the area.
    */
   public LineNumberScrollPaneHeaderView(JTextArea pTextArea)
   {
      mTextArea = pTextArea;
      setFont(pTextArea.getFont());
      setForeground(UIManager.getColor("Label.disabledForeground"));
      final DocumentModifiedAdapter listener = new DocumentModifiedAdapter()
      {
         @Override
         public void modifiedUpdate()
         {
            revalidate();
            repaint();
         }
      };
      pTextArea.getDocument().addDocumentListener(listener);
      // a new document (e.g. read in by JTextArea.read) takes the listener over
      pTextArea.addPropertyChangeListener("document", pEvent ->
      {
         ((Document) pEvent.getOldValue()).removeDocumentListener(listener);
         ((Document) pEvent.getNewValue()).addDocumentListener(listener);
         // Refreshes at once for the new document's line count.
         listener.modifiedUpdate();
      });
      // A resize can change wrapping and so the row of each line.
      pTextArea.addComponentListener(new ComponentAdapter()
      {
         @Override
         public void componentResized(ComponentEvent pEvent)
         {
            revalidate();
            repaint();
         }
      });
   }

   /**
    * Wide enough for the highest line number, as high as the text area.
    */
   @Override
   public Dimension getPreferredSize()
   {
      final FontMetrics metrics = getFontMetrics(mTextArea.getFont());
      final int width = metrics.stringWidth(String.valueOf(Math.max(99, mTextArea.getLineCount()))) + 2 * GAP;
      // As high as the text area's preferred height, so the header scrolls together with the area.
      return new Dimension(width, mTextArea.getPreferredSize().height);
   }

   @Override
   protected void paintComponent(Graphics pGraphics)
   {
      final Rectangle clip = pGraphics.getClipBounds();
      pGraphics.setFont(mTextArea.getFont());
      pGraphics.setColor(getForeground());
      final FontMetrics metrics = pGraphics.getFontMetrics();
      try
      {
         int line = mTextArea.getLineOfOffset(mTextArea.viewToModel2D(new Point(0, clip.y)));
         for (; line < mTextArea.getLineCount(); line++)
         {
            final Rectangle2D row = mTextArea.modelToView2D(mTextArea.getLineStartOffset(line));
            // Stops below the clip; a null row means the line has no view position yet.
            if (row == null || row.getY() > clip.y + clip.height)
            {
               break;
            }
            final String number = String.valueOf(line + 1);
            // Right-aligned GAP pixels from the edge; the baseline is the row's top plus the
            // ascent.
            pGraphics.drawString(number, getWidth() - GAP - metrics.stringWidth(number), (int) row.getY() + metrics.getAscent());
         }
      }
      catch (BadLocationException e)
      {
         // the document changed while painting; the next repaint shows it
      }
   }
}
