/*
 * Models an ownership frame made of three text parts: price information, an 8-byte purchase date
 * and the seller. readFrom and writeTo keep the same field order: encoding byte, null-terminated
 * price, date, null-terminated seller. The encoding byte governs only the seller, while price and
 * date use ISO-8859-1. The frame's main text is the price, and equality, hashing, content
 * comparison and validation all cover the same three fields.
 */
package net.brirodor.sound.mp3;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintWriter;

import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

public final class ID3v2FrameOwnership extends ID3v2FrameTextBase
{
  private ID3v2Text  priceInfo;
  private ID3v2Text  purchaseDate;
  private ID3v2Text  seller;
  
  
  public ID3v2FrameOwnership(ID3v2FrameHeader pHeader)
  {
    super(pHeader);
  }
  
  public ID3v2FrameOwnership(ID3v2Spec pSpec)
  {
    this(pSpec.createHeaderFor(ID3v2FrameMeaning.OWNE));
  }
  
  public ID3v2FrameOwnership(ID3v2Spec pSpec, String pPrice, String pDate, String pSeller)
  {
    this(pSpec);
    
    this.priceInfo    = new ID3v2Text(pPrice);
    this.purchaseDate = new ID3v2Text(pDate);
    this.seller       = new ID3v2Text(pSeller);
  }
  
  /**
   * The copy shares the ID3v2Text references of pOther rather than creating new text objects.
   */
  public ID3v2FrameOwnership(ID3v2FrameOwnership pOther)
  {
    super(pOther);
    
    this.priceInfo    = pOther.priceInfo;
    this.purchaseDate = pOther.purchaseDate;
    this.seller       = pOther.seller;
  }
  
  public ID3v2FrameOwnership duplicate()
  {
    return DuplicateTool.checkDuplicated(this, new ID3v2FrameOwnership(this));
  }
  
  
  public final String getMainText()
  {
    return priceInfo == null ? null : priceInfo.getText();
  }
  
  /**
   * Replaces the price info with a text in the given language; a null text clears it, which later
   * makes checkDataValid fail.
   */
  public final void setMainText(String pText, String pLanguage)
  {
    priceInfo = pText == null ? null : new ID3v2Text(pText, pLanguage);
  }
  
  
  public final ID3v2Text getPriceInfo()
  {
    return priceInfo;
  }
  
  public final void setPriceInfo(ID3v2Text pPriceInfo)
  {
    this.priceInfo = pPriceInfo;
  }
  
  public final ID3v2Text getPurchaseDate()
  {
    return purchaseDate;
  }
  
  public final void setPurchaseDate(ID3v2Text pPurchaseDate)
  {
    this.purchaseDate = pPurchaseDate;
  }
  
  public final ID3v2Text getSeller()
  {
    return seller;
  }
  
  public final void setSeller(ID3v2Text pSeller)
  {
    this.seller = pSeller;
  }
  
  /**
   * Takes over all three fields only from another ownership frame; for any other frame type it
   * returns false and leaves this frame unchanged.
   */
  public boolean adaptContentFrom(ID3v2Frame pFrame)
  {
    if (pFrame instanceof ID3v2FrameOwnership)
    {
      final ID3v2FrameOwnership  vSource = (ID3v2FrameOwnership) pFrame;
      
      this.priceInfo    = vSource.priceInfo;
      this.purchaseDate = vSource.purchaseDate;
      this.seller       = vSource.seller;
      
      return true;
    }
    else
    {
      return false;
    }
  }
  
  
  
  public boolean hasSameContentAs(ID3v2Frame pOther)
  {
    if (pOther instanceof ID3v2FrameOwnership)
    {
      final ID3v2FrameOwnership  vOther = (ID3v2FrameOwnership) pOther;
      
      return ID3v2Text.haveSameContent(this.priceInfo,    vOther.priceInfo) &&
             ID3v2Text.haveSameContent(this.purchaseDate, vOther.purchaseDate) &&
             ID3v2Text.haveSameContent(this.seller,       vOther.seller);
    }
    else
    {
      return false;
    }
  }
  
  
  public void readFrom(DataInput pIn, int pSize) throws IOException, MP3Exception
  {
    int  vRemaining = pSize;
    
    // A one-element array used as an out parameter: each readNullTerminatedText call stores the
    // byte count it reports here, and that count is subtracted from the remaining frame size.
    final int[]  vRead = new int[1];
    
    
    // first byte is encoding
    final ID3v2TextEncoding  vEncodingText = readEncoding(pIn);
    vRemaining--;
    
    // second part is price info (ISO-8859-1)
    priceInfo = readNullTerminatedText(pIn, null, null, vRead);
    vRemaining -= vRead[0];
    
    // third part is purchase date text (always 8 bytes)
    purchaseDate = new ID3v2Text(ID3v2TextEncoding.ISO_8859_1, readDate(pIn), null);
    vRemaining -= 8;
    
    // last part is seller name
    seller = readNullTerminatedText(pIn, vEncodingText, null, vRead);
    vRemaining -= vRead[0];
    
    // Whatever part of pSize is not accounted for is recorded as ignored content; e.g. pSize 40
    // with 8 bytes of price and 12 of seller leaves 40 - 1 - 8 - 8 - 12 = 11 bytes.
    setIgnoredContentBytes(vRemaining);
  }
  
  
  
  public void writeTo(DataOutput pOut, ID3v2Spec pSpec) throws IOException, MP3Exception
  {
    // get encoding for the seller text
    final ID3v2TextEncoding  vEncoding = getEncodingToWrite(seller);
    
    // write encoding
    writeEncoding(pOut, vEncoding);
    
    // write price string (as ISO-8859-1)
    writeNullTerminatedText(pOut, ID3v2TextEncoding.ISO_8859_1, priceInfo);
    
    // write purchase date
    writeDate(pOut, purchaseDate);
    
    // write seller as specified
    writeNullTerminatedText(pOut, vEncoding, seller);
  }
  
  
  public void checkDataValid() throws MP3Exception
  {
    super.checkDataValid();
    
    // The fields are checked in the order price, date, seller, so only the first missing one is
    // reported.
    if (priceInfo == null)
      throw new MP3Exception("price info invalid");
    
    if (purchaseDate == null)
      throw new MP3Exception("purchase date invalid");
    
    if (seller == null)
      throw new MP3Exception("seller invalid");
  }
  
  
  
  /**
   * The cast assumes pOther is an ownership frame; a different frame type throws
   * ClassCastException here.
   */
  protected boolean isEqual(Object pOther)
  {
    final ID3v2FrameOwnership  vOther = (ID3v2FrameOwnership) pOther;
    
    return super.isEqual(pOther) &&
        EqualTool.equals(priceInfo,    vOther.priceInfo) &&
        EqualTool.equals(purchaseDate, vOther.purchaseDate) &&
        EqualTool.equals(seller,       vOther.seller);
  }
  
  
  /**
   * Hashes exactly the fields that isEqual compares, which keeps hashCode consistent with equals.
   */
  protected int computeHashCode()
  {
    return HashTool.combine(super.computeHashCode(),
                                                    HashTool.compute(priceInfo),
                                                    HashTool.compute(purchaseDate),
                                                    HashTool.compute(seller));
  }
  
  
  
  protected final void dumpText(PrintWriter pOut)
  {
    super.dumpText(pOut);
    
    pOut.println("- price:    " + priceInfo);
    pOut.println("- purchase: " + purchaseDate);
    // The seller goes through the shared dump helper, while price and date are printed with their
    // toString.
    dumpText(pOut, seller, "seller"); 
  }
}
