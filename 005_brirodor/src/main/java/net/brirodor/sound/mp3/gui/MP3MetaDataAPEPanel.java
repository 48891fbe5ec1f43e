/*
 * Shows an APE tag from MP3 metadata: its file offset, its version and one labelled row per tag
 * item, laid out as a grid of labels and components. The grid is rebuilt from scratch in the
 * constructor and on every setData, so the row count follows the item count. Binary values appear
 * in a read-only hex table, values with several entries in a text area with one entry per line,
 * multi-line text in a two-row text area, and anything else in a text field.
 */
package net.brirodor.sound.mp3.gui;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.brirodor.gui.widget.BinaryHexTable;
import net.brirodor.gui.widget.ComponentFactory;
import net.brirodor.gui.widget.GridLayoutTool;
import net.brirodor.sound.mp3.APETag;
import net.brirodor.sound.mp3.APETagHeader;
import net.brirodor.sound.mp3.APETagItem;
import net.brirodor.sound.mp3.MP3MetaData;
import net.brirodor.util.ReadOnlyList;

public class MP3MetaDataAPEPanel extends MP3MetaDataPanelBase {
   private static final long serialVersionUID = -2063065840480505901L;

   /**
    * Tag being shown; null when there is none, which also makes isMP3DataValid return false.
    */
   private APETag            mTag;
   /**
    * The offset and version fields are reused across rebuilds, while the per-item components are
    * created anew each time.
    */
   private final JTextField  mOffset          = createTextField();
   private final JTextField  mVersion         = createTextField();

   public MP3MetaDataAPEPanel() {
      rebuildPanel();
      addEmptyBorder();
   }

   @Override
   public final void setData(MP3MetaData mp3Data) {
      mTag = mp3Data == null ? null : mp3Data.getAPETag();
      rebuildPanel();
   }

   @Override
   public final boolean isMP3DataValid() {
      return mTag != null;
   }

   private void rebuildPanel() {
      // All children are removed first, so a rebuild for a new tag keeps no rows from the previous
      // one.
      removeAll();

      // The version numbers come from the tag's footer.
      APETagHeader tag = mTag == null ? null : mTag.getFooter();
      ReadOnlyList<APETagItem> tagItems = mTag == null ? null : mTag.getItems();
      final int numItems = tagItems == null ? 0 : tagItems.size();

      // Three fixed rows (offset, version and a blank spacer) come before one row per item, e.g. a
      // tag with 5 items gives 8 rows.
      JLabel[] labels = new JLabel[3 + numItems];
      Component[] comps = new Component[3 + numItems];
      labels[0] = createLabel("offset_label");
      labels[1] = createLabel("version_label");
      labels[2] = ComponentFactory.createUnregisteredLabel(" ");
      comps[0] = mOffset;
      comps[1] = mVersion;
      comps[2] = ComponentFactory.createUnregisteredLabel(" ");

      if (mTag != null) {
         mOffset.setText(formatOffset(mTag.getOffsetInFile()));
         mVersion.setText(tag.getVersionMajor() + "." + tag.getVersionMinor());

         int offset = 3;
         for (int i = 0; i < numItems; i++) {
            APETagItem item = tagItems.get(i);

            labels[offset] = ComponentFactory.createUnregisteredLabel(item.getItemKey() + ":");

            if (item.isBinary()) {
               BinaryHexTable table = new BinaryHexTable();
               table.setEditable(false);
               table.setData(item.getBinaryItemValue());
               table.addPopupCopyMenu();
               Dimension prefSize = table.getMaximumSize();

               JScrollPane sp = new JScrollPane(table);
               // The scroll pane is as wide as the table and between 36 and 80 pixels high,
               // preferring the table height plus 36, e.g. a table 20 high gets 56 and one 60 high
               // gets 80.
               sp.setPreferredSize(new Dimension(prefSize.width, Math.min(80, prefSize.height + 36)));
               sp.setMinimumSize(new Dimension(prefSize.width, 36));
               sp.setMaximumSize(new Dimension(prefSize.width, 80));

               comps[offset] = sp;
            } else if (item.hasMultipleItems()) {
               // creating a joined text
               int j = 0;
               StringBuilder buf = new StringBuilder();
               for (String entry : item.getAllItemValues()) {
                  // Entries are joined with newlines and counted, so the text area gets one row
                  // per entry.
                  if (j > 0) {
                     buf.append("\n");
                  }
                  buf.append(entry);
                  j++;
               }

               JTextArea ta = createTextArea(j, 10, buf.toString());
               JScrollPane sp = new JScrollPane(ta);
               sp.setBorder(null);
               comps[offset] = sp;
            } else if (item.isMultiLine()) {
               JTextArea ta = createTextArea(2, 10, item.getFirstItemValue());
               JScrollPane sp = new JScrollPane(ta);
               comps[offset] = sp;
            } else {
               comps[offset] = createTextField(item.getFirstItemValue());
            }

            offset++;
         }

      } else {
         // Without a tag, only the three fixed rows are laid out, with the unavailable message in
         // both fields.
         String msg = getUnavailableMessage();
         mOffset.setText(msg);
         mVersion.setText(msg);
      }

      GridLayoutTool.layoutGridPanel(this, labels, comps, false);
   }
}
