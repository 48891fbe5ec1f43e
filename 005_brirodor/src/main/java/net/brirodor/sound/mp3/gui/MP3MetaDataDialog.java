/*
 * Builds a modal dialog with one tab container holding eight metadata views, plus a close button
 * centred in a row along the bottom edge. The constructor fills the tabs and adds them to the
 * dialog. It then registers their components with the dialog's component factory, builds the
 * button row, sets the default button, packs the dialog and finally sizes and positions it
 * relative to the given component. setData and both group-character accessors only delegate to the
 * tab container.
 */
package net.brirodor.sound.mp3.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.border.EmptyBorder;

import net.brirodor.gui.widget.ModalDialog;
import net.brirodor.sound.mp3.MP3MetaData;

/**
 * A standard dialog which displays all of the MP3 meta data
 */
public class MP3MetaDataDialog extends ModalDialog {

  private static final long serialVersionUID = -1948502149944758348L;

  private final MP3MetaDataTabs mTabs;
  private final JButton mCloseButton;

  public MP3MetaDataDialog(Component c) {
    // The owner frame is looked up from the given component, which is later also passed to
    // setupSizeAndPosition.
    super(ModalDialog.getParentFrameOf(c));
    setLayout(new BorderLayout());
    
    mTabs = new MP3MetaDataTabs();
    mTabs.addMP3Gui(new MP3MetaDataOverviewPanel());
    mTabs.addMP3Gui(new MP3MetaDataAudioPanel());
    mTabs.addMP3Gui(new MP3MetaDataID3Panel());
    mTabs.addMP3Gui(new MP3MetaDataAPEPanel());
    mTabs.addMP3Gui(new MP3MetaDataLyrics3Panel());
    mTabs.addMP3Gui(new MP3MetaDataMusicMatchPanel());
    mTabs.addMP3Gui(new MP3MetaDataProblemPanel());
    mTabs.addMP3Gui(new MP3MetaDataDumpPanel());
    // All tabs are added before the recursive registration below, so every view's components are
    // included in it.
    add(mTabs, BorderLayout.CENTER);

    // register all components of the tabs with the dialog's factory
    getComponentFactory().registerComponentRecursively(mTabs);

    mCloseButton = createButton("button.close", ModalDialog.class);
    Box bhoriz = Box.createHorizontalBox();
    // Glue on both sides of the button keeps it horizontally centred as the dialog width changes.
    bhoriz.add(Box.createHorizontalGlue());
    bhoriz.add(mCloseButton);
    bhoriz.add(Box.createHorizontalGlue());
    // Gives a 10-pixel margin around the button row on every side.
    bhoriz.setBorder(new EmptyBorder(10, 10, 10, 10));
    add(bhoriz, BorderLayout.SOUTH);
    
    setDisposeOnAction(true);
    
    // As the root pane's default button, the close button is triggered by Enter.
    getRootPane().setDefaultButton(mCloseButton);
    // Packing first gives the dialog its preferred size before setupSizeAndPosition uses it.
    pack();
    setupSizeAndPosition(c);    
  }

  public final void setData(MP3MetaData mp3) {
    mTabs.setData(mp3);
  }
  
  public final char getGroupChar() {
    return mTabs.getGroupChar();
  }
  
  public final void setGroupChar(char ch) {
    mTabs.setGroupChar(ch);
  }
  
  /**
   * Only events from the close button are passed on to the ModalDialog handler; any other source
   * is ignored here.
   */
  public void actionPerformed(ActionEvent evt) {
    if (evt.getSource() == mCloseButton) {
      super.actionPerformed(evt);
    }
  }
  
}
