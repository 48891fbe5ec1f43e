/*
 * Enumerates the ID3v2 frame types this package tells apart, with UNKNOWN as the catch-all after
 * the single frame types. The three name getters differ only in the key suffix they pass to one
 * shared formatter, so each constant needs message entries for its plain, long and help keys.
 */
package net.brirodor.sound.mp3;

import net.brirodor.util.lang.Message;

public enum ID3v2FrameMeaning
{
  
  // --- text information ---
  
  UFID,
  TIT1,
  TIT2,
  TIT3,
  
  TALB,
  TOAL,
  TRCK,
  TPOS,
  TSST,
  TSRC,
  
  TPE1,
  TPE2,
  TPE3,
  TPE4,
  TOPE,
  TEXT,
  TOLY,
  TCOM,
  TMCL,
  TIPL,
  TENC,
  
  TBPM,
  TLEN,
  TKEY,
  TLAN,
  
  TCON,
  TFLT,
  TMED,
  TMOO,
  
  TCOP,
  TPRO,
  TPUB,
  TOWN,
  
  TRSN,
  TRSO,
  
  TOFN,
  TDLY,
  
  TDEN,
  TDOR,
  TDRC,
  TDRL,
  TDTG,
  TSSE,
  TSOA,
  TSOP,
  TSOT,
  
  TXXX,
  
  // --- URL link frames ---
  
  WCOM,
  WCOP,
  WOAF,
  WOAR,
  WOAS,
  WORS,
  WPAY,
  WPUB,
  WXXX,
  
  
  MCDI,
  
  ETCO,
  
  MLLT,
  SYTC,
  
  USLT,
  SYLT,
  COMM,
  RVAD,
  EQUA,
  RVRB,
  APIC,
  GEOB,
  PCNT,
  POPM,
  RBUF,
  
  AENC,
  LINK,
  POSS,
  USER,
  OWNE,
  COMR,
  ENCR,
  GRID,
  PRIV,
  SIGN,
  SEEK,
  ASPI,
  
  TSIZ,
  
  CRM,
  CDM,
  TCMP,
  
  // --- end of single frame types ---
  
  UNKNOWN;                  // unknown frame type
  
  
  
  private static final long serialVersionUID = 523701065572346759L;
  
  
  public final String getShortName()
  {
    return formatMessage(null);
  }
  
  public final String getLongName()
  {
    return formatMessage("long");
  }
  
  public final String getHelpDescription()
  {
    return formatMessage("help");
  }
  
  /**
   * Builds the message key from the constant name plus an optional dotted suffix and formats it
   * through Message scoped to this enum; for TIT2 the help key is TIT2.help and the short-name key
   * is plain TIT2.
   */
  private String formatMessage(String pType)
  {
    final StringBuilder  vId = new StringBuilder(name());
    if (pType != null)
    {
      vId.append(".");
      vId.append(pType);
    }
    
    return new Message(ID3v2FrameMeaning.class, vId.toString()).format();
  }
  
}
