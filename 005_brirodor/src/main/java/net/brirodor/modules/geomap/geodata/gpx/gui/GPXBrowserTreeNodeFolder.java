package net.brirodor.modules.geomap.geodata.gpx.gui;

import java.io.File;
import java.util.Enumeration;

/**
 * A node within a {@link GPXBrowserPanel}'s tree representing a folder that possibly contains GPX files.
 */
public final class GPXBrowserTreeNodeFolder extends GPXBrowserTreeNodeFileBase
{
	private static final long serialVersionUID = 44675359726955123L;

	private String mRootNodeDisplayText;
	private boolean mbLoadedFromFileSystem;

	/**
	 * Constructor.
	 */
	public GPXBrowserTreeNodeFolder()
	{
		super(GPXBrowserTreeNodeKind.FOLDER);
	}
	
	@Override
	public final boolean isLeaf()
	{
		return false;
	}
	
	/**
	 * Constructor.
	 * @param zFolder is the directory where to look for GPX files.
	 */
	public GPXBrowserTreeNodeFolder(File zFolder)
	{
		this();
		setFolder(zFolder);
	}
	
	@Override
	public String getDisplayText()
	{
		// The root folder shows a localized label instead of its own directory name.
		return isRoot() ? loadRootNodeDisplayText() : super.getDisplayText();
	}
	
	private String loadRootNodeDisplayText()
	{
		if (mRootNodeDisplayText == null)
			mRootNodeDisplayText = getResourceString("RootNodeDisplayText");
		return mRootNodeDisplayText;
	}

	/**
	 * @return the directory this node represents.
	 */
	public final File getFolder()
	{
		return getFileOrFolder();
	}
	
	/**
	 * @param folder is the directory this node represents.
	 */
	public final void setFolder(File folder)
	{
		super.setFileOrFolder(folder);
	}
	
	/**
	 * @return true if the file tree represented by this node was loaded from the file system.
	 */
	public final boolean isLoadedFromFileSystem()
	{
		return mbLoadedFromFileSystem;
	}
	
	/**
	 * @param zFlag is true if the file tree represented by this node was loaded from the file system.
	 */
	public final void setLoadedFromFileSystem(boolean zFlag)
	{
		mbLoadedFromFileSystem = zFlag;
	}

	@Override
	public boolean isFileAssociationValid()
	{
		return super.isFileAssociationValid()  &&  getFileOrFolder().isDirectory();
	}

	/**
	 * @return true if any node of this file tree is modified.
	 */
	@SuppressWarnings("unchecked")
	public final boolean hasAnyModifiedFiles()
	{
		// The search visits the whole subtree, nested folders included, and stops at the first
		// modified file.
		Enumeration e = breadthFirstEnumeration();
		while (e.hasMoreElements())
		{
			Object child = e.nextElement();
			if (child instanceof GPXBrowserTreeNodeFile)
			{
				GPXBrowserTreeNodeFile nodeFile = (GPXBrowserTreeNodeFile)child;
				if (nodeFile.isModified())
					return true;
			}
		}
		return false;
	}

	/**
	 * Searches this node's children for the given file or folder.
	 * @return the child that represents the given file or folder or null if not found.
	 */
	@SuppressWarnings("unchecked")
	public final GPXBrowserTreeNodeFileBase getChild(File fileToFind)
	{
		GPXBrowserTreeNodeFileBase foundChild = null;
		Enumeration childEnum = children();
		while (childEnum.hasMoreElements())
		{
			Object element = childEnum.nextElement();
			if (!(element instanceof GPXBrowserTreeNodeFileBase))
				continue;  // ignore any non-file-type nodes
			GPXBrowserTreeNodeFileBase fileNode = (GPXBrowserTreeNodeFileBase)element;
			// A child whose file is null makes this throw a NullPointerException; matching uses
			// File.equals, which compares paths rather than resolving them.
			if (fileNode.getFileOrFolder().equals(fileToFind))
			{
				foundChild = fileNode;
				break;
			}
		}
		return foundChild;
	}

}
