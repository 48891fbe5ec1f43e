package net.brirodor.sound.mp3.gui;

import java.awt.BorderLayout;

import javax.swing.DefaultListModel;
import javax.swing.JList;

import net.brirodor.sound.mp3.MP3Exception;
import net.brirodor.sound.mp3.MP3MetaData;

/**
 * GUI component that displays a list of problems/exceptions.
 *
 * @see net.brirodor.sound.mp3.MP3Exception net.brirodor.sound.mp3.MP3Exception
 *
 */
public class MP3MetaDataProblemPanel extends MP3MetaDataPanelBase
{
// ClassLevelConstantsAlphabetical

// PrivateClassAttributesAlphabetical

// PrivatePublicClassAttributesAlphabetical

// PublicClassAttributesAlphabetical

// AttributesAlphabetical

  /**
   * Problem message list model, never <code>null</code>.
   */
  private final DefaultListModel<String> mModel;

// MainPublicCliAttributesAlphabetical

// ConstructorsAlphabetical

  /**
   * Instantiates a meta data display panel.
   */
  public MP3MetaDataProblemPanel()
  {
    setLayout(new BorderLayout());

    mModel = new DefaultListModel<String>();
    final JList<String> LIST = new JList<String>(mModel);

    add(LIST, BorderLayout.CENTER);
  }

// PackageVisibleConstructors

// NestedConstructors

// PackageVisibleClassMethods

// ProtectedClassMethods

// PrivateClassMethods

// PrivatePublicClassMethods

// PublicClassMethods

// AbstractMethodsAlphabetical

  @Override
  public final void setData(final MP3MetaData DATA)
  {
    // The model is always cleared first, so null data or data without problems leaves an empty
    // list.
    mModel.clear();

    if ((DATA != null) && DATA.hasProblems())
    {
      for (final MP3Exception E : DATA.getProblems())
      {
        mModel.addElement(E.getMessage());
      }
    }
  }

// MainNonPublicAndInheritedMethodsAlphabetical

  @Override
  public final boolean isMP3DataValid()
  {
    // Here "valid" means the list has entries: the panel reports true only when there are problems
    // to show.
    return mModel.getSize() > 0;
  }

// NestedMethods

// NestedClasses

// PackageVisibleNestedClasses

// protectedClasses

// PrivateClasses
} // MP3MetaDataProblemPanel
