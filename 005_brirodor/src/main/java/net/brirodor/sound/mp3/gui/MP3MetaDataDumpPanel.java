/*
 * A tab that shows the full text dump of an MP3's metadata in a read-only, monospaced text area
 * that can be selected and dragged. setData collects the dump through a PrintWriter into a string,
 * or shows a resource message when there is no data, and then returns the view to the top.
 */
package net.brirodor.sound.mp3.gui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Font;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.brirodor.sound.mp3.MP3MetaData;

/**
 * A tab to display a dump of the contents of an MP3.
 */
public class MP3MetaDataDumpPanel extends MP3MetaDataPanelBase {
  
  private static final long serialVersionUID = 2777062137884457308L;

  private final JTextArea mEdit;
  private final String mUnavailable;

  public MP3MetaDataDumpPanel() {
    super();
    
    setLayout(new BorderLayout());
    
    // Preferred size is 24 rows by 80 columns.
    mEdit = new JTextArea("", 24, 80);
    mEdit.setEditable(false);
    Font f = Font.decode("Monospaced-PLAIN-12");
    mEdit.setFont(f);
    mEdit.setDragEnabled(true);
    mEdit.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
    add(new JScrollPane(mEdit), BorderLayout.CENTER);
    
    // The fallback text is read once here and reused on every call with null.
    mUnavailable = getFactory().getResourceString("unavailable", null);
  }
  
  /**
   * Returns false because the text area is already wrapped in its own JScrollPane.
   */
  public final boolean needsScrollPane() {
    return false;
  }
  
  public final void setData(MP3MetaData mp3) {
    if (mp3 != null) {
      StringWriter s = new StringWriter();
      PrintWriter p = new PrintWriter(s);
      mp3.dump(p);
      // Flushing ensures all dump output has reached the StringWriter before it is read.
      p.flush();
      mEdit.setText(s.toString());
    } else {
      mEdit.setText(mUnavailable);
    }
    // Moves the caret to the start so each new text is shown from its first line.
    mEdit.setCaretPosition(0);
  }
}
