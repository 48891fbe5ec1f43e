package net.brirodor.gui.widget;

import java.io.File;
import java.util.Locale;

import javax.swing.Icon;

/**
 * The kind of a file, told by its (lower-case) extension, with the icon that stands for it.
 */
public final class FileType
{
   private final String mExtension;

   /**
    * Creates the type for a lower-case extension; an empty extension is the type of unknown files.
    */
   FileType(String pExtension)
   {
      mExtension = pExtension;
   }

   /**
    * Returns the type of the given file, from the part of its name after the last dot.
    */
   public static FileType forFile(File pFile)
   {
      final String name = pFile.getName();
      // The last dot counts, so "a.tar.GZ" gives "gz", ".bashrc" gives "bashrc", "name." gives ""
      // and no dot gives "".
      final int dot = name.lastIndexOf('.');
      // Locale.ROOT keeps the lower-casing independent of the default locale.
      return new FileType(dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT));
   }

   /**
    * Returns the icon of this type (a blank placeholder when no icon resource exists).
    */
   public Icon getIcon()
   {
      return IconTool.loadIcon(FileType.class, "file_icon");
   }

   /**
    * Returns the lower-case extension (empty for none).
    */
   @Override
   public String toString()
   {
      return mExtension;
   }
}
