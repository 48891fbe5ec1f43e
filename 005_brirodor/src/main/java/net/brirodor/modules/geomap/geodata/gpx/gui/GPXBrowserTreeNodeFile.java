package net.brirodor.modules.geomap.geodata.gpx.gui;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.JComponent;

import net.brirodor.gui.widget.MessageDialog;
import net.brirodor.modules.geomap.geodata.gpx.GPXDocument;
import net.brirodor.modules.geomap.geodata.gpx.GPXItem;
import net.brirodor.modules.geomap.geodata.gpx.GPXTool;
import net.brirodor.modules.geomap.geodata.gpx.GPXVersion;
import net.brirodor.util.CompressedFileKind;
import net.brirodor.util.ExceptionTool;
import net.brirodor.util.Modifiable;
import net.brirodor.util.ModificationListener;
import net.brirodor.util.ModificationListenerHelper;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;

/**
 * A node within a {@link GPXBrowserPanel}'s tree representing a file in the GPX format.
 * The file can be compressed optionally.
 */
public final class GPXBrowserTreeNodeFile extends GPXBrowserTreeNodeFileBase
	implements Modifiable
{
	private static final long serialVersionUID = 611540759540634330L;

	private CompressedFileKind mCompressionKind;
	private boolean mbModified;
	/**
	 * Listeners are notified only when the flag changes from false to true, not when it is reset.
	 */
	private final ModificationListenerHelper mModificationTracker = new ModificationListenerHelper(this);
	private GPXDocument mGPX;
	private long mnLastModifiedTimeWhenLoaded;
	private Exception mLoadError;
	private String mLoadErrorText;
	private String mWarningText;

	/**
	 * Constructor.
	 */
	public GPXBrowserTreeNodeFile()
	{
		super(GPXBrowserTreeNodeKind.FILE);
	}

	/**
	 * Constructor.
	 * @param zFile is the GPX file this node represents.
	 */
	public GPXBrowserTreeNodeFile(File zFile)
	{
		this();
		setFile(zFile);
	}

	@Override
	public final GPXItem getGeoItem()
	{
		return mGPX;
	}

	@Override
	public final boolean isLeaf()
	{
		// An unloaded file shows as a leaf, since its children are only created by load().
		return !isLoaded();
	}
	
	@Override
	protected final boolean doesInheritDisplayColorFromParent()
	{
		// Files never take a parent color, so a folder cannot tint the files inside it.
		return false;
	}

	@Override
	public final boolean canBeEdited()
	{
		return isLoaded();
	}

	@Override
	public final boolean editData(JComponent parent)
	{
		GPXDocumentPanel panel = new GPXDocumentPanel();
		panel.loadDataFromItem(mGPX, mWarningText);
		if (showEditDataDialog(parent, panel))
		{
			panel.saveDataIntoItem(mGPX);
			return true;
		}
		return false;
	}
	
	/**
	 * @return the file this node represents.
	 */
	public final File getFile()
	{
		return getFileOrFolder();
	}
	
	/**
	 * @param file is the GPX file this node represents.
	 * The compression kind is derived from its name.
	 */
	public final void setFile(File file)
	{
		setFileOrFolder(file);
		// The compression kind follows the file name, for example a name ending in ".gz" may map
		// to GZIP, and it is recomputed whenever the file changes.
		mCompressionKind = (file == null) ? null : CompressedFileKind.fromFileName(file.getName()); 
	}

	/**
	 * @return the kind of compression used by the GPX file this node represents or null if the file is totally uncompressed.
	 */
	public final CompressedFileKind getCompressionKind()
	{
		return mCompressionKind;
	}

	@Override
	public boolean isFileAssociationValid()
	{
		return super.isFileAssociationValid()  &&  getFileOrFolder().isFile();
	}

	/**
	 * @return true if the GPX file this node represents has been modified since it was loaded.
	 */
	public final boolean isModified()
	{
		return mbModified;
	}
	
	/**
	 * Sets or resets the modification flag of the GPX file this node represents.
	 * @param modified true to set it, false to reset.  
	 */
	public final void setModified(boolean modified)
	{
		if (mbModified != modified)
		{
			mbModified = modified;
			if (mbModified)
				mModificationTracker.setModified();
		}
	}
	
	/**
	 * Sets the modification flag of the GPX file this node represents.
	 */
	public final void setModified()
	{
		setModified(true);
	}

	@Override
	public final void addModificationListener(ModificationListener listener)
	{
		mModificationTracker.addModificationListener(listener);
	}

	public final void removeModificationListener(ModificationListener listener)
	{
		mModificationTracker.removeModificationListener(listener);
	}

	/**
	 * @return true if the GPX file is loaded into this node, false otherwise.
	 */
	public final boolean isLoaded()
	{
		return (mGPX != null);
	}

	/**
	 * @return true if the GPX file uses an outdated format version 1.0 instead of the current one 1.1, false otherwise.
	 */
	public final boolean isLegacy()
	{
		return (mGPX != null  &&  mGPX.getVersion() == GPXVersion.VERSION_1_0);
	}
	
	/**
	 * Loads the file associated with this node, or if it's already loaded, reloads it.
	 * @throws Exception in case of an error while loading; it is also kept as the load error.
	 */
	public final void load() throws Exception
	{
		// close() clears any earlier document, children, error and modified flag, so a reload
		// starts from an empty state.
		close();
		File file = getFile();
		try
		{
			FileInputStream fis = new FileInputStream(file);
			try
			{
				InputStream stream = fis;
				if (mCompressionKind != null)
					switch (mCompressionKind)
					{
					case GZIP:
						stream = new GZIPInputStream(fis);
						break;
					case BZIP2:
						stream = new BZip2CompressorInputStream(fis);
						break;
					default:
						// Throwing here still passes through the finally block below, so the file
						// stream is closed.
						throw new IOException("unsupported compression format: " + mCompressionKind);
					}
				
				boolean bEagerLoadWayPoints = true;
				boolean bEagerLoadRoutes = true;
				boolean bEagerLoadTracks = true;
				mGPX = GPXTool.read(stream, bEagerLoadWayPoints, bEagerLoadRoutes, bEagerLoadTracks);
				
				// The child order matters to the tree: way points first, then routes, then tracks.
				add(new GPXBrowserTreeNodeWayPoints(mGPX.getWayPointList()));
				add(new GPXBrowserTreeNodeRoutes(mGPX));
				add(new GPXBrowserTreeNodeTracks(mGPX));
				
				StringBuilder sbWarning = new StringBuilder();
				if (isLegacy())
					sbWarning.append(getResourceString("legacy_warning"));
				if (mGPX.isHasFixedDecimalValues())
				{
					if (sbWarning.length() > 0)
						sbWarning.append("\n");
					sbWarning.append(getResourceString("decimal_warning"));
				}
				if (mGPX.isHasFixedExtensionNS())
				{
					if (sbWarning.length() > 0)
						sbWarning.append("\n");
					sbWarning.append(getResourceString("ext_ns_warning"));
				}
				// When the reader fixed anything in the file, the node is marked modified so that
				// saving writes the corrected form.
				if (sbWarning.length() > 0)
				{
					mWarningText = sbWarning.toString();
					setModified();
				}
			}
			finally
			{
				// Only the raw file stream is closed; closing it also ends any decompressing
				// wrapper's input.
				fis.close();
			}
		}
		catch (Exception e)
		{
			// The error is kept for display and also rethrown; mGPX may still be set if the
			// failure happened after reading.
			mLoadError = e;
			throw e;
		}
		// This timestamp is recorded only after a successful load, so save() can detect changes
		// made on disk by others.
		mnLastModifiedTimeWhenLoaded = file.lastModified();
	}

	/**
	 * Saves the GPX file back into its file.
	 * @param parent optionally specifies the GUI widget that's the parent of any asking dialogs when the file has been changed meanwhile.
	 */
	public final void save(JComponent parent) throws Exception
	{
		File file = getFile();
		// These header updates run before the overwrite check, so they change the document even if
		// the user cancels the save.
		mGPX.setCreatorBZ();
		if (mGPX.getHeaderComment() != null)
			mGPX.setBZComments(file.getName());
		mGPX.removeUnusedNamespaceDeclarations();
		mGPX.validate(true);
		if (file.lastModified() != mnLastModifiedTimeWhenLoaded)
		{
			// File was changed on disk since it was loaded.
			String sMessage = getResourceString("overwrite_modified_query");
			String sTitle = getResourceString("overwrite_modified_title");
			int nAnswer = MessageDialog.showConfirmationMessage(parent, sMessage, sTitle, 20, 2);
			// Any answer other than 3 cancels the save, leaving the file untouched and the
			// modified flag set.
			if (nAnswer != 3)
				return;
		}
		FileOutputStream stream = new FileOutputStream(file);
		try
		{
			OutputStream zipStream = stream;
			try
			{
				if (mCompressionKind != null)
					switch (mCompressionKind)
					{
					case GZIP:
						zipStream = new GZIPOutputStream(stream);
						break;
					case BZIP2:
						zipStream = new BZip2CompressorOutputStream(stream);
						break;
					default:
						throw new IOException("unsupported compression format: " + mCompressionKind);
					}
				GPXTool.write(mGPX, zipStream);
			}
			finally
			{
				// Closing the compressing wrapper first flushes its trailer; the file stream is
				// closed separately afterwards.
				zipStream.close();
			}
			setModified(false);  // reset dirty flag
		}
		finally
		{
			stream.close();
		}
		// The new on-disk timestamp becomes the baseline, so a later save does not report the
		// node's own write as a foreign change.
		mnLastModifiedTimeWhenLoaded = file.lastModified();
	}

	/**
	 * Detaches this node from the GPX file, but doesn't remove it from its tree.
	 */
	public final void close()
	{
		mGPX = null;
		// The warning text is not cleared here, so it stays in place until a later load produces a
		// new one.
		mnLastModifiedTimeWhenLoaded = 0;
		mLoadError = null;
		mLoadErrorText = null;
		mbModified = false;
		removeAllChildren();
	}

	/**
	 * @return the fully populated GPX document wrapped in this node, or null if none has been loaded yet.
	 */
	public final GPXDocument getGPX()
	{
		return mGPX;
	}

	/**
	 * @return true if an error occured while loading the GPX file and it thus couldn't be loaded.
	 */
	public final boolean hasLoadError()
	{
		return (mLoadError != null);
	}

	/**
	 * @return the load error that occured while loading the GPX file and it thus couldn't be loaded.
	 * Returns null if no error has occured and there was no such attempt yet.
	 */
	public final Exception getLoadError()
	{
		return mLoadError;
	}
	
	/**
	 * @return the error text of any load error that occured while loading the GPX file.
	 * Returns null if no error has occured and there was no such attempt yet.
	 */
	public final String getLoadErrorText()
	{
		if (mLoadErrorText == null  &&  mLoadError != null)
			mLoadErrorText = ExceptionTool.getMessageOf(mLoadError);
		return mLoadErrorText;
	}
	
	/**
	 * @return true if a warning has been issued while loading the GPX file the user should know about, false otherwise.
	 */
	public final boolean hasWarningText()
	{
		return (mWarningText != null);
	}
	
	/**
	 * @return the warning text issued while loading the GPX file the user should know about or null if none was issued.
	 */
	public final String getWarningText()
	{
		return mWarningText;
	}
	
}
