package net.brirodor.sound.mp3;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/**
 * ID3v2 frame APIC, PIC: Attached picture.
 * <p>
 * Usage: Holds information about an image file included into the audio file, such as different pictures related
 * to the audio file. Picture data is never converted, changed or corrected by this class.
 * </p>
 * <p>
 * Content: 1. byte = string encoding used to encode the picture description<br>
 * .. ? bytes = picture mime type or image format<br>
 * .. 1 byte = picture kind<br>
 * .. ? bytes = picture description to supply with the image data, encoded as specified by byte 1<br>
 * .. ? bytes = image binary data
 * </p> */
public final
class
    ID3v2FramePicture
extends
    ID3v2FrameBinaryBase
{
/**
 * New, uninitialized header.
 * @param   pHeader     the frame header for the frame; must match this frame implementation class
 * @throws  IllegalArgumentException if a problem occurs in completing this class instance */
public
ID3v2FramePicture(
    final ID3v2FrameHeader  pHeader
    )
{
    super(pHeader);
}

/**
 * New, uninitialized frame.<br>
 * Creates a frame based on the IDs specified in the given specification.
 * @param   pSpec   the specification to define the frame header for the new frame
 * @throws  IllegalArgumentException if parameter is {@code null} */
public
ID3v2FramePicture(
    final ID3v2Spec     pSpec
    )
{
    this(pSpec.createHeaderFor(ID3v2FrameMeaning.APIC));
}

/**
 * New frame for a given picture type and value.
 * @param   pSpec   the specification to define the frame header for the new frame
 * @param   pType   picture mime type or image format
 * @param   pKind   the picture kind
 * @param   pDescr  the picture description to supply with the image data
 * @param   pData   the picture binary data
 * @throws  IllegalArgumentException if the given type is {@code null} or empty, or the given kind is {@code null} */
public
ID3v2FramePicture(
    final ID3v2Spec     pSpec,
    final String        pType,
    final ID3v2PictureKind  pKind,
    final String        pDescr,
    final byte[]        pData
    )
{
    super(pSpec.createHeaderFor(ID3v2FrameMeaning.APIC), pData);
    type = ArgumentTool.nonEmptyString(pType, "pType");
    kind = ArgumentTool.nonNullArgument(pKind, "pKind");
    description = new ID3v2Text(pDescr);
}

/**
 * New frame for a given image.
 * @param   pSpec   the specification to define the frame header for the new frame
 * @param   pType   image format name to use for storing the image, e.g., {@code "jpg"}
 * @param   pKind   the picture kind
 * @param   pDescr  the picture description to supply with the image data
 * @param   pImage  the image to be stored
 * @throws  IllegalArgumentException if the given type is {@code null} or empty, or the given kind is {@code null}
 * @throws  IllegalArgumentException if the image cannot be written in the specified format */
public
ID3v2FramePicture(
    final ID3v2Spec     pSpec,
    final String        pType,
    final ID3v2PictureKind  pKind,
    final String        pDescr,
    final BufferedImage pImage
    )
{
    // Chaining to the spec constructor creates the APIC header first; type, kind and description
    // are then set before the image is encoded.
    this(pSpec);
    type = ArgumentTool.nonEmptyString(pType, "pType");
    kind = ArgumentTool.nonNullArgument(pKind, "pKind");
    description = new ID3v2Text(pDescr);
    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
        // ImageIO.write returns false rather than throwing when no writer exists for the format
        // name, so that case is turned into an IllegalArgumentException here.
        if (!ImageIO.write(pImage, pType, baos)) {
            throw new IllegalArgumentException("unsupported format: " + pType);
        }
        baos.close();
        // The image bytes replace whatever raw data the header constructor left; only the encoded
        // stream is stored, never the BufferedImage.
        getRawData().setBytes(baos.toByteArray());
    } catch (IOException ioe) {
        // Any write failure is rethrown unchecked so the constructor signature stays free of
        // IOException; the cause is kept for diagnosis.
        throw new IllegalArgumentException("could not write image: " + ioe, ioe);
    }
}

/**
 * Copy-Constructor: copy all content from the given frame.
 * @param   pCopyFrom   the frame to copy from
 * @throws  NullPointerException if the given instance is {@code null}. */
public
ID3v2FramePicture(
    final ID3v2FramePicture pCopyFrom
    )
{
    super(pCopyFrom);
    // Fields are shared by reference with the source frame, including the ID3v2Text description.
    type = pCopyFrom.type;
    kind = pCopyFrom.kind;
    description = pCopyFrom.description;
}

// **************************************************************************
// * DUPLICATABLE
// **************************************************************************

/**
 * {@inheritDoc}
 * @return  new frame that is independent from the current - meaning that any changes to one of them
 *          does not affect the other one! */
@Override /*Duplicatable*/
public
ID3v2FramePicture
duplicate()
{
    return DuplicateTool.checkDuplicated(this, new ID3v2FramePicture(this));
}

// **************************************************************************
// * FRAME

/**
 * Returns the text of the description field.
 * @return  text of the description field or {@code null} */
@Override /*ID3v2Frame*/
public
String
getUniquenessSpecifier()
{
    // The description text is what makes two picture frames distinct, so a null description yields
    // a null specifier.
    return (description == null) ? null : description.getText();
}

// **************************************************************************
// * ACCESSORS

/**
 * MIME type or image format of the image. */
private String type;

/**
 * Kind of picture.
 * @see #type */
private ID3v2PictureKind kind;

/**
 * Description of picture. */
private ID3v2Text description;

/**
 * Returns the MIME type or image format of the image.
 * @return  The MIME type or image format of the image. */
public final
String
getType()
{
    return type;
}

/**
 * Sets the MIME type or image format of the image.
 * @param   pType   The MIME type or image format of the image. */
public final
void
setType(
    final String    pType
    )
{
    type = pType;
}

/**
 * Return kind of picture.
 * @return  Kind of picture. */
public final
ID3v2PictureKind
getKind()
{
    return kind;
}

/**
 * Sets the kind of picture.
 * @param   pKind   Kind of picture. */
public final
void
setKind(
    final ID3v2PictureKind  pKind
    )
{
    kind = pKind;
}

/**
 * Return description of picture.
 * @return  Description of picture. */
public final
ID3v2Text
getDescription()
{
    return description;
}

/**
 * Sets the description of picture.
 * @param   pDescription   Description of picture. */
public final
void
setDescription(
    final ID3v2Text pDescription
    )
{
    description = pDescription;
}

/**
 * Whether the image has already been decoded. */
private transient boolean imageDecoded;

/**
 * Decoded image. */
private transient java.awt.Image decodedImage;

/**
 * Exception from decoding image. */
private transient java.io.IOException imageError;

// **************************************************************************
// * FRAME

/**
 * Copies the content of the given frame if it is of the same type.
 * @return  See super class {@link ID3v2Frame#adaptContentFrom(ID3v2Frame)}. */
@Override /*ID3v2Frame*/
public
boolean
adaptContentFrom(
    final ID3v2Frame    pCpy
    )
{
    // same type of frame => copy content
    if (pCpy instanceof ID3v2FramePicture)
    {
        final ID3v2FramePicture that = (ID3v2FramePicture)pCpy;
        type = that.type;
        kind = that.kind;
        description = that.description;
        // The cached decode result belongs to the old image bytes, so it is reset before the raw
        // data is replaced by the super call.
        imageDecoded = false;
        decodedImage = null;
        imageError = null;
        return super.adaptContentFrom(pCpy);
    }
    return false;
}

/**
 * Returns {@code true} if the given frame is of the same type and has the same content.
 * @return  See super class {@link ID3v2Frame#hasSameContentAs(ID3v2Frame)}. */
@Override /*ID3v2Frame*/
public
boolean
hasSameContentAs(
    final ID3v2Frame    pOther
    )
{
    // same type of frame => compare content
    if (pOther instanceof ID3v2FramePicture)
    {
        final ID3v2FramePicture that = (ID3v2FramePicture)pOther;
        // The type field is not compared here, so two frames differing only in mime type or format
        // still count as same content.
        return super.hasSameContentAs(pOther)
            && EqualTool.equals(this.kind, that.kind)
            && ID3v2Text.haveSameContent(this.description, that.description);
    }
    return false;
}

/**
 * Parse the content for a frame with ID {@code APIC}.<br>
 * {@inheritDoc} */
@Override /*ID3v2Frame*/
public
void
readFrom(
    final DataInput     pIn,
    final int           pAvail
    )
    throws
        java.io.IOException,
        MP3Exception
{
    // avail tracks the bytes still unread in this frame; each field read subtracts its length so
    // the binary base reads exactly the remainder.
    int avail = pAvail;
    final int[] read = new int[1];
    final ID3v2TextEncoding encoding = readEncoding(pIn);
    avail -= 1;
    // The version comes from the header this frame was read with, not from any target spec.
    boolean isV2 = (getHeader().getSpecification().getMajorVersion() == 2);
    // v.2 uses ISO-8859-1-coded 3-char image format
    if (isV2) {
        // Version 2 stores a fixed 3-character format such as "JPG" with no terminator.
        type = readFixedLengthString(pIn, 3);
        avail -= 3;
    }
    // v.3 uses ISO-8859-1-coded mime-type terminated with '\0'
    else {
        // read[0] receives the number of bytes consumed, including the terminator, so avail stays
        // exact.
        type = readNullTerminatedText(pIn, null, null, read).getText();
        avail -= read[0];
    }
    // read kind of image
    int kindInt = pIn.readUnsignedByte();
    kind = translatePictureKind(kindInt);
    avail -= 1;
    // some v.2 picture tags contain a ISO-8859-1 mime-type terminated with '\0', no matter what other
    // indications the tag contained
    if (isV2 && (kind == ID3v2PictureKind.INVALID)) {
        // The byte taken as kind is put back as a character of the type, then the rest up to the
        // terminator is appended and the real kind byte follows.
        type += (char)kindInt;
        type += readNullTerminatedText(pIn, null, null, read).getText();
        avail -= read[0];
        kind = translatePictureKind(pIn.readUnsignedByte());
        avail -= 1;
    }
    // description encoded as given by the encoding part of the frame
    description = readNullTerminatedText(pIn, encoding, null, read);
    avail -= read[0];
    // store remaining bytes as data
    super.readFrom(pIn, avail);
}

/**
 * Fill the content for a frame with ID {@code APIC}.<br>
 * {@inheritDoc} */
@Override /*ID3v2Frame*/
public
void
writeTo(
    final DataOutput    pOut,
    final ID3v2Spec     pTargetSpec
    )
    throws
        java.io.IOException,
        MP3Exception
{
    // The encoding is chosen from the description text, since that is the only field written in
    // it.
    final ID3v2TextEncoding encoding = getEncodingToWrite(description);
    writeEncoding(pOut, encoding);
    // The layout follows the target spec, so a frame read as v.3 can be written as v.2 and the
    // reverse.
    boolean isV2 = (pTargetSpec.getMajorVersion() == 2);
    // v.2 uses ISO-8859-1-coded 3-char image format
    if (isV2) {
        String lType = type;
        // Only the two common mime types are shortened; any other type longer than 3 chars is
        // passed on unchanged and left to writeFixedLengthString.
        if ((lType != null) && (lType.length() > 3)) {
            if ("image/jpeg".equals(lType)) {
                lType = "jpg";
            } else if ("image/png".equals(lType)) {
                lType = "png";
            }
        }
        writeFixedLengthString(pOut, 3, lType);
    }
    // v.3 uses ISO-8859-1-coded mime-type terminated with '\0'
    else {
        String lType = type;
        if (lType != null) {
            // Format names are matched case-insensitively, so "JPG" also becomes "image/jpeg";
            // other short formats are written unchanged.
            if ("jpg".equalsIgnoreCase(lType)) {
                lType = "image/jpeg";
            } else if ("png".equalsIgnoreCase(lType)) {
                lType = "image/png";
            }
        }
        writeNullTerminatedText(pOut, ID3v2TextEncoding.ISO_8859_1, lType);
    }
    // write kind of image
    pOut.write(translatePictureKind(kind));
    // description encoded as given by the encoding part of the frame
    writeNullTerminatedText(pOut, encoding, description);
    // write remaining binary data
    super.writeTo(pOut, pTargetSpec);
}

/**
 * Translate from the byte value given by the file to the {@link ID3v2PictureKind content type enum}.
 * @param   pKindInt    the picture type as integer as given in the file
 * @return  the corresponding picture type */
protected static
ID3v2PictureKind
translatePictureKind(
    final int           pKindInt
    )
{
    // Codes above 0x14 map to INVALID; readFrom relies on this to detect a v.2 mime type in place
    // of a kind byte.
    switch (pKindInt) {
    case 0x00:
        return ID3v2PictureKind.OTHER;
    case 0x01:
        return ID3v2PictureKind.ICON_32X32;
    case 0x02:
        return ID3v2PictureKind.ICON_OTHER;
    case 0x03:
        return ID3v2PictureKind.COVER_FRONT;
    case 0x04:
        return ID3v2PictureKind.COVER_BACK;
    case 0x05:
        return ID3v2PictureKind.LEAFLET_PAGE;
    case 0x06:
        return ID3v2PictureKind.MEDIA;
    case 0x07:
        return ID3v2PictureKind.LEAD_ARTIST;
    case 0x08:
        return ID3v2PictureKind.ARTIST;
    case 0x09:
        return ID3v2PictureKind.CONDUCTOR;
    case 0x0A:
        return ID3v2PictureKind.BAND;
    case 0x0B:
        return ID3v2PictureKind.COMPOSER;
    case 0x0C:
        return ID3v2PictureKind.LYRICIST;
    case 0x0D:
        return ID3v2PictureKind.RECORDING_LOCATION;
    case 0x0E:
        return ID3v2PictureKind.DURING_RECORDING;
    case 0x0F:
        return ID3v2PictureKind.DURING_PERFORMANCE;
    case 0x10:
        return ID3v2PictureKind.MOVIE_CAPTURE;
    case 0x11:
        return ID3v2PictureKind.BRIGHT_COLOURED_FISH;
    case 0x12:
        return ID3v2PictureKind.ILLUSTRATION;
    case 0x13:
        return ID3v2PictureKind.BAND_LOGO;
    case 0x14:
        return ID3v2PictureKind.PUBLISHER_LOGO;
    default:
        return ID3v2PictureKind.INVALID;
    }
}

/**
 * Translate from the picture kind given as {@link ID3v2PictureKind content type enum} to the byte value
 * defined by spec.
 * @param   pType   the picture type
 * @return  the corresponding picture type as integer as defined in the spec */
protected static
int
translatePictureKind(
    final ID3v2PictureKind  pType
    )
{
    switch (pType) {
    case ICON_32X32:
        return 0x01;
    case ICON_OTHER:
        return 0x02;
    case COVER_FRONT:
        return 0x03;
    case COVER_BACK:
        return 0x04;
    case LEAFLET_PAGE:
        return 0x05;
    case MEDIA:
        return 0x06;
    case LEAD_ARTIST:
        return 0x07;
    case ARTIST:
        return 0x08;
    case CONDUCTOR:
        return 0x09;
    case BAND:
        return 0x0A;
    case COMPOSER:
        return 0x0B;
    case LYRICIST:
        return 0x0C;
    case RECORDING_LOCATION:
        return 0x0D;
    case DURING_RECORDING:
        return 0x0E;
    case DURING_PERFORMANCE:
        return 0x0F;
    case MOVIE_CAPTURE:
        return 0x10;
    case BRIGHT_COLOURED_FISH:
        return 0x11;
    case ILLUSTRATION:
        return 0x12;
    case BAND_LOGO:
        return 0x13;
    case PUBLISHER_LOGO:
        return 0x14;
    default:
        return 0x00;
    }
}

/**
 * Returns the decoded image.<br>
 * The image is decoded on the first call only; later calls return the cached result.
 * @return  The image decoded from the content data or {@code null} if the image data is not decodable. */
public final
java.awt.Image
getImageDecoded()
{
    // The flag is set before decoding so a failed decode is not retried; the null result and any
    // error stay cached until adaptContentFrom resets them.
    if (!imageDecoded) {
        imageDecoded = true;
        java.awt.Image image = null;
        if (getRawData().getSize() > 0)
        {
            // ImageIcon is tried first; a width or height of 0 or less means it could not load the
            // data, which triggers the ImageIO fallback.
            image = new ImageIcon(getRawData().getBytes()).getImage();
            if ((image == null)
                || (image.getWidth(null) <= 0)
                || (image.getHeight(null) <= 0))
            {
                try {
                    final InputStream is = getRawData().getByteStream();
                    try {
                        // ImageIO.read returns null for unknown formats instead of throwing, so
                        // imageError stays null in that case.
                        image = ImageIO.read(is);
                    } finally {
                        is.close();
                    }
                } catch (java.io.IOException x) {
                    imageError = x;
                }
            }
            // A decoded image with no positive size is treated as not decodable.
            if ((image != null)
                && ((image.getWidth(null) <= 0) || (image.getHeight(null) <= 0)))
            {
                image = null;
            }
        }
        decodedImage = image;
    }
    return decodedImage;
}

// **************************************************************************
// * FRAME

/**
 * Given the content, check for problems and add them to the list.<br>
 * {@inheritDoc} */
@Override /*ID3v2Frame*/
public final
void
reportConsistencyProblemsInto(
    final List<MP3Exception> pFound
    )
{
    super.reportConsistencyProblemsInto(pFound);
    // v.2 expects a 3-char image format, not a mime-type
    if (getHeader().getSpecification().getMajorVersion() == 2) {
        if ((type != null) && (type.length() > 3)) {
            pFound.add(new MP3Exception(
                "ID3v2: v.2 PIC tag contains mime type instead of image format, which is only supported"
                    + " from v.3 on"));
        }
    }
    // check for corruption wrt. image data
    getImageDecoded();
    if (imageError != null) {
        pFound.add(new MP3Exception("ID3v2: image data seems to be corrupt: " + imageError, imageError));
    }
}

/**
 * Given the content, check whether it is valid otherwise something is wrong.<br>
 * {@inheritDoc} */
@Override /*ID3v2Frame*/
public void /*Checkable*/
checkDataValid()
    throws
        MP3Exception
{
    super.checkDataValid();
    // These fields stay null on frames built from a header alone until readFrom or the setters
    // fill them.
    if (type == null) {
        throw new MP3Exception("type invalid");
    }
    if (kind == null) {
        throw new MP3Exception("kind invalid");
    }
    if (description == null) {
        throw new MP3Exception("description invalid");
    }
}

// **************************************************************************
// * ANY

/**
 * Given the content, either return {@code true} if the two passed objects are identical in type and each of
 * the fields.
 * @param   pOther  the object instance to compare this object to
 * @return  {@code true} if the two passed objects are identical in type and each of the fields, {@code false}
 *          otherwise */
@Override /*ID3v2Frame*/
protected
boolean
isEqual(
    final Object    pOther
    )
{
    final ID3v2FramePicture that = (ID3v2FramePicture)pOther;
    return super.isEqual(that)
        && EqualTool.equals(this.type, that.type)
        && EqualTool.equals(this.kind, that.kind)
        && EqualTool.equals(this.description, that.description)
        ;
}

/**
 * Given the content, either compute and return the hash code from all contained fields.
 * @return  The hash code is build from each of the fields, adding the hash of the superclass. */
@Override /*ID3v2Frame*/
protected
int
computeHashCode()
{
    return HashTool.combine(new int[] {
        super.computeHashCode(),
        HashTool.compute(type),
        HashTool.compute(kind),
        HashTool.compute(description),
    });
}

/**
 * Return all important content fields.
 * @param   pOut    where to write into */
@Override /*ID3v2FrameBase*/
protected final
void
dumpBinary(
    final PrintWriter   pOut
    )
{
    pOut.println("- type:     " + type);
    pOut.println("- kind:     " + kind);
    // The dimensions are shown when decoding succeeds; otherwise the raw bytes are dumped through
    // the base class.
    dumpText(pOut, description, "descr.");
    final java.awt.Image image = getImageDecoded();
    if (image != null) {
        pOut.println("- image:    " + image.getWidth(null) + " x " + image.getHeight(null));
    } else {
        if (getRawData().getSize() > 0) {
            pOut.println("- image:    unrecognized format");
        }
        super.dumpBinary(pOut);
    }
    final java.io.IOException exc = imageError;
    if (exc != null) {
        pOut.println("- error:    " + exc);
    }
}

};
