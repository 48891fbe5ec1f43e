package net.brirodor.sound.mp3;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintWriter;

import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/**
 * ID3v2 frame POPM, POP: Popularimeter.<br>
 * <br>
 * Usage: Holds a rating and a play counter for a user identified by an e-mail address.
 * </p>
 * <p>
 * Content: ? bytes = user email, encoded using ISO-8859-1, terminated with 0<br>
 * 1 byte = rating [0..255]<br>
 * .. remaining bytes = counter - big-endian integer indicating number of plays; written as 4 bytes</p>
 * <p>
 * Uniqueness: frame has to be unique per user-email</p> */
public final
class
    ID3v2FramePopularimeter
extends
    ID3v2Frame
{
/**
 * New, uninitialized header.
 * @param   pHeader     the frame header for the frame; must match this frame implementation class
 * @throws  IllegalArgumentException if a problem occurs in completing this class instance */
public
ID3v2FramePopularimeter(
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
ID3v2FramePopularimeter(
    final ID3v2Spec     pSpec
    )
{
    this(pSpec.createHeaderFor(ID3v2FrameMeaning.POPM));
}

/**
 * New frame for a given user-email and value.
 * @param   pSpec       the specification to define the frame header for the new frame
 * @param   pEmail      e-mail address describing the user
 * @param   pRating     popularimeter rating
 * @param   pCounter    counter to store
 * @throws  IllegalArgumentException if a problem occurs in completing this class instance */
public
ID3v2FramePopularimeter(
    final ID3v2Spec     pSpec,
    final String        pEmail,
    final int           pRating,
    final int           pCounter
    )
{
    this(pSpec);
    // Rating and counter are not range-checked here; checkDataValid rejects negative values only.
    userEmail = new ID3v2Text(pEmail);
    rating = pRating;
    counter = pCounter;
}

/**
 * Copy-Constructor: copy all content from the given frame.
 * @param   pCopyFrom   the frame to copy from
 * @throws  NullPointerException if the given instance is {@code null}. */
public
ID3v2FramePopularimeter(
    final ID3v2FramePopularimeter   pCopyFrom
    )
{
    super(pCopyFrom);
    // The ID3v2Text is shared by reference with the source frame.
    userEmail = pCopyFrom.userEmail;
    rating = pCopyFrom.rating;
    counter = pCopyFrom.counter;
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
ID3v2FramePopularimeter
duplicate()
{
    return DuplicateTool.checkDuplicated(this, new ID3v2FramePopularimeter(this));
}

// **************************************************************************
// * FRAME

/**
 * Returns the text of the user e-mail field.
 * @return  text of the user e-mail field or {@code null} */
@Override /*ID3v2Frame*/
public
String
getUniquenessSpecifier()
{
    return (userEmail == null) ? null : userEmail.getText();
}

// **************************************************************************
// * ACCESSORS

/**
 * E-mail address describing the user. */
private ID3v2Text userEmail;

/**
 * Returns the e-mail address describing the user.
 * @return  e-mail address describing the user. */
public final
ID3v2Text
getUserEmail()
{
    return userEmail;
}

/**
 * Set the e-mail address describing the user.
 * @param   pUserEMail  e-mail address describing the user. */
public final
void
setUserEmail(
    final ID3v2Text pUserEMail
    )
{
    userEmail = pUserEMail;
}

/**
 * Rating, stored as one byte. */
private int rating;

/**
 * Returns the rating.
 * @return  rating. */
public final
int
getRating()
{
    return rating;
}

/**
 * Sets the rating.
 * @param   pRating     rating. */
public final
void
setRating(
    final int       pRating
    )
{
    rating = pRating;
}

/**
 * Counter to store. */
private int counter;

/**
 * Return current counter.
 * @return  counter stored by this frame. */
public final
int
getCounter()
{
    return counter;
}

/**
 * Modify the stored counter.
 * @param   pCounter    the new counter */
public final
void
setCounter(
    final int       pCounter
    )
{
    counter = pCounter;
}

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
    if (pCpy instanceof ID3v2FramePopularimeter)
    {
        final ID3v2FramePopularimeter that = (ID3v2FramePopularimeter)pCpy;
        userEmail = that.userEmail;
        rating = that.rating;
        counter = that.counter;
        return true;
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
    if (pOther instanceof ID3v2FramePopularimeter)
    {
        final ID3v2FramePopularimeter that = (ID3v2FramePopularimeter)pOther;
        return ID3v2Text.haveSameContent(this.userEmail, that.userEmail)
            && this.rating == that.rating
            && this.counter == that.counter
            ;
    }
    return false;
}

/**
 * Parse the content for a frame with ID {@code POPM}.<br>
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
    int avail = pAvail;
    final int[] read = new int[1];
    // The e-mail is read with no explicit encoding; the writer always uses ISO-8859-1.
    userEmail = readNullTerminatedText(pIn, null, null, read);
    avail -= read[0];
    rating = 0;
    // A frame that ends right after the e-mail keeps rating and counter at 0.
    if (avail > 0) {
        rating = pIn.readUnsignedByte();
        avail -= 1;
    }
    counter = 0;
    // The counter takes every remaining byte big-endian, so its length may vary; bytes beyond 4
    // overflow the int.
    while (avail > 0) {
        counter = (counter << 8) | pIn.readUnsignedByte();
        avail -= 1;
    }
}

/**
 * Fill the content for a frame with ID {@code POPM}.<br>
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
    writeNullTerminatedText(pOut, ID3v2TextEncoding.ISO_8859_1, userEmail);
    // DataOutput.write keeps only the low 8 bits, so a rating above 255 is silently truncated.
    pOut.write(rating);
    // The counter is always written as 4 bytes even when fewer or more were read.
    pOut.writeInt(counter);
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
    if (userEmail == null) {
        throw new MP3Exception("user email invalid");
    }
    if (rating < 0) {
        throw new MP3Exception("rating invalid");
    }
    if (counter < 0) {
        throw new MP3Exception("counter invalid");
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
    final ID3v2FramePopularimeter that = (ID3v2FramePopularimeter)pOther;
    return super.isEqual(that)
        && EqualTool.equals(this.userEmail, that.userEmail)
        && this.rating == that.rating
        && this.counter == that.counter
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
        HashTool.compute(userEmail),
        HashTool.compute(rating),
        HashTool.compute(counter)
    });
}

/**
 * Return all important content fields.
 * @param   pOut    where to write into */
@Override /*ID3v2FrameBase*/
public final
void
dump(
    final PrintWriter   pOut
    )
{
    super.dump(pOut);
    pOut.println("- usermail: " + userEmail);
    pOut.println("- rating:   " + rating);
    pOut.println("- counter:  " + counter);
}

};
