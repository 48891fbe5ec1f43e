/*
 * Copies the tone.mp3 resource to a temporary file, changes its tags or frames with ID3Tagger or
 * MP3Writer, then scans the result again and checks both the tags and the audio bytes.
 * ID3Tagger.rewrite changes the scanned file itself, taking the scan result, an optional ID3v1 tag
 * and an optional frame list. MP3Writer either copies to a given file or, with rewrite, returns a
 * new one. Each rewrite is given a fresh scan of the file as it is at that moment.
 */
package net.brirodor.sound.mp3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * Rewrites MP3 files with new ID3 tags (ID3Tagger) and copies them without tags (MP3Writer).
 */
public class ID3TaggerTest
{
   private static MP3MetaData scan(File pFile) throws Exception
   {
      final MP3Scanner lScanner = new MP3Scanner();
      lScanner.setPerformFullScan(true);
      return lScanner.scan(pFile);
   }

   @Test
   public void writesNewTagsAsId3v23AndKeepsAudio() throws Exception
   {
      final byte[] lAudio = SoundTestFiles.resource("tone.mp3");
      final File lFile = SoundTestFiles.file(".mp3", lAudio);

      final ID3v1Tag lV1 = new ID3v1Tag();
      lV1.setTitle("Tone");
      lV1.setArtist("Sine");
      lV1.setGenreName("Techno");
      final ID3v2FrameListImpl lFrames = new ID3v2FrameListImpl();
      lFrames.add(new ID3v2FrameTextSingle(ID3v2Specs.V3, ID3v2FrameMeaning.TIT2, "Tone 440"));
      lFrames.add(new ID3v2FrameTextSingle(ID3v2Specs.V3, ID3v2FrameMeaning.TDRC, "2014"));
      // The tagger is left at its default spec; the result is read back as a major version 3 tag.
      assertTrue(new ID3Tagger().rewrite(scan(lFile), lV1, lFrames));

      final MP3MetaData lData = scan(lFile);
      assertEquals(3, lData.getID3v2HeaderTag().getHeader().getVersionMajor());
      assertEquals("Tone 440", lData.getTrackTitle());
      // Under version 3 the year frame, looked up by its meaning TDRC, is stored with the ID TYER,
      // and its text still yields the year 2014.
      assertEquals("TYER", lData.getID3v2HeaderTag().getFrame(ID3v2FrameMeaning.TDRC).getHeader().getFrameId());
      assertEquals(2014, lData.getAlbumYear());
      assertEquals("Tone", lData.getID3v1Tag().getTitle());
      // The genre name Techno is stored in the ID3v1 tag as its numeric ID, 18.
      assertEquals(18, lData.getID3v1Tag().getGenreId());
      assertEquals(19, lData.getAudioFrameStats().getFrameCount());

      final byte[] lWritten = Files.readAllBytes(lFile.toPath());
      // The audio now begins after the new tag; the bytes from that offset must equal the original
      // resource byte for byte.
      final int lAudioStart = (int)lData.getAudioData().getOffsetInFile();
      assertArrayEquals(lAudio, Arrays.copyOfRange(lWritten, lAudioStart, lAudioStart + lAudio.length));
   }

   @Test
   public void rewritesTagInPlaceWhenSizeIsKept() throws Exception
   {
      final File lFile = SoundTestFiles.file(".mp3", SoundTestFiles.resource("tone.mp3"));
      final ID3Tagger lTagger = new ID3Tagger();
      lTagger.setMinimumPadding(200);
      final ID3v2FrameListImpl lFrames = new ID3v2FrameListImpl();
      lFrames.add(new ID3v2FrameTextSingle(ID3v2Specs.V3, ID3v2FrameMeaning.TIT2, "First"));
      lTagger.rewrite(scan(lFile), null, lFrames);
      final long lLength = lFile.length();

      final ID3v2FrameListImpl lShorter = new ID3v2FrameListImpl();
      lShorter.add(new ID3v2FrameTextSingle(ID3v2Specs.V3, ID3v2FrameMeaning.TIT2, "2nd"));
      // After a first rewrite with a minimum padding of 200, a title two characters shorter is
      // expected to keep the file length unchanged, so the tag space is reused rather than
      // resized.
      lTagger.rewrite(scan(lFile), null, lShorter);
      assertEquals(lLength, lFile.length());
      assertEquals("2nd", scan(lFile).getTrackTitle());
   }

   @Test
   public void mapsYearFrameIdBetweenId3v24AndId3v23() throws Exception
   {
      final File lFile = SoundTestFiles.file(".mp3", SoundTestFiles.resource("tone.mp3"));
      final ID3v2FrameListImpl lV4Frames = new ID3v2FrameListImpl();
      lV4Frames.add(new ID3v2FrameTextMulti(ID3v2FrameMeaning.TDRC, "2014"));
      // The default tagger writes ID3v2.3, so a v2.4 year frame given with the ID TDRC comes back
      // as TYER.
      new ID3Tagger().rewrite(scan(lFile), null, lV4Frames);
      final ID3v2Tag lV3Tag = scan(lFile).getID3v2HeaderTag();
      assertEquals("TYER", lV3Tag.getFrame(ID3v2FrameMeaning.TDRC).getHeader().getFrameId());

      final ID3Tagger lTagger = new ID3Tagger();
      lTagger.setSpecV2(ID3v2Specs.V4);
      // Giving the frames read from the v2.3 tag to a tagger set to V4 maps TYER back to TDRC.
      lTagger.rewrite(scan(lFile), null, lV3Tag.getFrames());
      assertEquals("TDRC", scan(lFile).getID3v2HeaderTag().getFrame(ID3v2FrameMeaning.TDRC).getHeader().getFrameId());
   }

   @Test
   public void copiesAudioWithoutTags() throws Exception
   {
      final byte[] lAudio = SoundTestFiles.resource("tone.mp3");
      // The file is an ID3v2.4 tag, then the audio, then an ID3v1 tag.
      final File lFile = SoundTestFiles.file(".mp3", SoundTestFiles.id3v2Tag(ID3v2Specs.V4, "Gone"), lAudio,
         SoundTestFiles.id3v1Tag("Gone too", 1, 2));
      final MP3Writer lWriter = new MP3Writer();
      lWriter.setSuppressID3v1Tags(true);
      lWriter.setSuppressID3v2Tags(true);
      final File lCopy = File.createTempFile("copy", ".mp3");
      lCopy.deleteOnExit();
      lWriter.copyTo(scan(lFile), lCopy);

      // With both tag kinds suppressed, the copy holds exactly the original audio bytes and
      // nothing before or after them.
      assertArrayEquals(lAudio, Files.readAllBytes(lCopy.toPath()));
      final MP3MetaData lData = scan(lCopy);
      assertFalse(lData.hasID3v1Tag());
      assertFalse(lData.hasID3v2Tag());
   }
   @Test
   public void fixesXingAndLameTagOnRewrite() throws Exception
   {
      // tone.mp3 with its second frame appended again: the Xing and LAME sizes no longer fit
      final byte[] lAudio = SoundTestFiles.resource("tone.mp3");
      final MPEGAudioFrameHeader lSecond = new MPEGAudioFrameHeader();
      // Reads the header of the second frame, which starts at byte 208, from the in-memory audio
      // to learn where that frame ends.
      lSecond.readFrom(new net.brirodor.sound.data.DataAccessImplMemory(lAudio), 208, 0, null, null);
      final byte[] lExtra = Arrays.copyOfRange(lAudio, 208, (int)lSecond.getFrameEnd());
      final File lFile = SoundTestFiles.file(".mp3", lAudio, lExtra);
      final MP3Scanner lScanner = new MP3Scanner();
      lScanner.setPerformFullScan(true);
      lScanner.setDetectInconsistencies(true);
      lScanner.setCalculateLameMusicCRC(true);
      // Inconsistency detection and the LAME music CRC calculation are turned on, so the scan
      // flags the Xing header and computes the CRCs compared below.
      final MP3MetaData lBroken = lScanner.scan(lFile);
      assertTrue(lBroken.hasInconsistentXingHeader());

      final MP3Writer lWriter = new MP3Writer();
      lWriter.setFixXingHeader(true);
      lWriter.setReplaceOriginal(false);
      lWriter.setForceRewrite(true);
      // Because the original is not replaced, rewrite returns a separate fixed file and leaves the
      // broken one in place.
      final File lFixed = lWriter.rewrite(lBroken);
      lFixed.deleteOnExit();

      final MP3MetaData lData = lScanner.scan(lFixed);
      // The corrected sizes must cover the original audio plus the appended frame, both in the
      // Xing data and in the LAME music length.
      final long lLength = lAudio.length + lExtra.length;
      assertEquals(lLength, lData.getVBRInfo().getApparentAudioByteCount());
      assertEquals(19, lData.getVBRInfo().getRealFrameCount());
      final LameTag lLame = lData.getLameTag();
      assertEquals(lLength, lLame.getMusicLengthByteCount());
      // The LAME tag's own CRC and its music CRC must both match what the scan computes from the
      // new bytes.
      assertEquals(lLame.getLameTagCRC16Calculated(), lLame.getLameTagCRC16());
      assertEquals(lData.getLameMusicCRC16Calculated(), lLame.getMusicCRC16());
   }

   @Test
   public void removesAppendedTag() throws Exception
   {
      final ID3v2FrameListImpl lFrames = new ID3v2FrameListImpl();
      lFrames.add(new ID3v2FrameTextMulti(ID3v2FrameMeaning.TIT2, "Footer Title"));
      final ByteArrayOutputStream lAppended = new ByteArrayOutputStream();
      new ID3v2Encoder4().encode(lFrames, new DataOutputStream(lAppended), false);
      final byte[] lAudio = SoundTestFiles.resource("tone.mp3");
      final File lFile = SoundTestFiles.file(".mp3", lAudio, lAppended.toByteArray());

      // Passing null for both tags removes the appended tag, leaving only the audio bytes.
      assertTrue(new ID3Tagger().rewrite(scan(lFile), null, null));
      assertArrayEquals(lAudio, Files.readAllBytes(lFile.toPath()));
   }

   @Test
   public void keepsTextPairsOfPeopleList() throws Exception
   {
      final File lFile = SoundTestFiles.file(".mp3", SoundTestFiles.resource("tone.mp3"));
      final ID3v2FrameTextPairs lPeople = new ID3v2FrameTextPairs(ID3v2Specs.V3, ID3v2FrameMeaning.TIPL);
      // The first pair has no value; reading it back shows producer with an empty value.
      lPeople.setMainText("producer, mix = Bob", null);
      final ID3v2FrameListImpl lFrames = new ID3v2FrameListImpl();
      lFrames.add(lPeople);
      new ID3Tagger().rewrite(scan(lFile), null, lFrames);

      final ID3v2FrameTextPairs lRead =
         (ID3v2FrameTextPairs)scan(lFile).getID3v2HeaderTag().getFrame(ID3v2FrameMeaning.TIPL);
      assertEquals("producer = , mix = Bob", lRead.getMainText());
      // one pair, as its main text shows it
      lPeople.setMainText("mix = Bob", null);
      // Spaces around the equals sign are not kept in the value.
      assertEquals("Bob", lPeople.getTextPairs().get(0).getSecond().getText());
   }

   @Test
   public void keepsObjectFileNameOutsideLatin1() throws Exception
   {
      final File lFile = SoundTestFiles.file(".mp3", SoundTestFiles.resource("tone.mp3"));
      final ID3v2FrameGenericObject lObject = new ID3v2FrameGenericObject(ID3v2Specs.V3, "text/plain", "", "notes",
         new byte[] {1, 2, 3});
      // The file name holds characters above U+00FF, so it needs a Unicode encoding; UTF-16 with a
      // byte order mark is chosen.
      lObject.setFileName(new ID3v2Text(ID3v2TextEncoding.UTF_16_WITH_BOM, "\u0417\u0430\u043c\u0435\u0442\u043a\u0438.txt"));
      final ID3v2FrameListImpl lFrames = new ID3v2FrameListImpl();
      lFrames.add(lObject);
      new ID3Tagger().rewrite(scan(lFile), null, lFrames);

      final ID3v2FrameGenericObject lRead =
         (ID3v2FrameGenericObject)scan(lFile).getID3v2HeaderTag().getFrame(ID3v2FrameMeaning.GEOB);
      assertEquals("\u0417\u0430\u043c\u0435\u0442\u043a\u0438.txt", lRead.getFileName().getText());
      assertEquals("notes", lRead.getDescription().getText());
   }

   @Test
   public void countsSynthesizedXingFrameOfVbrAudio() throws Exception
   {
      // tone.mp3 without its first (Xing) frame: VBR audio without a seek table
      final byte[] lAudio = SoundTestFiles.resource("tone.mp3");
      final MP3Scanner lScanner = new MP3Scanner();
      lScanner.setPerformFullScan(true);
      lScanner.setDetectInconsistencies(true);
      // Dropping the first 208 bytes removes the Xing frame, so the VBR audio lacks the seek table
      // it needs.
      final MP3MetaData lData = lScanner.scan(SoundTestFiles.file(".mp3", Arrays.copyOfRange(lAudio, 208, lAudio.length)));
      assertTrue(lData.isMissingRequiredVBRSeekTable());
      final MP3Writer lWriter = new MP3Writer();
      lWriter.setAddXingHeader(true);
      final File lCopy = File.createTempFile("copy", ".mp3");
      lCopy.deleteOnExit();
      lWriter.copyTo(lData, lCopy);
      // The size the writer reports up front matches the written copy, which includes the added
      // Xing frame.
      assertEquals(lCopy.length(), lWriter.determineDataBytesToCopy(lData));
   }
}
