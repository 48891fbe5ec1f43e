/*
 * Keeps a frame's text as an ordered list of ID3v2Text entries and presents them as one main text
 * joined with '|'. setMainText splits a joined string back into trimmed entries, so the main text
 * round-trips except for whitespace around the separators. Subclasses reach the list through
 * getTexts, addText and clear. Adaptation and content comparison also accept single-text frames by
 * copying or comparing their one text. A frame is valid only with at least one entry.
 */
package net.brirodor.sound.mp3;

import java.io.PrintWriter;
import java.util.List;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.ReadOnlyList;
import net.brirodor.util.ShieldableArrayList;

/**
 * Base class for simple text frames (can have multiple texts separated by
 * '|' delimiters).
 *
 */
public abstract class ID3v2FrameTextBaseMulti extends ID3v2FrameTextBase {
  /**
   * the list of texts to store.
   */
  private final ShieldableArrayList<ID3v2Text> texts = new ShieldableArrayList<ID3v2Text>();

  /**
   * Default constructor.
   *
   * @param pFrameHeader
   *          the header to use
   */
  protected ID3v2FrameTextBaseMulti(final ID3v2FrameHeader pFrameHeader) {
    super(pFrameHeader);
  }

  /**
   * Duplication constructor.
   *
   * @param pOther
   *          the object to duplicate
   */
  protected ID3v2FrameTextBaseMulti(final ID3v2FrameTextBaseMulti pOther) {
    super(pOther);
    texts.addAll(pOther.texts);
  }

  @Override
  public final String getMainText() {
    // Example: entries "Rock" and "Pop" give "Rock|Pop"; an empty list gives "".
    final StringBuilder out = new StringBuilder();
    for (final ID3v2Text text : texts) {
      if (out.length() > 0) {
        out.append("|");
      }
      out.append(text.getText());
    }
    return out.toString();
  }

  @Override
  public final void setMainText(final String pMainText, final String pLanguage) {
    // remove all texts
    texts.clear();
    // A null main text leaves the list empty, which checkDataValid then rejects.
    if (null != pMainText) {
      if (pMainText.indexOf('|') >= 0) {
        // The bar is escaped because split takes a regex. Trailing empty sections are dropped by
        // String.split, so "a|b|" gives two entries, while "a||b" keeps an empty middle entry.
        final String[] sections = pMainText.split("\\|");
        if (sections != null) {
          for (int i = 0; i < sections.length; ++i) {
            // Each section is trimmed: "Rock | Pop" becomes "Rock" and "Pop". Every entry gets the
            // same language.
            addText(new ID3v2Text(sections[i].trim(), pLanguage)); // set the new texts
          }
        }
      } else { // just the one
        // Without a separator the whole string is kept as one untrimmed entry.
        addText(new ID3v2Text(pMainText, pLanguage));
      }
    }
  }

  /**
   * @return the first encountered text or <code>null</code>
   */
  public final ID3v2Text getFirstText() {
    // Returns null rather than failing on an empty list.
    return (texts.size() == 0 ? null : texts.get(0));
  }

  /**
   * @return a read only view on the texts list
   */
  public final ReadOnlyList<ID3v2Text> getTexts() {
    return texts;
  }

  /**
   * Clears the texts list.
   */
  public final void clear() {
    texts.clear();
  }

  /**
   * @param pText
   *          the text to add
   */
  public final void addText(final ID3v2Text pText) {
    // Entries are appended in order, and that order drives both the joined main text and pairwise
    // comparison.
    texts.add(ArgumentTool.nonNullArgument(pText, "pText"));
  }

  @Override
  public boolean adaptContentFrom(final ID3v2Frame pSourceFrame) {
    if (pSourceFrame instanceof ID3v2FrameTextBaseMulti) {
      final ID3v2FrameTextBaseMulti other = (ID3v2FrameTextBaseMulti) pSourceFrame;
      texts.clear();
      texts.addAll(other.texts);
      // Any multi-text source is accepted and its entries replace this frame's entries.
      return true;
    } else if (pSourceFrame instanceof ID3v2FrameTextBaseSingle) {
      final ID3v2FrameTextBaseSingle other = (ID3v2FrameTextBaseSingle) pSourceFrame;
      texts.clear();
      final ID3v2Text otherText = other.getText();
      // A single-text source with no text leaves this frame with an empty list, which still counts
      // as a successful adaptation.
      if (otherText != null) {
        texts.add(otherText);
      }
      return true;
    } else {
      return false;
    }
  }

  @Override
  public boolean hasSameContentAs(final ID3v2Frame pOther) {
    if (pOther instanceof ID3v2FrameTextBaseMulti) {
      final ID3v2FrameTextBaseMulti other = (ID3v2FrameTextBaseMulti) pOther;
      final int size = texts.size();
      if (size != other.texts.size()) {
        return false;
      }
      // Entries are compared pairwise by index, so order matters.
      for (int i = 0; i < size; ++i) {
        if (!ID3v2Text.haveSameContent(texts.get(i), other.texts.get(i))) {
          return false;
        }
      }
      return true;
    } else if (pOther instanceof ID3v2FrameTextBaseSingle) {
      final ID3v2FrameTextBaseSingle other = (ID3v2FrameTextBaseSingle) pOther;
      // Against a single-text frame only the joined strings are compared, so encoding and language
      // are not checked.
      return EqualTool.equals(getMainText(), other.getMainText());
    } else {
      return false;
    }
  }

  @Override
  public void reportConsistencyProblemsInto(final List<MP3Exception> pTarget) {
    super.reportConsistencyProblemsInto(pTarget);
    for (final ID3v2Text text : texts) {
      reportTextConsistencyProblemsInto(pTarget, text);
    }
  }

  @Override
  public void checkDataValid() throws MP3Exception {
    super.checkDataValid();
    // An empty entry list is invalid, whether from null main text or from clear.
    if (texts.size() == 0) {
      throw new MP3Exception("text list empty");
    }
  }

  @Override
  protected boolean isEqual(final Object pOther) {
    final ID3v2FrameTextBaseMulti other = (ID3v2FrameTextBaseMulti) pOther;
    return (super.isEqual(pOther) && EqualTool.equals(texts, other.texts));
  }

  @Override
  protected int computeHashCode() {
    return HashTool.combine(super.computeHashCode(), HashTool.compute(texts));
  }

  @Override
  protected void dumpText(final PrintWriter pTarget) {
    final int size = texts.size();
    if (size > 0) {
      final ID3v2Text firstText = texts.get(0);
      // A single entry is printed through the shared dump helper under the label "text".
      if (size == 1) {
        dumpText(pTarget, firstText, "text");
      } else {
        pTarget.println("- texts:    " + size);
        // Only the first entry's encoding and language are printed for the whole list.
        pTarget.println("  encoding: " + firstText.getEncoding());
        dumpLanguage(pTarget, firstText.getLanguage());
        int index = 0;
        for (final ID3v2Text text : texts) {
          final String ind = Integer.toString(index);
          pTarget.print("  - " + ind + ": ");
          // Pads the index to six columns: index "3" is followed by five spaces.
          if (ind.length() < 6) {
            for (int i = ind.length(); i < 6; ++i) {
              pTarget.print(" ");
            }
          }
          if (text.isMultiline()) {
            dumpMultiLineText(pTarget, text.getText());
          } else {
            pTarget.println("'" + text.getText() + "'");
          }
          ++index;
        }
      }
    }
    // The base class output for ignored bytes comes last.
    super.dumpText(pTarget);
  }
}
