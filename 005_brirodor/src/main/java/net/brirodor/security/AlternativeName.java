package net.brirodor.security;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import net.brirodor.asn.AsnException;
import net.brirodor.asn.AsnOIDValueInfo;
import net.brirodor.asn.AsnValue;
import net.brirodor.asn.support.AsnTool;
import net.brirodor.asn.value.AsnObjectIdentifier;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

/**
 * A subject alternative name: at most one of each kind (e-mail, DNS name, directory name, URI,
 * IP address, registered ID, other name).
 */
public class AlternativeName
{
   private String mEmail;
   private String mDNS;
   private X500Principal mDN;
   private URI mURI;
   private InetAddress mIP;
   private AsnObjectIdentifier mRegisteredID;
   private AsnObjectIdentifier mOtherType;
   private AsnValue mOtherName;

   /**
    * Creates an empty alternative name.
    */
   public AlternativeName()
   {
   }

   /** Returns the e-mail address (rfc822Name) or null. */
   public String getEmail()
   {
      return mEmail;
   }

   /** Sets the e-mail address (null: none). */
   public void setEmail(String pEmail)
   {
      mEmail = pEmail;
   }

   /** Returns the DNS name or null. */
   public String getDNS()
   {
      return mDNS;
   }

   /** Sets the DNS name (null: none). */
   public void setDNS(String pDNS)
   {
      mDNS = pDNS;
   }

   /** Returns the directory name or null. */
   public X500Principal getDN()
   {
      return mDN;
   }

   /** Sets the directory name (null: none). */
   public void setDN(X500Principal pDN)
   {
      mDN = pDN;
   }

   /** Returns the URI or null. */
   public URI getURI()
   {
      return mURI;
   }

   /** Sets the URI (null: none). */
   public void setURI(URI pURI)
   {
      mURI = pURI;
   }

   /** Returns the IP address or null. */
   public InetAddress getIP()
   {
      return mIP;
   }

   /** Sets the IP address (null: none). */
   public void setIP(InetAddress pIP)
   {
      mIP = pIP;
   }

   /** Returns the registered ID or null. */
   public AsnOIDValueInfo getRegisteredID()
   {
      return mRegisteredID;
   }

   /** Sets the registered ID (null: none). */
   public void setRegisteredID(AsnObjectIdentifier pOID)
   {
      mRegisteredID = pOID;
   }

   /** Returns the type of the other name or null. */
   public AsnOIDValueInfo getOtherType()
   {
      return mOtherType;
   }

   /** Returns the value of the other name or null. */
   public AsnValue getOtherName()
   {
      return mOtherName;
   }

   /** Sets the other name: its type and value (null: none). */
   public void setOtherName(AsnObjectIdentifier pType, AsnValue pValue)
   {
      mOtherType = pType;
      mOtherName = pValue;
   }

   /**
    * Returns true if at least one part is set (an empty name cannot be encoded).
    */
   public boolean isValid()
   {
      // An other name counts only when both its type and its value are set, as in toGeneralNames.
      return isSet(mEmail) || isSet(mDNS) || mDN != null || mURI != null || mIP != null || mRegisteredID != null
            || (mOtherType != null && mOtherName != null);
   }

   private static boolean isSet(String pText)
   {
      // A string of spaces counts as set; only null and empty do not.
      return pText != null && pText.length() > 0;
   }

   /**
    * Returns the name as X.509 GeneralNames.
    */
   GeneralNames toGeneralNames() throws AsnException, IOException
   {
      final List<GeneralName> names = new ArrayList<>();
      if (isSet(mEmail))
      {
         names.add(new GeneralName(GeneralName.rfc822Name, mEmail));
      }
      if (isSet(mDNS))
      {
         names.add(new GeneralName(GeneralName.dNSName, mDNS));
      }
      if (mDN != null)
      {
         // Re-reading the principal's DER keeps the directory name's exact encoding.
         names.add(new GeneralName(X500Name.getInstance(mDN.getEncoded())));
      }
      if (mURI != null)
      {
         names.add(new GeneralName(GeneralName.uniformResourceIdentifier, mURI.toString()));
      }
      if (mIP != null)
      {
         // getHostAddress gives the text form, which GeneralName turns back into the 4 or 16
         // address bytes.
         names.add(new GeneralName(GeneralName.iPAddress, mIP.getHostAddress()));
      }
      if (mRegisteredID != null)
      {
         names.add(new GeneralName(GeneralName.registeredID, mRegisteredID.toString()));
      }
      if (mOtherType != null && mOtherName != null)
      {
         // The value is encoded by AsnTool and re-read by Bouncy Castle. OtherName wraps it as
         // SEQUENCE { type OID, [0] EXPLICIT value }.
         final ASN1Primitive value = ASN1Primitive.fromByteArray(AsnTool.encode(mOtherName));
         names.add(new GeneralName(GeneralName.otherName, new DERSequence(new ASN1Encodable[] {
               new ASN1ObjectIdentifier(mOtherType.toString()), new DERTaggedObject(true, 0, value) })));
      }
      // The kinds come out in the fixed order above, not in the order of a parsed name.
      return new GeneralNames(names.toArray(new GeneralName[0]));
   }

   /**
    * Returns the alternative name of pNames (the first name of each kind).
    */
   static AlternativeName fromGeneralNames(GeneralNames pNames) throws AsnException, IOException
   {
      final AlternativeName result = new AlternativeName();
      // Only the first name of each kind is kept; later ones of the same kind are dropped.
      for (GeneralName name : pNames.getNames())
      {
         final ASN1Encodable value = name.getName();
         // x400Address (3) and ediPartyName (5) fall to the default case and are dropped.
         switch (name.getTagNo())
         {
            case GeneralName.rfc822Name:
               result.mEmail = (result.mEmail == null) ? ((ASN1String) value).getString() : result.mEmail;
               break;
            case GeneralName.dNSName:
               result.mDNS = (result.mDNS == null) ? ((ASN1String) value).getString() : result.mDNS;
               break;
            case GeneralName.directoryName:
               result.mDN = (result.mDN == null) ? new X500Principal(X500Name.getInstance(value).getEncoded()) : result.mDN;
               break;
            case GeneralName.uniformResourceIdentifier:
               result.mURI = (result.mURI == null) ? URI.create(((ASN1String) value).getString()) : result.mURI;
               break;
            case GeneralName.iPAddress:
               // The octets are 4 for IPv4 or 16 for IPv6. Any other length fails in getByAddress
               // and becomes an IOException.
               result.mIP = (result.mIP == null) ? toAddress(ASN1OctetString.getInstance(value).getOctets()) : result.mIP;
               break;
            case GeneralName.registeredID:
               result.mRegisteredID = (result.mRegisteredID == null)
                     ? new AsnObjectIdentifier(ASN1ObjectIdentifier.getInstance(value).getId()) : result.mRegisteredID;
               break;
            case GeneralName.otherName:
               // Type and value are set together, and only from the first other name.
               if (result.mOtherType == null)
               {
                  final ASN1Sequence seq = ASN1Sequence.getInstance(value);
                  result.mOtherType = new AsnObjectIdentifier(ASN1ObjectIdentifier.getInstance(seq.getObjectAt(0)).getId());
                  // The value sits inside explicit tag [0]. The inner object is re-encoded as DER
                  // for AsnTool.
                  final ASN1Primitive inner = ASN1TaggedObject.getInstance(seq.getObjectAt(1)).getExplicitBaseObject().toASN1Primitive();
                  result.mOtherName = AsnTool.decodeOne(inner.getEncoded("DER"));
               }
               break;
            default:
               break;
         }
      }
      return result;
   }

   private static InetAddress toAddress(byte[] pBytes) throws IOException
   {
      try
      {
         return InetAddress.getByAddress(pBytes);
      }
      catch (UnknownHostException e)
      {
         throw new IOException("invalid IP address in alternative name", e);
      }
   }
}
