package net.brirodor.modules.geomap.geodata.gpx.gui;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import net.brirodor.gui.widget.JResourcePanel;
import net.brirodor.modules.geomap.geodata.gpx.GPXStatistics;

public class GPXStatisticsGraphPanel extends JResourcePanel {

    private static final long serialVersionUID = -1700391637367175913L;

    //
    //--- data members
    //

    
    /** Builder instance to build the graph component. */
    private final GPXStatisticsGraphChartBuilder mGraphBuilder;

    /**
     * To avoid re-rendering graph panel over and over again, we simply keep track of the last statistics we saw. We use such field only for
     * comparing (using ==) the actually given instance with this field.
     * 
     * @see #loadData(GPXStatistics)
     */
    private GPXStatistics mLastStats;

    /**
     * Whether data has been loaded once. If not, reset() builds the "no data" - GUI only while the panel is empty.
     */
    private boolean mbHasData;

    /** A custom message to display, if this panel is empty (valid statistics not available); if this is null, then the default resource value is used. */
    private String mNoDataAvailableMessage;
    


    //
    //--- constructors
    //

    /**
     * Constructor.
     * 
     * @param pSettings the settings used to build the graphs.
     */
    public GPXStatisticsGraphPanel(GPXStatisticsGraphSettings pSettings) {
        // create chart-builder
        mGraphBuilder = new GPXStatisticsGraphChartBuilder(pSettings);
        // a border-layout
        setLayout(new BorderLayout());
    }

    //
    //--- methods
    //

    /**
     * The message to display, if no data is available.
     * 
     * @return the current message, bzw. null, if default message is used.
     */
    public final String getNoDataAvailableMessage() {
        return mNoDataAvailableMessage;
    }

    /**
     * Sets a custom message to display, if this panel currently does not show any data.
     * 
     * @param pNoDataAvailableMessage the message or null, if default message is used.
     */
    public final void setNoDataAvailableMessage(String pNoDataAvailableMessage) {
        mNoDataAvailableMessage = pNoDataAvailableMessage;
    }
    
    /**
     * Load statistics data and rebuild (this component). If given value for {@link GPXStatistics} is null or has less than two way points,
     * then the component uses method {@link #reset()} to display a "no data available" - panel. Else an new instance of a graph is loaded
     * into this panel, using the {@link #mGraphBuilder}.
     * 
     * @param pStatistics the statistics to show or null for empty panel.
     */
    public final void loadData(GPXStatistics pStatistics) {

        // A graph needs at least two way points; fewer is treated like no statistics at all.
        if ((pStatistics == null) || (pStatistics.getWayPointCount() < 2)) {
            // reset the GUI, since we don't have anything to be shown
            reset();
            // done
            return;
        }
            
        // check for identity
        if (mLastStats == pStatistics) {
            // we rendered already the same instance: so rebuild of this panel should not be needed and so we may exit now 
            return;
        }

        // Set before building, so a later reset() will switch this panel back to the "no data"
        // view.
        mbHasData = true;
        
        // remove all existing stuff
        removeAll();
        // create a new panel by rendering a graph using the new data
        add(mGraphBuilder.createChartComponent(pStatistics), BorderLayout.CENTER);
        // lay out and paint the new child, the panel may already be showing
        revalidate();
        repaint();

        // keep track of this last statistics instance (so we can ensure, re-rendering
        // gets supress, when the same instance is given again next time) 
        mLastStats = pStatistics;
    }
    
    /**
     * Same as {@link #loadData(GPXStatistics)}, but in this case we denote, that content of the panel belonging to the last statistics
     * (see argument for that method), simply needs a re-rendering (not a compete rebuild of the panel).
     */
    public final void rebuildGraph() {
        // Does nothing until a graph has been loaded, or after reset() cleared the last
        // statistics.
        if (mLastStats == null) return;
        
        // remove all existing stuff
        removeAll();
        // create a new panel by rendering a graph using the new data
        add(mGraphBuilder.createChartComponent(mLastStats), BorderLayout.CENTER);
        revalidate();
        repaint();
    }
    
    /**
     * Sets this panel to "no data available" - mode, unless no data was ever loaded and the panel already shows something.
     */
    public final void reset() {
        // Before any data arrived, an already filled panel keeps its content, so repeated resets
        // do not rebuild the label.
        if (!mbHasData && (getComponentCount() > 0)) return;

        // no last statistics
        mLastStats = null;
        // remove all existing stuff
        removeAll();
        // a label infoming, that no data is available yet
        String nodata = mNoDataAvailableMessage != null ? mNoDataAvailableMessage : getString("no_data_available");
        // A custom message overrides the resource text only while it is non-null.
        JLabel label = new JLabel(nodata, SwingConstants.CENTER);
        add(new JScrollPane(label), BorderLayout.CENTER);
        revalidate();
        repaint();
    }

}
