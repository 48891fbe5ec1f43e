package net.brirodor.sound.mp3;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import net.brirodor.sound.data.DataAccess;
import net.brirodor.sound.data.DataDescriptor;
import net.brirodor.sound.data.DataRange;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.AssignTool;
import net.brirodor.util.Binary;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.Logger;
import net.brirodor.util.validation.ValidationInfoImpl;

/**
 * ID3v2 tag.
 * <p>
 * ID3v2 tags are made of a tag header with information about the length and structure of the tag, followed by
 * "sub-frames": pieces of information about various elements of the music clip, its album or artist, etc.
 */
public final class ID3v2Tag implements MP3MetaInfo, Duplicatable<ID3v2Tag>
{
   /** The logger. */
   private static final Logger log = Logger.getLogger(ID3v2Tag.class);

   /** The tag header. */
   private final ID3v2TagHeader header;

   /** The tag footer, if any. */
   private final ID3v2TagHeader footer;

   /** The tag data, minus header and footer. */
   private final Binary rawData;

   /** The extended header if any. */
   private transient ID3v2TagExtendedHeader extendedHeader;

   /** The list of frames, or {@code null} if the list has not been built yet. */
   private transient ID3v2FrameListImpl frames;

   /** The amount of padding bytes. */
   private transient int paddingBytes;

   /** Any parsing error. */
   private transient Exception parseException;

   /**
    * Constructor initializing everything.
    * @param pHeader
    *    the tag header, assumed to be valid.
    * @param pFooter
    *    the tag footer, if present.
    * @param pRawData
    *    the raw tag data, minus header and footer but otherwise as read from the file.
    * @throws IllegalArgumentException
    *    if the header is invalid or if the footer it invalid or if the raw data size does not match the tag length as
    *    specified in the header.
    */
   public ID3v2Tag(final ID3v2TagHeader pHeader, final ID3v2TagHeader pFooter, final Binary pRawData)
   {
      // The footer may be null; the header and the raw data may not.
      header = ArgumentTool.nonNullArgument(pHeader, "pHeader");
      footer = pFooter;
      rawData = ArgumentTool.nonNullArgument(pRawData, "pRawData");
      if (! header.isValid())
         throw new IllegalArgumentException("ID3v2 tag header must be valid");
      if ((footer != null) && (! footer.isValid()))
         throw new IllegalArgumentException("ID3v2 tag footer must be valid if given");
      // The raw data has to be exactly the data size declared in the header, so a truncated read
      // is rejected here instead of when the frames are parsed.
      if (header.getDataSize() != rawData.getSize())
         throw new IllegalArgumentException("ID3v2 data size must match that specified in the header");
   }

   /**
    * Copy constructor.
    * @param tag
    *    the tag to copy.
    */
   public ID3v2Tag(final ID3v2Tag tag)
   {
      // Only the fields that equality uses are copied; the parsed state is transient and is
      // rebuilt lazily in the copy.
      header = AssignTool.assign((ID3v2TagHeader) null, tag.header);
      footer = AssignTool.assign((ID3v2TagHeader) null, tag.footer);
      rawData = AssignTool.assign((Binary) null, tag.rawData);
   }

   @Override
   public ID3v2Tag duplicate()
   {
      return DuplicateTool.checkDuplicated(this, new ID3v2Tag(this));
   }

   @Override
   public final String getType()
   {
      return "ID3v2";
   }

   @Override
   public final long getOffsetInFile()
   {
      return header.getOffsetInFile();
   }

   @Override
   public final long getTotalSizeInFile()
   {
      // A footer is always counted as 10 bytes. For example, a tag size of 1000 with a footer
      // gives 1010.
      return header.getTagSize() + (footer != null ? ID3v2TagHeader.HEADER_SIZE : 0);
   }

   @Override
   public final boolean isValid()
   {
      // Note: we really only want to check that the global header says consistent information, not that all the
      // frames are valid (even though if they are not valid they might trigger an artificial consistency problem, such
      // as a wrong padding length).
      return header.isValid()
            && ! header.isFooter()
            && (header.isFooterPresent() == (footer != null))
            && ((footer == null) || header.isCorrespondingHeaderOrFooter(footer))
            && (header.getDataSize() == rawData.getSize());
   }

   @Override
   public final void reportConsistencyProblemsInto(final List<MP3Exception> problems)
   {
      // Check the main header.
      if (! header.isValid())
         problems.add(new MP3Exception("ID3v2: tag header is not valid"));
      else if (header.isFooter())
         problems.add(new MP3Exception("ID3v2: tag header is actually a footer"));

      // Check the footer.
      if (! header.isFooterPresent())
      {
         if (footer != null)
            problems.add(new MP3Exception("ID3v2: tag header says there is no footer but there actually is one"));
      }
      else
      {
         if (footer == null)
            problems.add(new MP3Exception(
                               "ID3v2: tag header says there should be a footer"
                               + " but there actually is none"));
         else if (! footer.isFooter())
            problems.add(new MP3Exception("ID3v2: tag footer is actually a header"));
         else if (! header.isCorrespondingHeaderOrFooter(footer))
            problems.add(new MP3Exception("ID3v2: tag header and footer do not correspond"));
      }

      // Check data length.
      if (header.getDataSize() != rawData.getSize())
         problems.add(new MP3Exception(
                            "ID3v2: tag header says there should be " + header.getDataSize()
                            + " bytes of content, but there are actually " + rawData.getSize() + " bytes"));

      // Try parsing the frames.
      parseIfNeeded();
      // An MP3Exception contributes its own message; any other exception is shown with its full
      // string form.
      if (parseException != null)
      {
         if (parseException instanceof MP3Exception)
            problems.add(new MP3Exception(
                               "ID3v2: tag seems to be corrupt: " + parseException.getMessage(),
                               parseException));
         else
            problems.add(new MP3Exception(
                               "ID3v2: tag seems to be corrupt: " + parseException,
                               parseException));
      }
      // The summed frame sizes are used further down in the padding check.
      int nFrameSizes = 0;
      // frames is never null after parsing
      for (final ID3v2Frame frame: frames)
         nFrameSizes += frame.getHeader().getTotalFrameSize();
      // A tag with no frames is reported, and the per-frame checks are skipped.
      if (frames.size() == 0)
         problems.add(new MP3Exception("ID3v2: no frames detected/recognized in tag"));
      else
         frames.reportConsistencyProblemsInto(problems);

      // Check extended header stuff if appropriate.
      if (extendedHeader instanceof ID3v2TagExtendedHeader3)
      {
         // Only the v2.3 extended header declares a padding size. The declared sizes must add up:
         // extended header + frames + padding = data size. For example, 10 + 900 + 90 = 1000.
         final int nPaddingSize = ((ID3v2TagExtendedHeader3) extendedHeader).getPaddingSize();
         final int nDeclaredSize = extendedHeader.getTotalSize();
         final int nDataSize = header.getDataSize();
         if (nDeclaredSize + nFrameSizes + nPaddingSize != nDataSize)
            problems.add(new MP3Exception(
                               "ID3v2: tag extended header declares an invalid padding size of " + nPaddingSize
                               + " bytes, while the actual padding is "
                               + (nDataSize
                                  - nDeclaredSize
                                  - nFrameSizes) + " bytes"));
      }
   }

   /**
    * Returns the header.
    */
   public final ID3v2TagHeader getHeader()
   {
      return header;
   }

   /**
    * Returns the footer if present.
    */
   public final ID3v2TagHeader getFooter()
   {
      return footer;
   }

   /**
    * Returns the size of the footer: zero if not present.
    */
   public final int getFooterSize()
   {
      return (footer != null) ? ID3v2TagHeader.HEADER_SIZE : 0;
   }

   /**
    * Returns the raw, untreated data contained in the tag between the header and the footer.
    */
   public final Binary getRawData()
   {
      return rawData;
   }

   /**
    * Returns the extended header, if present.
    */
   public final ID3v2TagExtendedHeader getExtendedHeader()
   {
      // All of the getters below parse lazily on first access and share the result.
      parseIfNeeded();
      return extendedHeader;
   }

   /**
    * Returns the list of frames detected in the tag. The returned list is guaranteed not to be {@code null}; it may be
    * empty, however. The list may be incomplete, notably if there was a parsing exception.
    */
   public final ID3v2FrameList getFrames()
   {
      parseIfNeeded();
      return frames;
   }

   /**
    * Returns the number of padding bytes in the tag.
    */
   public final int getPaddingBytes()
   {
      // Parse the frames from raw data if not done yet.
      parseIfNeeded();
      return paddingBytes;
   }

   /**
    * Returns any exception thrown during parsing.
    * @return the exception, if any, or {@code null}.
    */
   public final Exception getParseException()
   {
      parseIfNeeded();
      return parseException;
   }

   /**
    * Returns the first frame with the given meaning, if any.
    * @param meaning
    *    the frame meaning to look for.
    * @return the first corresponding frame, or {@code null} if no corresponding frame could be found.
    */
   public final ID3v2Frame getFrame(final ID3v2FrameMeaning meaning)
   {
      return getFrames().getFirstFrame(meaning);
   }

   /**
    * Returns the first frame with the given id, if any.
    * @param sId
    *    the id to look for.
    * @return the first corresponding frame, or {@code null} if no corresponding frame could be found.
    */
   public final ID3v2Frame getFrame(final String sId)
   {
      return getFrames().getFirstFrame(sId);
   }

   /**
    * Returns all the frames with the given meaning, if any.
    * @param meaning
    *    the frame meaning to look for.
    * @return the corresponding frames.
    */
   public final Iterable<ID3v2Frame> getFrames(final ID3v2FrameMeaning meaning)
   {
      return getFrames().getAllFrames(meaning);
   }

   /**
    * Returns the text chunk of the first frame with the given meaning.
    * <p>
    * The returned text is garanteed to be non-null and not empty, i.e. at least one character. If the corresponding
    * frame is not found, is not a text frame or its text is empty, {@code null} is returned instead.
    * @param meaning
    *    the frame meaning to be searched.
    * @return the first frame text or {@code null}.
    * @see ID3v2FrameTextBase#getMainText()
    */
   public final String getFrameText(final ID3v2FrameMeaning meaning)
   {
      final ID3v2Frame frame = getFrame(meaning);
      final String sText;
      // The text is checked for null and for emptiness before it is returned, so callers get
      // either a non-empty string or null.
      if ((frame instanceof ID3v2FrameTextBase)
          && ((sText = ((ID3v2FrameTextBase) frame).getMainText()) != null)
          && (sText.length() > 0))
         return sText;
      return null;
   }

   /**
    * Returns the text chunk of the first frame with the given id.
    * <p>
    * The returned text is garanteed to be non-null and not empty, i.e. at least one character. If the corresponding
    * frame is not found, is not a text frame or its text is empty, {@code null} is returned instead.
    * @param sId
    *    the frame id.
    * @return the first frame text or {@code null}.
    * @see ID3v2FrameTextBase#getMainText()
    */
   public final String getFrameText(final String sId)
   {
      final ID3v2Frame frame = getFrame(sId);
      final String sText;
      if ((frame instanceof ID3v2FrameTextBase)
          && ((sText = ((ID3v2FrameTextBase) frame).getMainText()) != null)
          && (sText.length() > 0))
         return sText;
      return null;
   }

   /**
    * If the internal variables for parsing have not been set yet (in this case, they are {@code null}), parses them
    * from the raw data.
    */
   private void parseIfNeeded()
   {
      // A null frame list marks the tag as unparsed. The list is created first so that later calls
      // see a non-null list even if parsing fails.
      if (frames == null)
      {
         frames = new ID3v2FrameListImpl();
         paddingBytes = 0;
         extendedHeader = null;
         parseException = null;

         // Grab a decoder, if possible.
         ID3v2Decoder decoder = null;
         try
         {
            // When no decoder can be created for the header, the frame list stays empty and no
            // parse exception is recorded.
            decoder = header.createDecoder();
         }
         catch (final MP3Exception e)
         {
            // No decoder available -> leave things empty.
         }

         // Read the data (once at most, and once more if a first failure occurs).
         if (decoder != null)
         {
            // The loop runs once, and a second time only after the first MP3Exception. It also
            // stops as soon as an extended header has been decoded.
            boolean bTryOnce = true;
            while ((extendedHeader == null) && bTryOnce)
            {
               bTryOnce = false;
               try
               {
                  // Read the extended header.
                  extendedHeader = decoder.decode(header, rawData.getByteStream(), frames);
                  // Retrieve the amount of padding.
                  paddingBytes = rawData.getSize();
                  // Padding is whatever is left after the extended header and the frames. For
                  // example, 1000 - 10 - 900 = 90 bytes.
                  if (extendedHeader != null)
                     paddingBytes -= extendedHeader.getTotalSize();
                  // For ID3v2.2 tags starting with a CDM frame, only that frame is removed from the padding count.
                  if (   (decoder.getSpec() == ID3v2Spec2.getInstance())
                      && (frames.size() > 1)
                      && "CDM".equals(frames.get(0).getHeader().getFrameId()))
                  {
                     // In this ID3v2.2 case only the leading CDM frame is counted; the other
                     // frames are not subtracted.
                     paddingBytes -= frames.get(0).getHeader().getTotalFrameSize();
                  }
                  else
                  {
                     // In other cases, remove the size of the frames.
                     for (final ID3v2Frame frame: frames)
                        paddingBytes -= frame.getHeader().getTotalFrameSize();
                  }
                  // A negative result means the sizes did not add up; it is logged and reported as
                  // 0 padding.
                  if (paddingBytes < 0)
                  {
                     log.warn("impossible padding amount: " + paddingBytes);
                     paddingBytes = 0;
                  }
               }
               catch (final IOException e)
               {
                  // An I/O failure is recorded and is not retried.
                  parseException = e;
               }
               catch (final MP3Exception e)
               {
                  // Only the first MP3Exception triggers a retry. The parse exception stays set
                  // after the retry, so a successful retry still reports the first failure.
                  if (parseException == null)
                  {
                     parseException = e;
                     // Try once more, but accept unrecognized frame header flags.
                     bTryOnce = true;
                     // Frames decoded by the failed attempt are dropped so the retry starts from
                     // an empty list.
                     frames.clear();
                     decoder.setAllowUnrecognizedFrameHeaderFlags(true);
                     log.info("retrying once after invalid frame by accepting unrecognized header flags", e);
                  }
               }
            }
         }
      }
   }

   /**
    * Checks if the given tag has the same content as this one.
    * @param tag
    *    the tag to compare: CAN be {@code null}.
    * @return {@code true} if both tags have the same contents, i.e. have the same frames.
    */
   public final boolean hasSameContentAs(final ID3v2Tag tag)
   {
      try
      {
         checkSameContentAs(tag);
         return true;
      }
      catch (final MP3Exception e)
      {
         return false;
      }
   }

   /**
    * Checks if the given tag has the same content as this one.
    * @param tag
    *    the tag to compare: CAN be {@code null}.
    * @throws MP3Exception
    *    if the other tag does not have the same contents as this one.
    */
   public final void checkSameContentAs(final ID3v2Tag tag)
      throws MP3Exception
   {
      if (tag == this)
         return;
      if (tag == null)
         throw new MP3Exception("other tag is null");
      // Only the frames are compared; the header, the footer and the padding are ignored.
      getFrames().checkSameContentAs(tag.getFrames());
   }

   /**
    * Generates in the provided buffer the list of differences between this and the given tag.
    * @param tag
    *    the tag to compare to.
    * @param result
    *    the buffer where differences are appended.
    * @return {@code true} if this tag and the given tag have different contents.
    */
   public final boolean reportContentDifferences(final ID3v2Tag tag, final ValidationInfoImpl result)
   {
      // Differences are detected by counting how many items were added to the result during this
      // call.
      final int nInitialContent = result.getItems().size();
      if (tag != this)
      {
         result.pushContext("ID3v2");
         if (tag == null)
            result.add(ID3v2Tag.class, "null_arg");
         else
            getFrames().reportContentDifferences(tag.getFrames(), result);
         result.popContext();
      }
      return nInitialContent < result.getItems().size();
   }

   /**
    * Reads an ID3v2 tag from a data access.
    * @param in
    *    the data access to read from.
    * @param nCurOffset
    *    the offset in the file where the header is located.
    * @return {@code null} if no tag could be decoded, or a successfully initialized object otherwise.
    * @throws IOException
    *    if there is a problem filling internal data buffers.
    * @throws MP3Exception
    *    if a part of the structure has an invalid format.
    */
   public static ID3v2Tag readFrom(final DataAccess in, final long nCurOffset)
      throws IOException, MP3Exception
   {
      // A negative offset is a programming error, so it throws instead of returning null.
      if (nCurOffset < 0)
         throw new IllegalArgumentException("pnCurOffset must be >= 0 but is " + nCurOffset);

      // Create and read the header.
      final ID3v2TagHeader header = new ID3v2TagHeader();
      // Returns null when no readable header is found at the offset.
      if (! header.readFrom(in, nCurOffset))
         return null;

      // Decode and return.
      return readTag(in, header);
   }

   /**
    * Reads the tag assuming the header has been already read.
    * @param in
    *    the data stream to read raw data from.
    * @param header
    *    the tag header.
    * @return the tag.
    * @throws MP3Exception
    *    if a part of the structure has an invalid format.
    * @throws IOException
    *    if an error occurs while reading the raw data from the given data access.
    */
   private static ID3v2Tag readTag(final DataAccess in, final ID3v2TagHeader header)
      throws IOException, MP3Exception
   {
      // Read the raw tag data.
      final byte [] rawBuf = new byte[header.getDataSize()];
      // This reads exactly the data size from the stream's current position, which is assumed to
      // be right after the header.
      in.readFully(rawBuf);

      // Read the footer if present.
      ID3v2TagHeader footer = null;
      if (header.isFooterPresent())
      {
         footer = new ID3v2TagHeader();
         // The footer is expected right after the tag data; if it cannot be read, the tag is built
         // without it.
         if (! footer.readFrom(in, header.getOffsetInFile()+header.getTagSize()))
            footer = null;
      }

      // Return.
      return new ID3v2Tag(header, footer, new Binary(rawBuf));
   }

   @Override
   public final boolean equals(final Object o)
   {
      if (o == this)
         return true;
      if ((o == null) || (getClass() != o.getClass()))
         return false;
      return isEqual(o);
   }

   /**
    * Checks whether this object and the given one are equal.
    * @param o
    *    the object to compare to: cannot be {@code null}.
    * @return {@code true} if both objects are equal.
    */
   protected boolean isEqual(final Object o)
   {
      final ID3v2Tag tag = (ID3v2Tag) o;
      return EqualTool.equals(header, tag.header)
             && EqualTool.equals(footer, tag.footer)
             && EqualTool.equals(rawData, tag.rawData);
   }

   @Override
   public final int hashCode()
   {
      return HashTool.combine(getClass().hashCode(), computeHashCode());
   }

   /**
    * Returns the hash code for this object, as being the combined hash values of the fields involved in equality.
    * @return the hash.
    */
   protected int computeHashCode()
   {
      return HashTool.combine(
            HashTool.compute(header),
            HashTool.compute(footer),
            HashTool.compute(rawData));
   }

   @Override
   public final void dump(final PrintWriter out)
   {
      parseIfNeeded();
      out.println("ID3v2 Tag structure:");
      header.dump(out);
      if (extendedHeader != null)
      {
         out.println("ext-header:");
         extendedHeader.dump(out);
      }
      out.println("frames:     " + frames.size());
      int nFrame = 0;
      for (final ID3v2Frame frame: frames)
      {
         out.println("frame " + nFrame + ":");
         frame.dump(out);
         nFrame++;
      }
      out.println("padding:    " + paddingBytes + " bytes");
      if (parseException != null)
         out.println("parse-exc:  " + parseException);
      out.flush();
   }

   @Override
   public String toString()
   {
      return header.toString();
   }

   /**
    * Implementation class for a {@link MP3MetaInfoBuilder} which builds an {@link ID3v2Tag}.
    * <p>
    * When detecting metadata, this detector provides datasets, one for ID3v2 headers, one for trailers.
    */
   public static final class Detector extends MP3MetaInfoBuilderImplBase
   {
      /** The detector ID. */
      public static final String NAME = "ID3v2";

      /** The "header" nature. */
      public static final String NATURE_HEADER = "Header";

      /** The "trailer" nature (header at the end of the file). */
      public static final String NATURE_TRAILER = "Trailer";

      /** Unique tag header instance that can be re-used to decode any header found. */
      private final ID3v2TagHeader header = new ID3v2TagHeader();

      /** Constructor for an ID3v2 detector. */
      public Detector()
      {
         super(NAME);
      }

      @Override
      public final boolean isLookAtStartFirst()
      {
         return true;
      }

      @Override
      protected final DataDescriptor doLocateAtStart(final DataAccess in, final DataRange drZone)
         throws IOException
      {
         return locateTag(in, drZone, true);
      }

      @Override
      protected final DataDescriptor doLocateAtEnd(final DataAccess in, final DataRange drZone)
         throws IOException
      {
         return locateTag(in, drZone, false);
      }

      /**
       * Looks for a tag in the given zone.
       * @param in
       *    the file to read from.
       * @param drZone
       *    the zone in which the tag should be searched.
       * @param bStart
       *    whether the zone is at the start or the end of the file.
       * @return the data descriptor for the found tag, or {@code null} if no tag could be detected.
       * @throws IOException
       *    if there is a problem reading the stream.
       */
      private DataDescriptor locateTag(final DataAccess in, final DataRange drZone, final boolean bStart)
         throws IOException
      {
         final boolean bDebug = log.isDebugEnabled();

         final long nStart = drZone.getStartOffset();
         final long nEnd = drZone.getEndOffset();
         final long nLength = nEnd-nStart;
         // Ten bytes is the size of one header or footer, so a smaller zone cannot hold a tag.
         if (nLength < ID3v2TagHeader.HEADER_SIZE)
         {
            if (bDebug)
               log.debug("not enough data in range");
            return null;
         }

         // Try to detect a header.
         try
         {
            if (bDebug)
               log.debug("looking for ID3v2 header at "+(bStart ? "start" : "end")+" of "+drZone);

            // Read the header.
            final long nHeaderOffset = bStart ? nStart : nEnd-ID3v2TagHeader.HEADER_SIZE;
            if (! header.readFrom(in, nHeaderOffset))
            {
               if (bDebug)
                  log.debug("no ID3v2 header detected at " + nHeaderOffset);
               return null;
            }

            // Ensure the header is consistent with its position in the file.
            if (bStart)
            {
               if (header.isFooter())
               {
                  if (bDebug)
                     log.debug("found a 'footer' header at the start -> ignoring");
                  return null;
               }
               final long nTagStart = nHeaderOffset;
               // At the start of the file, the zone must hold the tag plus its optional 10-byte
               // footer.
               final long nTagSize = header.getTagSize() + (header.isFooterPresent() ? ID3v2TagHeader.HEADER_SIZE : 0);
               if (nTagSize > nLength)
               {
                  if (bDebug)
                     log.debug("tag is larger than available space (" + nTagSize + " bytes)" + " -> ignoring");
                  return null;
               }
               final DataRange drTag = DataRange.startWithLength(nTagStart, nTagSize);
               if (bDebug)
                  log.debug("found a tag in " + drTag);
               return new DataDescriptor(in, this, NATURE_HEADER, drTag);
            }

            // At the end of the range, a footer is expected.
            if (! header.isFooter())
            {
               if (bDebug)
                  log.debug("found a 'header' header at the end -> ignoring");
               return null;
            }
            final long nTagEnd = nEnd;
            // At the end of the file, the search reads a footer and counts back. For example, zone
            // end 5000 and tag size 1000 give a tag starting at 3990.
            final long nTagStart = nHeaderOffset-header.getTagSize();
            if (nTagStart < nStart)
            {
               if (bDebug)
                  log.debug("tag is larger than available space (" + (nTagEnd-nTagStart) + " bytes)" + " -> ignoring");
               return null;
            }
            final DataRange drTag = DataRange.startToEnd(nTagStart, nTagEnd);
            if (bDebug)
               log.debug("found a tag in " + drTag);
            return new DataDescriptor(in, this, NATURE_TRAILER, drTag);
         }
         catch (final MP3Exception e)
         {
            if (bDebug)
               log.debug("invalid format", e);
            return null;
         }
      }

      @Override
      protected final MP3MetaInfo doBuildInfo(final DataDescriptor dd)
         throws IOException, MP3Exception
      {
         // The tag is always read from the start of the located range, which suits ranges found at
         // either end.
         return ID3v2Tag.readFrom(dd.getDataAccess(), dd.getDataRange().getStartOffset());
      }
   }
}
