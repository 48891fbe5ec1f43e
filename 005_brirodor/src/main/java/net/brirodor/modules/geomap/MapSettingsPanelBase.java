/*
 * Supplies factories for spinners, checkboxes and colour editors. Each factory captures a resource
 * name and calls fireChangeEvent with it on every change. fireChangeEvent is the single
 * overridable point where all control edits become property change events, so subclasses can react
 * to specific names and still keep the base notification.
 */
package net.brirodor.modules.geomap;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.brirodor.gui.widget.JColorEdit;
import net.brirodor.gui.widget.JResourcePanel;
import net.brirodor.util.ModificationEvent;
import net.brirodor.util.ModificationListener;

/**
 * Base class for map settings panels.
 */
public abstract class MapSettingsPanelBase
		extends JResourcePanel
{

	/**
	 * Initializes a new instance.
	 */
	protected MapSettingsPanelBase()
	{
	}

	protected void fireChangeEvent(final String pResource)
	{
		// Null old and new values keep the event from being dropped as an unchanged value, so
		// listeners hear every edit under the resource name.
		firePropertyChange(pResource, null, null);
	}

	protected final JSpinner createSpinner(final String pResource, final int pValue, final int pMinimum,
			final int pMaximum)
	{
		// SpinnerNumberModel requires pMinimum ≤ pValue ≤ pMaximum and throws
		// IllegalArgumentException otherwise; the step is fixed at 1.
		final JSpinner spinner = new JSpinner(new SpinnerNumberModel(pValue, pMinimum, pMaximum, 1));
		spinner.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent e)
			{
				fireChangeEvent(pResource);
			}
		});
		return spinner;
	}

	protected final JCheckBox createCheckBox(final String pResource, final String pText)
	{
		final JCheckBox checkBox = new JCheckBox(pText);
		checkBox.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				fireChangeEvent(pResource);
			}
		});
		return checkBox;
	}

	protected final JColorEdit createColorEdit(final String pResource)
	{
		return createColorEdit(pResource, false);
	}

	protected final JColorEdit createColorEdit(final String pResource, final boolean pAllowTransparent)
	{
		final JColorEdit colorEdit = new JColorEdit(pAllowTransparent);
		colorEdit.getModifiable().addModificationListener(new ModificationListener()
		{

			@Override
			public void modified(ModificationEvent pE)
			{
				fireChangeEvent(pResource);
			}
		});
		return colorEdit;
	}

	private static final long serialVersionUID = 4927467417498435105L;

}
