/*
 * Builds a settings form for how a map is drawn, with scale and zoom spinners and scale info,
 * meridian grid, tile grid and tile cache options, each shown as a titled group and stacked
 * vertically. Every control comes from the base class factories, so each edit reaches
 * fireChangeEvent under that control's resource name. This class adds one reaction: it narrows the
 * tile cache zoom spinner's range whenever the zoom changes. The scale and zoom spinners start
 * with the single value 1 and get a real range only once adaptToTileProvider receives a provider.
 */
package net.brirodor.modules.geomap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

import net.brirodor.gui.widget.GridLayoutTool;
import net.brirodor.gui.widget.JColorEdit;

/**
 * Holds the map display settings.
 */
public class MapDisplaySettingsPanel
      extends MapSettingsPanelBase
{

	/**
	 * Initializes all members and lays out the controls of this panel.
	 */
	public MapDisplaySettingsPanel()
	{
		// The label and control arrays are parallel: entry i of labels describes entry i of
		// components, and both hold 18 entries. The grid colour, font colour and shadow keys
		// appear twice because the meridian grid and tile grid groups each get their own label
		// objects with the same text.
		final JLabel[] labels =
		{
				createUnregisteredResourceLabel("scale"),
				createUnregisteredResourceLabel("zoom"),
				createUnregisteredResourceLabel("scale_info"),
				createUnregisteredResourceLabel("background_color"),
				createUnregisteredResourceLabel("scale_font_color"),
				createUnregisteredResourceLabel("meridian_grid"),
				createUnregisteredResourceLabel("grid_color"),
				createUnregisteredResourceLabel("grid_font_color"),
				createUnregisteredResourceLabel("font_shadow_color"),
				createUnregisteredResourceLabel("tile_grid"),
				createUnregisteredResourceLabel("grid_color"),
				createUnregisteredResourceLabel("grid_font_color"),
				createUnregisteredResourceLabel("font_shadow_color"),
				createUnregisteredResourceLabel("tile_cache"),
				createUnregisteredResourceLabel("tile_cache_zoom"),
				createUnregisteredResourceLabel("tile_cache_unavailable_color"),
				createUnregisteredResourceLabel("tile_cache_outdated_color"),
				createUnregisteredResourceLabel("tile_cache_up_to_date_color"),
		};
		// The fields used here are already set when this body runs, because Java runs field
		// initializers before the constructor body even though the fields are declared further
		// down.
		final Component[] components =
		{
				mScale,
				mZoom,
				mDrawScaleInfo,
				mScaleInfoBackground,
				mScaleInfoFontColor,
				mDrawMeridianGrid,
				mMeridianGridColor,
				mMeridianGridFontColor,
				mMeridianGridFontShadow,
				mDrawTileGrid,
				mTileGridColor,
				mTileGridFontColor,
				mTileGridFontShadow,
				mDrawTileCache,
				mTileCacheZoom,
				mTileCacheUnavailableColor,
				mTileCacheOutdatedColor,
				mTileCacheUpToDateColor,
		};
		// Links each label to its control. The loop indexes components by the labels' length, so
		// adding a label without a matching component throws ArrayIndexOutOfBoundsException.
		for(int i = 0; i < labels.length; i++)
			labels[i].setLabelFor(components[i]);

		// The groups take consecutive slices of the parallel arrays: 0–1 map size, 2–4 scale info,
		// 5–8 meridian grid, 9–12 tile grid and 13–17 tile cache. Reordering either array changes
		// which controls land in which group.
		final JPanel pGroup0 = GridLayoutTool.createGridPanel(
				new Component[] {labels[0], labels[1]},
				new Component[] {components[0], components[1]}
		, false);
		pGroup0.setBorder(new TitledBorder(getString("group_map_size")));

		final JPanel pGroup1 = GridLayoutTool.createGridPanel(
				new Component[] {labels[2], labels[3], labels[4]},
				new Component[] {components[2], components[3], components[4]}
		, false);
		pGroup1.setBorder(new TitledBorder(getString("group_scale_info")));

		final JPanel pGroup2 = GridLayoutTool.createGridPanel(
				new Component[] {labels[5], labels[6], labels[7], labels[8]},
				new Component[] {
						components[5],
						components[6],
						components[7],
						components[8]
				}
		, false);
		pGroup2.setBorder(new TitledBorder(getString("group_meridian_grid")));

		final JPanel pGroup3 = GridLayoutTool.createGridPanel(
				new Component[] {labels[9], labels[10], labels[11], labels[12]},
				new Component[] {
						components[9],
						components[10],
						components[11],
						components[12]
				}
		, false);
		pGroup3.setBorder(new TitledBorder(getString("group_tile_grid")));

		final JPanel pGroup4 = GridLayoutTool.createGridPanel(
				new Component[] {labels[13], labels[14], labels[15], labels[16], labels[17]},
				new Component[] {
						components[13],
						components[14],
						components[15],
						components[16],
						components[17]
				}
		, false);
		pGroup4.setBorder(new TitledBorder(getString("group_tile_cache")));

		// The vertical box stacks the five groups top to bottom in the order they are added.
		final Box pView = Box.createVerticalBox();
		pView.add(pGroup0);
		pView.add(pGroup1);
		pView.add(pGroup2);
		pView.add(pGroup3);
		pView.add(pGroup4);

		setLayout(new BorderLayout());
		add(pView, BorderLayout.CENTER);

	}

	/**
	 * Copies the provider's scale and zoom bounds into the two spinner models. With a null
	 * provider the current bounds stay, which are 1 to 1 after construction. The tile cache zoom
	 * spinner is not touched here; it is re-ranged only when a zoom change reaches
	 * fireChangeEvent.
	 */
	public final void adaptToTileProvider(final MapTileProvider pTileProvider)
	{
		if(pTileProvider != null)
		{
			final SpinnerNumberModel scale = (SpinnerNumberModel)mScale.getModel();
			scale.setMinimum(Integer.valueOf(pTileProvider.getMinScale()));
			scale.setMaximum(Integer.valueOf(pTileProvider.getMaxScale()));
			final SpinnerNumberModel zoom = (SpinnerNumberModel)mZoom.getModel();
			zoom.setMinimum(Integer.valueOf(pTileProvider.getMinZoom()));
			zoom.setMaximum(Integer.valueOf(pTileProvider.getMaxZoom()));
		}
	}

	/**
	 * Limits the tile cache zoom to the current zoom plus at most five levels, capped by the zoom
	 * spinner's maximum. For example, zoom 10 with maximum 18 gives a range of 10 to 15, while
	 * zoom 16 gives 16 to 18.
	 */
	private void updateTileCacheZoomRange()
	{
		final SpinnerNumberModel zoom = (SpinnerNumberModel)mZoom.getModel();
		final int pMinZoom = getZoom();
		final int pMaxZoom = ((Number)zoom.getMaximum()).intValue();
		final SpinnerNumberModel tileCacheZoom = (SpinnerNumberModel)mTileCacheZoom.getModel();
		tileCacheZoom.setMinimum(Integer.valueOf(pMinZoom));
		tileCacheZoom.setMaximum(Integer.valueOf(Math.min(pMaxZoom, pMinZoom + 5)));
	}

	public final int getScale()
	{
		return ((Number)mScale.getValue()).intValue();
	}

	public final void setScale(final int pScale)
	{
		mScale.setValue(Integer.valueOf(pScale));
	}

	public final int getZoom()
	{
		return ((Number)mZoom.getValue()).intValue();
	}

	/**
	 * When the value differs from the current one, the spinner's change listener fires, so this
	 * goes through fireChangeEvent like a user edit and also re-ranges the tile cache zoom.
	 */
	public final void setZoom(final int pZoom)
	{
		mZoom.setValue(Integer.valueOf(pZoom));
	}

	public final boolean isDrawScaleInfo()
	{
		return mDrawScaleInfo.isSelected();
	}

	/**
	 * A change of selection fires the item listener added by createCheckBox, so programmatic
	 * changes notify listeners just as clicks do.
	 */
	public final void setDrawScaleInfo(final boolean pDrawScaleInfo)
	{
		mDrawScaleInfo.setSelected(pDrawScaleInfo);
	}

	public final Color getScaleInfoBackground()
	{
		return mScaleInfoBackground.getColor();
	}

	public final void setScaleInfoBackground(final Color pScaleInfoBackground)
	{
		mScaleInfoBackground.setColor(pScaleInfoBackground);
	}

	public final Color getScaleInfoFontColor()
	{
		return mScaleInfoFontColor.getColor();
	}

	public final void setScaleInfoFontColor(final Color pScaleInfoFontColor)
	{
		mScaleInfoFontColor.setColor(pScaleInfoFontColor);
	}

	public final boolean isDrawMeridianGrid()
	{
		return mDrawMeridianGrid.isSelected();
	}

	public final void setDrawMeridianGrid(final boolean pDrawMeridianGrid)
	{
		mDrawMeridianGrid.setSelected(pDrawMeridianGrid);
	}

	public final Color getMeridianGridColor()
	{
		return mMeridianGridColor.getColor();
	}

	public final void setMeridianGridColor(final Color pMeridianGridColor)
	{
		mMeridianGridColor.setColor(pMeridianGridColor);
	}

	public final Color getMeridianGridFontColor()
	{
		return mMeridianGridFontColor.getColor();
	}

	public final void setMeridianGridFontColor(final Color pMeridianGridFontColor)
	{
		mMeridianGridFontColor.setColor(pMeridianGridFontColor);
	}

	public final Color getMeridianGridFontShadow()
	{
		return mMeridianGridFontShadow.getColor();
	}

	public final void setMeridianGridFontShadow(final Color pMeridianGridFontShadow)
	{
		mMeridianGridFontShadow.setColor(pMeridianGridFontShadow);
	}

	public final boolean isDrawTileGrid()
	{
		return mDrawTileGrid.isSelected();
	}

	public final void setDrawTileGrid(final boolean pDrawTileGrid)
	{
		mDrawTileGrid.setSelected(pDrawTileGrid);
	}

	public final Color getTileGridColor()
	{
		return mTileGridColor.getColor();
	}

	public final void setTileGridColor(final Color pTileGridColor)
	{
		mTileGridColor.setColor(pTileGridColor);
	}

	public final Color getTileGridFontColor()
	{
		return mTileGridFontColor.getColor();
	}

	public final void setTileGridFontColor(final Color pTileGridFontColor)
	{
		mTileGridFontColor.setColor(pTileGridFontColor);
	}

	public final Color getTileGridFontShadow()
	{
		return mTileGridFontShadow.getColor();
	}

	public final void setTileGridFontShadow(final Color pTileGridFontShadow)
	{
		mTileGridFontShadow.setColor(pTileGridFontShadow);
	}

	public final boolean isDrawTileCache()
	{
		return mDrawTileCache.isSelected();
	}

	public final void setDrawTileCache(final boolean pDrawTileCache)
	{
		mDrawTileCache.setSelected(pDrawTileCache);
	}

	/**
	 * The value can lie outside the range last set by updateTileCacheZoomRange, because changing a
	 * SpinnerNumberModel's bounds does not move its current value.
	 */
	public final int getTileCacheZoom()
	{
		return ((Number)mTileCacheZoom.getValue()).intValue();
	}

	public final void setTileCacheZoom(final int pTileCacheZoom)
	{
		mTileCacheZoom.setValue(Integer.valueOf(pTileCacheZoom));
	}

	public final Color getTileCacheUnavailableColor()
	{
		return mTileCacheUnavailableColor.getColor();
	}

	public final void setTileCacheUnavailableColor(final Color pTileCacheUnavailableColor)
	{
		mTileCacheUnavailableColor.setColor(pTileCacheUnavailableColor);
	}

	public final Color getTileCacheOutdatedColor()
	{
		return mTileCacheOutdatedColor.getColor();
	}

	public final void setTileCacheOutdatedColor(final Color pTileCacheOutdatedColor)
	{
		mTileCacheOutdatedColor.setColor(pTileCacheOutdatedColor);
	}

	public final Color getTileCacheUpToDateColor()
	{
		return mTileCacheUpToDateColor.getColor();
	}

	public final void setTileCacheUpToDateColor(final Color pTileCacheUpToDateColor)
	{
		mTileCacheUpToDateColor.setColor(pTileCacheUpToDateColor);
	}

	/**
	 * Calls the base notification first, so property listeners see the zoom change before the tile
	 * cache range is narrowed. Only the name "zoom" triggers the re-range.
	 */
	@Override
	protected void fireChangeEvent(final String pResource)
	{
		super.fireChangeEvent(pResource);
		if("zoom".equals(pResource))
			updateTileCacheZoomRange();
	}

	private static final long serialVersionUID = -5851293308463115281L;

	/**
	 * Both spinners start at 1 with bounds 1 to 1 and step 1. The first argument is the property
	 * name fired on change, and "zoom" must match the string tested in fireChangeEvent.
	 */
	private final JSpinner mScale = createSpinner("scale", 1, 1, 1);
	private final JSpinner mZoom = createSpinner("zoom", 1, 1, 1);

	/**
	 * The first argument is the property name reported on change; the second is the checkbox text,
	 * fetched through getString.
	 */
	private final JCheckBox mDrawScaleInfo = createCheckBox("drawScaleInfo", getString("scale_info_display"));
	private final JColorEdit mScaleInfoBackground = createColorEdit("scaleInfoBackgroundColor");
	private final JColorEdit mScaleInfoFontColor = createColorEdit("scaleInfoFontColor");

	private final JCheckBox mDrawMeridianGrid = createCheckBox("drawMeridianGrid", getString("meridian_grid_display"));
	private final JColorEdit mMeridianGridColor = createColorEdit("meridianGridColor");
	private final JColorEdit mMeridianGridFontColor = createColorEdit("meridianGridFontColor");
	private final JColorEdit mMeridianGridFontShadow = createColorEdit("meridianGridFontShadowColor");

	private final JCheckBox mDrawTileGrid = createCheckBox("drawTileGrid", getString("tile_grid_display"));
	private final JColorEdit mTileGridColor = createColorEdit("tileGridColor");
	private final JColorEdit mTileGridFontColor = createColorEdit("tileGridFontColor");
	private final JColorEdit mTileGridFontShadow = createColorEdit("tileGridFontShadowColor");

	private final JCheckBox mDrawTileCache = createCheckBox("drawTileCache", getString("tile_cache_display"));
	/**
	 * Starts at 1 to 1 like the other spinners; its bounds change only through
	 * updateTileCacheZoomRange.
	 */
	private final JSpinner mTileCacheZoom = createSpinner("tileCacheZoom", 1, 1, 1);
	private final JColorEdit mTileCacheUnavailableColor = createColorEdit("tileCacheUnavailableColor");
	private final JColorEdit mTileCacheOutdatedColor = createColorEdit("tileCacheOutdatedColor");
	private final JColorEdit mTileCacheUpToDateColor = createColorEdit("tileCacheUpToDateColor");

}
