package net.brirodor.modules.geomap.geodata.gpx.gui;

import java.io.File;

/**
 * Abstract base class for a file-based node within a {@link GPXBrowserPanel}'s tree.
 */
public abstract class GPXBrowserTreeNodeFileBase extends GPXBrowserTreeNodeHierarchyBase
{
	private static final long serialVersionUID = -6089377199805369111L;

	/**
	 * This is a plain flag with no listeners; callers set and read it directly.
	 */
	private boolean mbHasUnsavedAndUnsavableModifications;
	
	/**
	 * Constructor.
	 * @param kind is a value from the enum {@link GPXBrowserTreeNodeKind}, describing the kind of node constructed.
	 */
	protected GPXBrowserTreeNodeFileBase(GPXBrowserTreeNodeKind kind)
	{
		super(kind);
	}
	
	@Override
	public String getDisplayText()
	{
		File file = getFileOrFolder();
		// A node without a file returns null display text instead of throwing.
		return (file == null) ? null : file.getName();
	}
	
	/**
	 * @return the directory or file that this node represents.
	 */
	protected final File getFileOrFolder()
	{
		// The user object must be a File, or null; any other type makes this cast fail.
		return (File)getUserObject();
	}
	
	/**
	 * @param zFileOrFolder specifies the directory or file that this node represents.
	 */
	protected final void setFileOrFolder(File zFileOrFolder)
	{
		setUserObject(zFileOrFolder);
	}
	
	/**
	 * @return true if the file or folder referenced by this node exists.
	 */
	public boolean isFileAssociationValid()
	{
		File file = getFileOrFolder();
		return file != null  &&  file.exists();
	}
	
	/**
	 * @return true if the file or folder referenced by this node has modifications that haven't been and can't be saved.
	 */
	public final boolean isHasUnsavedAndUnsavableModifications()
	{
		return mbHasUnsavedAndUnsavableModifications;
	}
	
	/**
	 * Sets whether the file or folder referenced by this node has modifications that haven't been and can't be saved.
	 */
	public final void setHasUnsavedAndUnsavableModifications(boolean zFlag)
	{
		mbHasUnsavedAndUnsavableModifications = zFlag;
	}
	
	@Override
	public String toString()
	{
		// Show folder name for reference although user object is not a String.
		return super.toString() + ": " + getFileOrFolder();
	}

}
