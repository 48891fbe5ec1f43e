package net.brirodor.modules.geomap.geodata.gpx.gui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import net.brirodor.gui.widget.GridLayoutTool;
import net.brirodor.gui.widget.JResourcePanel;
import net.brirodor.modules.geomap.geodata.gpx.GPXDocument;
import net.brirodor.util.ArgumentTool;

/**
 * Editor (and viewer) panel for {@link GPXDocument GPX models'} meta-data.
 */
public class GPXMetadataPanel extends JResourcePanel {
    
    private static final long serialVersionUID = 8765155155511496723L;

    //
    //--- data members
    //

    private final JTextField mName = new JTextField();
    /**
     * Description is editable; warning text reuses the same 4x12 size but is shown read-only.
     */
    private final JTextArea mDescription = new JTextArea(4, 12);
    private final JTextArea mWarningText = new JTextArea(4, 12);
    
    //
    //--- constructors
    //
    
    /**
     * Constructor.
     */
    public GPXMetadataPanel() {
        
        // configure text-areas
        mWarningText.setEditable(false); // set to false, since this GUI component is used for viewing only
        // Wraps at word boundaries so long warnings need no horizontal scrolling.
        mWarningText.setLineWrap(true);
        mWarningText.setWrapStyleWord(true);
        
        // labels and their fields
        JLabel[] labels = new JLabel[] {
                createUnregisteredResourceLabel("name"), 
                createUnregisteredResourceLabel("desciption"),
                createUnregisteredResourceLabel("warning_text")
        };
        
        // Array indices must match those of the labels; the loop below pairs them by position.
        Component[] fields = new Component[] {
                mName, mDescription, mWarningText
        };

        // associate labels
        for (int i = 0; i < labels.length; i++) {
            // Labels are linked to the bare text components before they are replaced by scroll
            // panes, so focus goes to the text itself.
            labels[i].setLabelFor(fields[i]);
        }
        
        // add scroll-panes to those two text-areas
        fields[1] = new JScrollPane(mDescription);
        fields[2] = new JScrollPane(mWarningText);
        
        // set minimum size for the scroll-panes
        fields[1].setMinimumSize(mDescription.getPreferredSize());
        fields[2].setMinimumSize(mWarningText.getPreferredSize());
        
        // lay out labels and fields in a grid
        GridLayoutTool.layoutGridPanel(this, labels, fields, false);
        
        // add a title-border
        setBorder(new TitledBorder(getString("border_title")));
    }
    
    //
    //--- methods
    //

    /**
     * Load data from {@link GPXDocument} into the GUI panel.
     * 
     * @param pDocument the document to load data from  (must not be null).
     * @param pWarningText warning text to show (may be null).
     */
    public final void loadDataFromItem(GPXDocument pDocument, String pWarningText) {
        // load data into component
        mName.setText(pDocument.getName());
        mDescription.setText(pDocument.getDescription());
        mWarningText.setText(pWarningText);
        
        // Caret to the start so long text is shown from its beginning rather than scrolled to the
        // end.
        mName.setCaretPosition(0);
        mDescription.setCaretPosition(0);
        mWarningText.setCaretPosition(0);
    }

    /**
     * Collect data from GUI panel and put it into the {@link GPXDocument}.
     * 
     * @param pDocument the document to save data into (must not be null).
     */
    public final void saveDataIntoItem(GPXDocument pDocument) {
        // save current changes of GUI
        pDocument.setName(ArgumentTool.nonEmptyWhenTrimmedOrNull(mName.getText()));
        // Blank or whitespace-only input is stored as null rather than as an empty string.
        pDocument.setDescription(ArgumentTool.nonEmptyWhenTrimmedOrNull(mDescription.getText()));
        // discard metadata if possible
        pDocument.discardUnnecessaryMetadata(); 
    }
    
    
}
