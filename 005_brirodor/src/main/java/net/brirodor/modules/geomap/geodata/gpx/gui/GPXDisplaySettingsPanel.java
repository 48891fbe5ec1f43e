/*
 * Builds the form for the default GPX display settings, then exposes each widget's current value
 * through paired getters and setters. All widgets are built by factory calls on the base class,
 * each with its own key string. The constructor pairs a resource label with each widget by array
 * index, groups the pairs into six titled grid panels and stacks them vertically. Getters read
 * live widget state, so a value is only as current as the widget. Setters write straight into the
 * widgets, so loading values and showing them are the same step.
 */
package net.brirodor.modules.geomap.geodata.gpx.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.border.TitledBorder;

import net.brirodor.gui.widget.GridLayoutTool;
import net.brirodor.gui.widget.JColorEdit;

/**
 * Allows the default settings governing how GPX items are displayed on the
 * map to be controlled.
 */
public class GPXDisplaySettingsPanel extends GPXSettingsPanelBase {

  // CLASS FIELDS
  
  private static final long serialVersionUID = -5165463728706943456L;

  
  // INSTANCE FIELDS
  
 		  
  private final JSpinner mAnchorIconSize = createIconSizeSpinner("anchorIconSize");
  /**
   * Each widget field is built by a base-class factory while fields are initialised, which Java
   * does after the superclass constructor returns, so the factories can use state the base has
   * already set up.
   */
  private final JCheckBox mDrawAnchorIcon = createCheckBox("drawAnchorIcon", getString("draw_anchor_icon"));
  
  private final JSpinner mWayPointIconSize = createIconSizeSpinner("wayPointIconSize");
  private final JCheckBox mDrawWayPointNames = createCheckBox("drawWayPointNames", getString("draw_waypoint_names"));
  
  /**
   * Line thickness widgets come from the line-size factory, while icon sizes use the icon-size
   * factory, so the two kinds of spinner may differ in their settings.
   */
  private final JSpinner mRouteLineThickness = createLineSizeSpinner("routeLineThickness");
  
  private final JSpinner mRoutePointIconSize = createIconSizeSpinner("routePointIconSize");
  private final JCheckBox mDrawRoutePointIcons = createCheckBox("drawRoutePointIcons", getString("draw_route_point_icons"));
  private final JCheckBox mDrawRoutePointNames = createCheckBox("drawRoutePointNames", getString("draw_route_point_names"));
  
  private final JSpinner mTrackLineThickness = createLineSizeSpinner("trackLineThickness");
  
  private final JSpinner mTrackPointIconSize = createIconSizeSpinner("trackPointIconSize");
  private final JCheckBox mDrawTrackPointIcons = createCheckBox("drawTrackPointIcons", getString("draw_track_point_icons"));
  private final JCheckBox mDrawTrackPointNames = createCheckBox("drawTrackPointNames", getString("draw_track_point_names"));

  private final JSpinner mSelectionThickness = createLineSizeSpinner("selectionThickness");
  private final JSpinner mSelectionIconSize = createIconSizeSpinner("selectionIconSize");
  private final JCheckBox mDrawSelection = createCheckBox("drawSelection", getString("draw_selection"));
  private final JCheckBox mAutoUpdateStats = createCheckBox("autoUpdateStats", getString("update_stats"));
  private final JCheckBox mAutoUpdateGraph = createCheckBox("autoUpdateGraph", getString("update_graph"));
  /**
   * Declared among the selection fields, but at index 21 of the constructor arrays it is laid out
   * in the last group, after the font shadow editor. The flag passed here is true, as it is for
   * the default fill colour, and false for the outline and font colours.
   */
  private final JColorEdit mSelectionFillColor = createColorEdit("selectionFillColor", true);

  private final JColorEdit mIconOutlineColor = createColorEdit("iconOutlineColor", false);
  private final JColorEdit mDefaultFillColor = createColorEdit("defaultFillColor", true);

  private final JColorEdit mGPXFontColor = createColorEdit("gpxFontColor", false);
  private final JColorEdit mGPXFontShadow = createColorEdit("gpxFontShadow", false);
  
  
  // CONSTRUCTORS
  
  public GPXDisplaySettingsPanel() {
    super();

    // The order of this array must match the components array entry for entry. The loop and the
    // group slices below index both arrays the same way, so adding a setting means inserting into
    // both at the same position.
    final JLabel[] labels = {    
        createUnregisteredResourceLabel("anchor_icon_size"),
        createUnregisteredResourceLabel("anchor_draw_icon"),

        createUnregisteredResourceLabel("waypoint_icon_size"),
        createUnregisteredResourceLabel("waypoint_draw_names"),

        createUnregisteredResourceLabel("route_line_thickness"),

        createUnregisteredResourceLabel("route_point_icon_size"),
        createUnregisteredResourceLabel("route_point_draw_icons"),
        createUnregisteredResourceLabel("route_point_draw_names"),

        createUnregisteredResourceLabel("track_line_thickness"),

        createUnregisteredResourceLabel("track_point_icon_size"),
        createUnregisteredResourceLabel("track_point_draw_icons"),
        createUnregisteredResourceLabel("track_point_draw_names"),

        createUnregisteredResourceLabel("selection_thickness"),
        createUnregisteredResourceLabel("selection_icon_size"),
        createUnregisteredResourceLabel("selection_draw_highlight"),
        createUnregisteredResourceLabel("selection_update_stats"),
        createUnregisteredResourceLabel("selection_update_graph"),
        createUnregisteredResourceLabel("icon_outline_color"),
        createUnregisteredResourceLabel("default_fill_color"),
        createUnregisteredResourceLabel("gpx_font_color"),
        createUnregisteredResourceLabel("gpx_font_shadow"),
        createUnregisteredResourceLabel("selection_fill_color"),
    };
    
    // Holds 22 entries, one per label. A shorter array would make the pairing loop throw an index
    // exception, and a longer one would leave the extra widgets unlabelled and not shown.
    final Component[] components = {
        mAnchorIconSize,
        mDrawAnchorIcon,

        mWayPointIconSize,
        mDrawWayPointNames,

        mRouteLineThickness,

        mRoutePointIconSize,
        mDrawRoutePointIcons,
        mDrawRoutePointNames,
        
        mTrackLineThickness,

        mTrackPointIconSize,
        mDrawTrackPointIcons,
        mDrawTrackPointNames,
        
        mSelectionThickness,
        mSelectionIconSize,
        mDrawSelection,
        mAutoUpdateStats,
        mAutoUpdateGraph,
        mIconOutlineColor,
        mDefaultFillColor,
        mGPXFontColor,
        mGPXFontShadow,
        mSelectionFillColor,
    };
    
    // setLabelFor links each label to its widget, which Swing uses for accessibility and for
    // moving focus when a label mnemonic is pressed.
    for( int i = 0; i < labels.length; ++i )
      labels[i].setLabelFor( components[i] );
    
    // The groups take fixed index slices of both arrays: 0–1 anchor, 2–3 waypoint, 4–7 routes,
    // 8–11 tracks, 12–16 selection, 17–21 gpx. For example, the tracks group gets labels[8..11]
    // with components[8..11], that is track line thickness through the draw-names checkbox.
    final JPanel anchorPanel = GridLayoutTool.createGridPanel(
        new Component[] { labels[0], labels[1] },
        new Component[] { components[0], components[1] }, false );
    anchorPanel.setBorder( new TitledBorder( getString("group_anchor") ) );
    
    final JPanel waypointPanel = GridLayoutTool.createGridPanel(
        new Component[] { labels[2], labels[3] },
        new Component[] { components[2], components[3] }, false );
    waypointPanel.setBorder( new TitledBorder( getString("group_waypoint") ) );
            
    final JPanel routesPanel = GridLayoutTool.createGridPanel(
        new Component[] { labels[4], labels[5], labels[6], labels[7] },
        new Component[] { components[4], components[5], components[6], components[7] }, false );
    routesPanel.setBorder( new TitledBorder( getString("group_routes") ) );
    
    final JPanel tracksPanel = GridLayoutTool.createGridPanel(
        new Component[] { labels[8], labels[9], labels[10], labels[11] },
        new Component[] { components[8], components[9], components[10], components[11] }, false );
    tracksPanel.setBorder( new TitledBorder( getString("group_tracks") ) );
    
    final JPanel selectionPanel = GridLayoutTool.createGridPanel(
        new Component[] { labels[12], labels[13], labels[14], labels[15], labels[16] },
        new Component[] { components[12], components[13], components[14], components[15], components[16] }, false );
    selectionPanel.setBorder( new TitledBorder( getString("group_selection") ) );
    
    final JPanel gpxPanel = GridLayoutTool.createGridPanel(
        new Component[] { labels[17], labels[18], labels[19], labels[20], labels[21] },
        new Component[] { components[17], components[18], components[19], components[20], components[21] }, false );
    gpxPanel.setBorder( new TitledBorder( getString("group_gpx") ) );
    
    // The vertical box keeps the groups in the order they are added, so this sequence sets the
    // top-to-bottom order on screen.
    final Box box = Box.createVerticalBox();
    box.add( anchorPanel );
    box.add( waypointPanel );
    box.add( routesPanel );
    box.add( tracksPanel );
    box.add( selectionPanel );
    box.add( gpxPanel );

    // Putting the box in the centre of a BorderLayout lets it take all the space the panel is
    // given.
    setLayout( new BorderLayout() );
    add( box, BorderLayout.CENTER );
  }

  
  // PUBLIC ACCESSOR AND MUTATOR METHODS
  
  public final int getAnchorIconSize() { return ((Number) mAnchorIconSize.getValue()).intValue(); }
  /**
   * Spinner getters cast the value to Number and call intValue, so any numeric model value works,
   * but a fractional value would be cut down (3.7 gives 3). The int argument is autoboxed to an
   * Integer before it reaches the spinner.
   */
  public final void setAnchorIconSize( final int pnSize ) { mAnchorIconSize.setValue( pnSize ); }
  
  public final boolean isDrawAnchorIcon() { return mDrawAnchorIcon.isSelected(); }
  public final void setDrawAnchorIcon( final boolean pbFlag ) { mDrawAnchorIcon.setSelected( pbFlag ); }
  
  public final int getWayPointIconSize() { return ((Number) mWayPointIconSize.getValue()).intValue(); }
  public final void setWayPointIconSize( final int pnSize ) { mWayPointIconSize.setValue( pnSize ); }
  
  /**
   * Checkbox getters and setters map the flag directly onto the selected state, with no extra
   * event handling here.
   */
  public final boolean isDrawWayPointNames() { return mDrawWayPointNames.isSelected(); };
  public final void setDrawWayPointNames( final boolean pbFlag ) { mDrawWayPointNames.setSelected( pbFlag ); }
  
  /**
   * Thickness values go through the same Number-to-int path as the icon sizes.
   */
  public final int getRouteLineThickness() { return ((Number) mRouteLineThickness.getValue()).intValue(); }
  public final void setRouteLineThickness( final int pnThickness ) { mRouteLineThickness.setValue( pnThickness ); }
  
  public final int getRoutePointIconSize() { return ((Number) mRoutePointIconSize.getValue()).intValue(); }
  public final void setRoutePointIconSize( final int pnSize ) { mRoutePointIconSize.setValue( pnSize ); }
  
  public final boolean isDrawRoutePointIcons() { return mDrawRoutePointIcons.isSelected(); }
  public final void setDrawRoutePointIcons( final boolean pbFlag ) { mDrawRoutePointIcons.setSelected( pbFlag ); }
    
  public final boolean isDrawRoutePointNames() { return mDrawRoutePointNames.isSelected(); }
  public final void setDrawRoutePointNames( final boolean pbFlag ) { mDrawRoutePointNames.setSelected( pbFlag ); }
    
  public final int getTrackLineThickness() { return ((Number) mTrackLineThickness.getValue()).intValue(); }
  public final void setTrackLineThickness( final int pnThickness ) { mTrackLineThickness.setValue( pnThickness ); }
  
  public final int getTrackPointIconSize() { return ((Number) mTrackPointIconSize.getValue()).intValue(); }
  public final void setTrackPointIconSize( final int pnSize ) { mTrackPointIconSize.setValue( pnSize ); }
  
  public final boolean isDrawTrackPointIcons() { return mDrawTrackPointIcons.isSelected(); }
  public final void setDrawTrackPointIcons( final boolean pbFlag ) { mDrawTrackPointIcons.setSelected( pbFlag ); }
    
  public final boolean isDrawTrackPointNames() { return mDrawTrackPointNames.isSelected(); }
  public final void setDrawTrackPointNames( final boolean pbFlag ) { mDrawTrackPointNames.setSelected( pbFlag ); }

  /**
   * Selection thickness and icon size are separate from the route and track values, so each can be
   * changed on its own.
   */
  public final int getSelectionThickness() { return ((Number) mSelectionThickness.getValue()).intValue(); }
  public final void setSelectionThickness( final int pnThickness ) { mSelectionThickness.setValue( pnThickness ); }
  
  public final int getSelectionIconSize() { return ((Number) mSelectionIconSize.getValue()).intValue(); }
  public final void setSelectionIconSize( final int pnSize ) { mSelectionIconSize.setValue( pnSize ); }
  
  public final boolean isDrawSelection() { return mDrawSelection.isSelected(); }
  public final void setDrawSelection( final boolean pbFlag ) { mDrawSelection.setSelected( pbFlag ); }
  
  public final boolean isAutoUpdateStats() { return mAutoUpdateStats.isSelected(); }
  public final void setAutoUpdateStats( final boolean pbFlag ) { mAutoUpdateStats.setSelected( pbFlag ); }
  
  public final boolean isAutoUpdateGraph() { return mAutoUpdateGraph.isSelected(); }
  public final void setAutoUpdateGraph( final boolean pbFlag ) { mAutoUpdateGraph.setSelected( pbFlag ); }

  /**
   * Colours are handed straight to and from the colour editors, with no conversion or null check
   * here.
   */
  public final Color getSelectionFillColor() { return mSelectionFillColor.getColor(); }
  public final void setSelectionFillColor( final Color pFillColor ) { mSelectionFillColor.setColor( pFillColor ); }

  public final Color getIconOutlineColor() { return mIconOutlineColor.getColor(); }
  public final void setIconOutlineColor( final Color pOutlineColor ) {mIconOutlineColor.setColor( pOutlineColor ); }

  public final Color getDefaultFillColor() { return mDefaultFillColor.getColor(); }
  public final void setDefaultFillColor( final Color pFillColor ) { mDefaultFillColor.setColor( pFillColor ); }
  
  public final Color getGPXFontColor() { return mGPXFontColor.getColor(); }
  public final void setGPXFontColor( final Color pFontColor ) { mGPXFontColor.setColor( pFontColor ); }
  
  /**
   * Like the font colour, the shadow colour is returned exactly as its editor currently holds it.
   */
  public final Color getGPXFontShadow() { return mGPXFontShadow.getColor(); }
  public final void setGPXFontShadow( final Color pShadowColor ) { mGPXFontShadow.setColor( pShadowColor ); }
}
