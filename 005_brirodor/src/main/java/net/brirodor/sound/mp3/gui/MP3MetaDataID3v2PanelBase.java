/*
 * Shows one ID3v2 tag of an MP3MetaData in a Swing panel: the tag's file offset and version at the
 * top, its frames in a list on the left, and the selected frame's meaning, help text and content
 * in the middle. Whether the header or the footer tag is shown is fixed by the constructor flag.
 * setData fills the list model from the tag's frames. The list's selection listener calls
 * showSelectedFrame, which fills the meaning and description fields and hands the frame to
 * buildFrameContent. buildFrameContent empties the shared content panel and rebuilds it through an
 * instanceof chain over the frame classes.
 */
package net.brirodor.sound.mp3.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.brirodor.gui.util.ImageTool;
import net.brirodor.gui.widget.BinaryHexTable;
import net.brirodor.gui.widget.GridLayoutTool;
import net.brirodor.gui.widget.JListItem;
import net.brirodor.sound.cddb.CddbFingerprint;
import net.brirodor.sound.mp3.ID3v2Frame;
import net.brirodor.sound.mp3.ID3v2FrameBinaryBase;
import net.brirodor.sound.mp3.ID3v2FrameBinaryBaseOwner;
import net.brirodor.sound.mp3.ID3v2FrameGenericObject;
import net.brirodor.sound.mp3.ID3v2FrameGenre;
import net.brirodor.sound.mp3.ID3v2FrameHeader;
import net.brirodor.sound.mp3.ID3v2FrameLength;
import net.brirodor.sound.mp3.ID3v2FrameMeaning;
import net.brirodor.sound.mp3.ID3v2FrameMusicCDIdentifier;
import net.brirodor.sound.mp3.ID3v2FrameOwnership;
import net.brirodor.sound.mp3.ID3v2FramePicture;
import net.brirodor.sound.mp3.ID3v2FramePlayCount;
import net.brirodor.sound.mp3.ID3v2FramePopularimeter;
import net.brirodor.sound.mp3.ID3v2FrameSeek;
import net.brirodor.sound.mp3.ID3v2FrameSize;
import net.brirodor.sound.mp3.ID3v2FrameSyncLyrics;
import net.brirodor.sound.mp3.ID3v2FrameTextBase;
import net.brirodor.sound.mp3.ID3v2FrameTextBaseMulti;
import net.brirodor.sound.mp3.ID3v2FrameTextBaseMultiDescr;
import net.brirodor.sound.mp3.ID3v2FrameTextBasePairs;
import net.brirodor.sound.mp3.ID3v2FrameTextBaseSingle;
import net.brirodor.sound.mp3.ID3v2FrameTextBaseSingleDescr;
import net.brirodor.sound.mp3.ID3v2FrameUnsupported;
import net.brirodor.sound.mp3.ID3v2Tag;
import net.brirodor.sound.mp3.ID3v2TagHeader;
import net.brirodor.sound.mp3.ID3v2Text;
import net.brirodor.sound.mp3.MP3MetaData;
import net.brirodor.util.Binary;
import net.brirodor.util.EnumHelper;
import net.brirodor.util.Logger;
import net.brirodor.util.PairOf;

public abstract class MP3MetaDataID3v2PanelBase extends MP3MetaDataPanelBase
{
	private static final Logger logger = Logger.getLogger(MP3MetaDataID3v2PanelBase.class);
	
	private static final long serialVersionUID = -1920763681360584239L;

	/**
	 * Fixed at construction; true makes setData read the header tag, false the footer tag.
	 */
	private final boolean mbHeader;
	/**
	 * Tag now on display, or null when no data was given or the chosen tag is absent;
	 * isMP3DataValid reports on this field alone.
	 */
	private ID3v2Tag mTag;
	private final JTextField mOffset;
	private final JTextField mVersion;
	/**
	 * Each item wraps a frame with its short name, and showSelectedFrame casts getListItem back to
	 * ID3v2Frame.
	 */
	private final DefaultListModel<JListItem> mFrames; // ID3v2Frame instances
	private final JList<JListItem> mFramesList;
	private final JTextField mFrameMeaning;
	private final JTextArea mFrameDescr;
	/**
	 * BorderLayout panel that is emptied and refilled on each selection; NORTH mostly holds a
	 * summary or description row and CENTER the main view.
	 */
	private final JPanel mFrameContent;
	
	protected MP3MetaDataID3v2PanelBase(boolean bHeader)
	{
		mbHeader = bHeader;

		mOffset = createTextField();
		mVersion = createTextField();

		mFrames = new DefaultListModel<JListItem>();
		mFramesList = new JList<JListItem>(mFrames);
		getFactory().registerComponent(mFramesList);
		// With single selection, getSelectedIndex and getSelectedValue always refer to one frame,
		// which setData and showSelectedFrame rely on.
		mFramesList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mFramesList.addListSelectionListener(new ListSelectionListener()
		                                     {
		                                     	public void valueChanged(ListSelectionEvent e)
												{
													// Only the final event of a change is handled, so
													// the content panel is not rebuilt for each
													// intermediate step while the selection is still
													// adjusting.
													if (!e.getValueIsAdjusting())
														showSelectedFrame();
												}
			                                 });

		mFrameMeaning = createTextField();
		mFrameDescr = createTextArea(2, 10);
		// Word wrapping keeps long help descriptions readable in the narrow two-row area.
		mFrameDescr.setLineWrap(true);
		mFrameDescr.setWrapStyleWord(true);
		mFrameContent = new JPanel();
		mFrameContent.setLayout(new BorderLayout());

		JPanel frameTag = new JPanel();
		GridLayoutTool.layoutGridPanel(frameTag, new Component[] {createLabel("offset_label"), createLabel("version_label")},
		                               new Component[] {mOffset, mVersion}, false);

		Box frameDescr = Box.createVerticalBox();
		frameDescr.add(mFrameMeaning);
		frameDescr.add(mFrameDescr);
		frameDescr.setBorder(new EmptyBorder(5, 5, 5, 5));

		// The frame content scrolls inside its own pane, so large pictures or long texts do not
		// grow the whole panel.
		JScrollPane frameScroller = new JScrollPane(mFrameContent);
		TitledBorder titleBorder = new TitledBorder(getResourceString("frame_content"));
		titleBorder.setTitleFont(getFont());
		frameScroller.setBorder(titleBorder);

		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new BorderLayout());
		centerPanel.add(frameScroller, BorderLayout.CENTER);
		centerPanel.add(frameDescr, BorderLayout.SOUTH);

		JPanel framesPanel = new JPanel();
		framesPanel.setLayout(new BorderLayout());
		// WEST gives the frame list its preferred width, and the content area takes the remaining
		// space.
		framesPanel.add(new JScrollPane(mFramesList), BorderLayout.WEST);
		framesPanel.add(centerPanel, BorderLayout.CENTER);
		TitledBorder titleFrames = new TitledBorder(getResourceString("frames_label"));
		titleFrames.setTitleFont(getFont());
		framesPanel.setBorder(titleFrames);

		setLayout(new BorderLayout());
		add(frameTag, BorderLayout.NORTH);
		add(framesPanel, BorderLayout.CENTER);

		addEmptyBorder();
	} // MP3MetaDataID3v2PanelBase()

	protected JLabel createLabel(String sKey)
	{
		// Passes MP3MetaDataID3v2PanelBase.class rather than the runtime class, so resource keys
		// resolve the same way for every subclass.
		return getFactory().createLabel(sKey, MP3MetaDataID3v2PanelBase.class);
	} // createLabel()

	protected String getResourceString(String sKey, Object... asParams)
	{
		return getFactory().getResourceString(sKey, MP3MetaDataID3v2PanelBase.class, asParams);
	}

	public final boolean needsScrollPane()
	{
		return false;
	} // needsScrollPane()

	public final void setData(MP3MetaData oData)
	{
		// Null data yields a null tag. Otherwise mbHeader picks the header or footer tag, and that
		// tag may itself be null.
		mTag = (oData == null) ? null : mbHeader ? oData.getID3v2HeaderTag() : oData.getID3v2FooterTag();

		// remember the current frame selection
		int nSel = mFramesList.getSelectedIndex();

		// Clearing the model also drops the list selection. The listener then runs
		// showSelectedFrame with nothing selected, which blanks the meaning and description
		// fields. The content panel is rebuilt below when a frame gets selected again, and
		// emptied otherwise.
		mFrames.clear();

		if (mTag != null)
		{
			// The offset is formatted by the inherited formatOffset helper.
			mOffset.setText(formatOffset(mTag.getOffsetInFile()));

			ID3v2TagHeader oHeader = mTag.getHeader();
			// Builds the version as "2.major.minor"; for example, major 4 and minor 0 give
			// "2.4.0".
			mVersion.setText("2." + oHeader.getVersionMajor() + "." + oHeader.getVersionMinor());

			// List items are added in getFrames order, so a list index maps directly to a frame
			// index, which the range check below relies on.
			for (ID3v2Frame oFrame : mTag.getFrames())
				mFrames.addElement(new JListItem(oFrame, oFrame.getHeader().getMeaning().getShortName()));

			// restore the frame selection 
			if (nSel >= 0 && nSel < mTag.getFrames().size())
				mFramesList.setSelectedIndex(nSel);
			else
			{
				// Nothing will be selected, so the listener will not rebuild the panel; it is
				// emptied here, and revalidate and repaint make Swing drop the old children from
				// the screen.
				mFrameContent.removeAll();
				mFrameContent.revalidate();
				mFrameContent.repaint();
			}
		}
		else
		{
			// Without a tag, both header fields show the unavailable message and all frame details
			// are cleared.
			String sNA = getUnavailableMessage();
			mOffset.setText(sNA);
			mVersion.setText(sNA);
			mFrameMeaning.setText("");
			mFrameDescr.setText("");
			mFrameContent.removeAll();
		}
	} // setData()

	public final boolean isMP3DataValid()
	{
		// True only when the tag chosen by mbHeader exists in the last data given to setData.
		return mTag != null;
	} // isMP3DataValid()

	private void showSelectedFrame()
	{
		// Yields null when nothing is selected, which fails the instanceof test and takes the
		// clearing branch.
		Object oSelected = mFramesList.getSelectedValue();

		if (oSelected instanceof JListItem)
		{
			JListItem oItem = (JListItem)oSelected;
			ID3v2Frame oFrame = (ID3v2Frame)oItem.getListItem();

			ID3v2FrameHeader oFrameTag = oFrame.getHeader();
			ID3v2FrameMeaning eMeaning = oFrameTag.getMeaning();

			// The frame_id resource is formatted with the frame's long name and its raw frame id.
			mFrameMeaning.setText(getResourceString("frame_id", eMeaning.getLongName(), oFrameTag.getFrameId()));
			mFrameDescr.setText(eMeaning.getHelpDescription());
			// Moves the caret back to the start, so the help text is shown from the top.
			mFrameDescr.setCaretPosition(0);
			buildFrameContent(oFrame);
		}
		else
		{
			// Only the two text fields are cleared here; the content panel is left as it is, and
			// setData empties it when needed.
			mFrameMeaning.setText("");
			mFrameDescr.setText("");
		}
	} // showSelectedFrame()

	/**
	 * Builds an optional row showing a description and a language, or returns null when there is
	 * neither, so callers add it only when non-null.
	 */
	private final JComponent createDescriptionPanel(ID3v2Text oLanguage, ID3v2Text oDescText, String sOptionalLead)
	{
		// Empty texts and an empty lead count as absent.
		String sDescText = (oDescText == null || oDescText.isEmpty()) ? null : oDescText.getText();
		if (sOptionalLead != null && sOptionalLead.length() == 0)
			sOptionalLead = null;
		// Joins the lead and description text with " / ": lead "Lyrics" and text "Intro" give
		// "Lyrics / Intro"; with only one of them present, that one is used alone.
		String sDescr = ((sDescText == null) && (sOptionalLead == null))
							? null : (sDescText == null)
										? sOptionalLead : (sOptionalLead == null)
															  ? sDescText : sOptionalLead + " / " + sDescText;
		JTextField oDescr = (sDescr == null) ? null : createTextField(sDescr);

		// A language field appears only when the text object carries a language, and it shows the
		// language's name.
		JTextField oLang = (oLanguage == null || !oLanguage.hasLanguage()) ? null : createTextField(oLanguage.getLanguageName());

		JComponent oResult;
		// With both fields, a two-row labelled grid is used; with one, a label, a 5 px strut and
		// the field in a horizontal box.
		if (oLang != null && oDescr != null)
		{
			JPanel oPanel = new JPanel();
			GridLayoutTool.layoutGridPanel(oPanel, new Component[] {createLabel("descr_label"), createLabel("lang_label")},
			                               new Component[] {oDescr, oLang}, false);
			oResult = oPanel;
		}
		else if (oDescr != null)
		{
			Box oBox = Box.createHorizontalBox();
			oBox.add(createLabel("descr_label"));
			oBox.add(Box.createHorizontalStrut(5));
			oBox.add(oDescr);
			oResult = oBox;
		}
		else if (oLang != null)
		{
			Box oBox = Box.createHorizontalBox();
			oBox.add(createLabel("lang_label"));
			oBox.add(Box.createHorizontalStrut(5));
			oBox.add(oLang);
			oResult = oBox;
		}
		else
		{
			oResult = null;
		}
		if (oResult != null)
		{
			// A 16 px bottom margin separates the row from the content placed below it.
			oResult.setBorder(new EmptyBorder(0, 0, 16, 0));
		}
		return oResult;
	} // createDescriptionPanel()

	/**
	 * Subclass tests come before their base class tests. For example, SyncLyrics, Genre, Length
	 * and Size are checked inside the TextBaseSingle branch before the plain text-area fallback,
	 * so the order of these branches decides which view a frame gets.
	 */
	private void buildFrameContent(ID3v2Frame oFrame)
	{
		logger.debug("removing all content gui");
		
		mFrameContent.removeAll();
		// Marks the layout invalid right after removing the old children, before the new ones are
		// added.
		invalidate();
		revalidate();

		// The guard skips building the message string when debug logging is off.
		if (logger.isDebugEnabled())
		{
			logger.debug("building gui for frame with id '" + oFrame.getHeader().getFrameId() + "'");
		}
		boolean bUnexpected = false;
		if (oFrame instanceof ID3v2FrameTextBase)
		{
			if (oFrame instanceof ID3v2FrameTextBaseSingle)
			{
				ID3v2FrameTextBaseSingle oCurrent = (ID3v2FrameTextBaseSingle)oFrame;
				ID3v2Text oText = oCurrent.getText();
				// A description exists only for frames of the SingleDescr kind; other single-text
				// frames pass null.
				ID3v2Text oDescr =
						(!(oCurrent instanceof ID3v2FrameTextBaseSingleDescr)) ? null : ((ID3v2FrameTextBaseSingleDescr)oCurrent).getDescription();

				if (oFrame instanceof ID3v2FrameSyncLyrics)
				{
					ID3v2FrameSyncLyrics oLyrics = (ID3v2FrameSyncLyrics)oFrame;

					// The lyrics kind, formatted for display, becomes the lead of the description
					// row, and the lyrics text object supplies the language.
					JComponent oDescrPanel = createDescriptionPanel(oText, oDescr, EnumHelper.formatGui(oLyrics.getKind()));
					if (oDescrPanel != null)
						mFrameContent.add(oDescrPanel, BorderLayout.NORTH);

					JTextArea oTextArea = createTextArea(2, 10, oText.getText());

					mFrameContent.add(oTextArea, BorderLayout.CENTER);
				}
				else if (oFrame instanceof ID3v2FrameGenre)
				{
					// Shows the resolved genre name instead of the raw frame text.
					mFrameContent.add(createTextField(((ID3v2FrameGenre)oFrame).getGenreName()), BorderLayout.NORTH);
				}
				else if (oFrame instanceof ID3v2FrameLength)
				{
					// The stored length in milliseconds is shown through the inherited duration
					// formatter.
					mFrameContent
							.add(createTextField(formatDuration(((ID3v2FrameLength)oFrame).getDurationMillis())), BorderLayout.NORTH);
				}
				else if (oFrame instanceof ID3v2FrameSize)
				{
					mFrameContent
							.add(createTextField(formatLargeNumber(((ID3v2FrameSize)oFrame).getSizeInBytes())), BorderLayout.NORTH);
				}
				else
				{
					// Generic single-text frames show the text in the center and an optional
					// description and language row above it.
					JTextArea oTextArea = createTextArea(2, 10, oText.getText());
					mFrameContent.add(oTextArea, BorderLayout.CENTER);

					JComponent oDescrPanel = createDescriptionPanel(oText, oDescr, null);
					if (oDescrPanel != null)
						mFrameContent.add(oDescrPanel, BorderLayout.NORTH);
				}
			}
			else if (oFrame instanceof ID3v2FrameTextBaseMulti)
			{
				ID3v2FrameTextBaseMulti oCurrent = (ID3v2FrameTextBaseMulti)oFrame;
				ID3v2Text oDescr =
						(!(oCurrent instanceof ID3v2FrameTextBaseMultiDescr)) ? null : ((ID3v2FrameTextBaseMultiDescr)oCurrent)
								.getDescription();

				// Joins all texts with newlines, so the texts "A" and "B" give "A\nB"; the first
				// text supplies the language. With no texts, the area is empty and no language row
				// appears.
				ID3v2Text oFirstText = null;
				StringBuilder oText = new StringBuilder();
				for (ID3v2Text oSubText : oCurrent.getTexts())
				{
					if (oFirstText == null)
						oFirstText = oSubText;
					else
						oText.append("\n");
					oText.append(oSubText.getText());
				}

				JTextArea oTextArea = createTextArea(2, 10, oText.toString());
				mFrameContent.add(oTextArea, BorderLayout.CENTER);

				JComponent oDescrPanel = createDescriptionPanel(oFirstText, oDescr, null);
				if (oDescrPanel != null)
					mFrameContent.add(oDescrPanel, BorderLayout.NORTH);
			}
			else if (oFrame instanceof ID3v2FrameTextBasePairs)
			{
				ID3v2FrameTextBasePairs oCurrent = (ID3v2FrameTextBasePairs)oFrame;

				// Two parallel arrays sized to the pair count are filled in step by index i,
				// giving one grid row per pair.
				int nSize = oCurrent.getTextPairs().size();
				JTextField[] aoWho = new JTextField[nSize];
				JTextField[] aoWhat = new JTextField[nSize];

				ID3v2Text oFirstText = null;
				int i = 0;

				for (PairOf<ID3v2Text> oPair : oCurrent.getTextPairs())
				{
					ID3v2Text oWho = oPair.getFirst();
					ID3v2Text oWhat = oPair.getSecond();

					if (oFirstText == null)
						oFirstText = oWho;

					// The left column shows the first text of each pair followed by a colon; the
					// right column shows the second text.
					aoWho[i] = createTextField(oWho.getText() + ":");
					aoWhat[i] = createTextField((oWhat == null) ? null : oWhat.getText());
					i += 1;
				}

				JPanel oPanel = new JPanel();
				GridLayoutTool.layoutGridPanel(oPanel, aoWho, aoWhat, false);
				mFrameContent.add(oPanel, BorderLayout.CENTER);

				// The pairs frame has no description, so only the language of the first pair's
				// first text can appear.
				JComponent oDescrPanel = createDescriptionPanel(oFirstText, null, null);
				if (oDescrPanel != null)
					mFrameContent.add(oDescrPanel, BorderLayout.NORTH);
			}
			else if (oFrame instanceof ID3v2FrameOwnership)
			{
				// Ownership frames show the price, purchase date and seller as three labelled
				// rows.
				ID3v2FrameOwnership oOwner = (ID3v2FrameOwnership)oFrame;
				JPanel oPanel = new JPanel();
				GridLayoutTool.layoutGridPanel(oPanel,
				                               new Component[] {createLabel("price_label"), createLabel("purchase_label"),
				                                       createLabel("seller_label")},
				                               new Component[] {createTextField(oOwner.getPriceInfo().getText()),
				                                       createTextField(oOwner.getPurchaseDate().getText()),
				                                       createTextField(oOwner.getSeller().getText())}, false);
				mFrameContent.add(oPanel, BorderLayout.CENTER);
			}
			else
			{
				// A text frame class not matched above is only logged at the end, and its content
				// panel stays empty.
				bUnexpected = true;
			}
		}
		else if (oFrame instanceof ID3v2FrameBinaryBase)
		{
			ID3v2FrameBinaryBase oBinary = (ID3v2FrameBinaryBase)oFrame;
			Binary oData = oBinary.getRawData();
			int nSize = oData.getSize();
			// The hex view is on whenever the raw data has at least one byte; branches that decode
			// the data into a readable view turn it off, and empty data never gets one.
			boolean bAddHexView = nSize > 0;

			if (oFrame instanceof ID3v2FramePicture)
			{
				ID3v2FramePicture oPic = (ID3v2FramePicture)oFrame;
				Image oImage = oPic.getImageDecoded();

				String sSize;
				if (oImage != null)
				{
					JLabel oLabel = new JLabel(new ImageIcon(oImage));
					mFrameContent.add(oLabel, BorderLayout.CENTER);
					ImageTool.attachImageCopyPopupMenu(oLabel, oImage);
					// The size text combines the decoded image's width and height with the
					// formatted byte count.
					sSize = getResourceString("pic_size_value", oImage.getWidth(null), oImage.getHeight(null), formatSize(nSize));
					bAddHexView = false;
				}
				else
				{
					// An image that cannot be decoded keeps the hex view, and the size row reports
					// it as unrecognized.
					sSize = getResourceString("unrecognized", formatSize(nSize));
				}

				ID3v2Text oDescr = oPic.getDescription();

				JPanel oPanel = new JPanel();
				GridLayoutTool.layoutGridPanel(oPanel, new Component[] {createLabel("pic_kind_label"), createLabel("type_label"),
				                               createLabel("descr_label"), createLabel("size_label")},
				                               new Component[] {createTextField(EnumHelper.formatGui(oPic.getKind())),
				                                       createTextField(oPic.getType()),
				                                       createTextField((oDescr == null) ? null : oDescr.getText()),
				                                       createTextField(sSize)}, false);
				mFrameContent.add(oPanel, BorderLayout.NORTH);
			}
			else if (oFrame instanceof ID3v2FrameMusicCDIdentifier)
			{
				ID3v2FrameMusicCDIdentifier oCDID = (ID3v2FrameMusicCDIdentifier)oFrame;

				// A decoded CDDB fingerprint replaces the hex view; otherwise the bytes are shown
				// in hex under an unrecognized note.
				CddbFingerprint oFP = oCDID.getCddbFingerprint();
				if (oFP != null)
				{
					mFrameContent.add(createTextField(oFP.format()), BorderLayout.NORTH);
					bAddHexView = false;
				}
				else
				{
					mFrameContent.add(createTextField(getResourceString("unrecognized", formatSize(nSize))), BorderLayout.NORTH);
				}
			}
			else if (oFrame instanceof ID3v2FrameGenericObject)
			{
				ID3v2FrameGenericObject oGenob = (ID3v2FrameGenericObject)oFrame;
				ID3v2Text oDescr = oGenob.getDescription();

				JPanel oPanel = new JPanel();
				GridLayoutTool.layoutGridPanel(oPanel, new Component[] {createLabel("obj_file_label"), createLabel("type_label"),
				                               createLabel("descr_label"), createLabel("size_label")},
				                               new Component[] {createTextField(oGenob.getFileName().getText()),
				                                       createTextField(oGenob.getMimeType().getText()),
				                                       createTextField((oDescr == null) ? null : oDescr.getText()),
				                                       createTextField(formatSize(nSize))}, false);
				mFrameContent.add(oPanel, BorderLayout.NORTH);
			}
			else if (oFrame instanceof ID3v2FrameUnsupported)
			{
				// Unsupported frames show their frame id and data size, and the hex view lists the
				// raw bytes.
				mFrameContent.add(createTextField(getResourceString("unsupported", oFrame.getHeader().getFrameId(), formatSize(nSize))),
				                  BorderLayout.NORTH);
			}
			else if (oFrame instanceof ID3v2FrameBinaryBaseOwner)
			{
				ID3v2FrameBinaryBaseOwner oBinOwned = (ID3v2FrameBinaryBaseOwner)oFrame;

				mFrameContent.add(createTextField(getResourceString("owner_label", oBinOwned.getOwnerId().getText(), formatSize(nSize))),
				                  BorderLayout.NORTH);
			}
			else
			{
				// Any other binary frame gets a generic size line, plus the hex view when it has
				// data.
				mFrameContent.add(createTextField(getResourceString("binary_label", formatSize(nSize))), BorderLayout.NORTH);
			}

			if (bAddHexView)
			{
				BinaryHexTable oHexView = new BinaryHexTable();
				oHexView.setEditable(false);
				oHexView.setData(oData);
				oHexView.addPopupCopyMenu();

				// Sizes the scroller from the table's maximum size. The preferred height is
				// min(80, table height + 36), so a 20 px table gives 56 and a 200 px table is
				// capped at 80 and scrolls. The minimum height is 36 and the maximum 80.
				Dimension oTableDimension = oHexView.getMaximumSize();
				JScrollPane oHexScroller = new JScrollPane(oHexView);
				oHexScroller.setPreferredSize(new Dimension(oTableDimension.width, Math.min(80, oTableDimension.height + 36)));
				oHexScroller.setMinimumSize(new Dimension(oTableDimension.width, 36));
				oHexScroller.setMaximumSize(new Dimension(oTableDimension.width, 80));
				// CENTER is free here, because a decoded picture, which does use CENTER, has
				// already turned the hex view off.
				mFrameContent.add(oHexScroller, BorderLayout.CENTER);
			}
		} // instanceof ID3v2FrameBinaryBase
		else if (oFrame instanceof ID3v2FramePlayCount)
		{
			// Play counts go through the large-number formatter like the other counters.
			mFrameContent.add(createTextField(formatLargeNumber(((ID3v2FramePlayCount)oFrame).getCounter())), BorderLayout.NORTH);
		}
		else if (oFrame instanceof ID3v2FramePopularimeter)
		{
			ID3v2FramePopularimeter oCurrent = (ID3v2FramePopularimeter)oFrame;
			ID3v2Text oUserMail = oCurrent.getUserEmail();
			// An empty e-mail is treated as absent, in the same way createDescriptionPanel treats
			// empty texts.
			String sUserMail = (oUserMail == null || oUserMail.isEmpty()) ? null : oUserMail.getText();

			JPanel oPanel = new JPanel();
			GridLayoutTool.layoutGridPanel(oPanel, new Component[] {createLabel("rating_label"), createLabel("play_counter_label"),
			                               createLabel("user_email_label")},
			                               new Component[] {createTextField(Integer.toString(oCurrent.getRating())),
			                                       createTextField(formatLargeNumber(oCurrent.getCounter())),
			                                       createTextField(sUserMail)}, false);
			mFrameContent.add(oPanel, BorderLayout.CENTER);
		}
		else if (oFrame instanceof ID3v2FrameSeek)
		{
			// Seek frames show the minimum offset to the next tag.
			mFrameContent.add(createTextField(formatLargeNumber(((ID3v2FrameSeek)oFrame).getMinimumOffsetToNextTag())),
			                  BorderLayout.NORTH);
		}
		else
		{
			// Frame classes outside all known families end up here and are only logged.
			bUnexpected = true;
		}

		if (bUnexpected)
			logger.warn("unexpected frame class: " + oFrame.getClass().getName());

		// Repaints after the new children are added, so the rebuilt view is drawn without waiting
		// for another event.
		mFrameContent.repaint();
	} // buildFrameContent()
} // class MP3MetaDataID3v2PanelBase
