package net.brirodor.asn.support;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.style.BCStyle;

import net.brirodor.util.Logger;

/**
 * Names for object identifiers, shown beside OIDs in the XML form. Three name sets: the standard
 * X.500 attribute names (CN, O, ...), the extended set (algorithm, extension and attribute names of
 * Bouncy Castle's OID tables) and the user's custom set (${user.home}/.brirodor/oidnames.properties,
 * lines "1.2.3.4=name"); custom names win over standard names, those over extended names.
 */
public class AsnOIDFormatterImpl
{
   private static final Logger LOG = Logger.getLogger(AsnOIDFormatterImpl.class);

   /** Bouncy Castle classes whose ASN1ObjectIdentifier constants make up the extended name set. */
   private static final String[] EXTENDED_TABLES = { "org.bouncycastle.asn1.x509.Extension",
         "org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers", "org.bouncycastle.asn1.nist.NISTObjectIdentifiers",
         "org.bouncycastle.asn1.x9.X9ObjectIdentifiers", "org.bouncycastle.asn1.oiw.OIWObjectIdentifiers",
         "org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers", "org.bouncycastle.asn1.x509.X509ObjectIdentifiers",
         "org.bouncycastle.asn1.sec.SECObjectIdentifiers", "org.bouncycastle.asn1.edec.EdECObjectIdentifiers" };

   private final boolean mStandardNames;

   private final boolean mExtendedNames;

   private final boolean mCustomNames;

   private final Map<String, String> mExtended = new HashMap<>();

   private final Map<String, String> mCustom = new HashMap<>();

   /**
    * Creates the formatter; each flag turns the use of one name set (standard, extended, custom) on.
    */
   public AsnOIDFormatterImpl(boolean pStandardNames, boolean pExtendedNames, boolean pCustomNames)
   {
      mStandardNames = pStandardNames;
      mExtendedNames = pExtendedNames;
      mCustomNames = pCustomNames;
   }

   /**
    * Loads the extended name set from Bouncy Castle's OID tables (first name of an OID wins).
    */
   public void loadExtendedNameSet()
   {
      for (String table : EXTENDED_TABLES)
      {
         try
         {
            for (Field field : Class.forName(table).getFields())
            {
               // Only static ASN1ObjectIdentifier fields count; other constants of the tables are
               // skipped.
               if (Modifier.isStatic(field.getModifiers()) && (field.getType() == ASN1ObjectIdentifier.class))
               {
                  // putIfAbsent lets the table listed first win. Within one class, getFields has
                  // no fixed order, so which of two aliases wins is not fixed.
                  mExtended.putIfAbsent(((ASN1ObjectIdentifier) field.get(null)).getId(), field.getName());
               }
            }
         }
         catch (ReflectiveOperationException e)
         {
            // A table class that cannot be loaded is skipped with a warning; the other tables
            // still load.
            LOG.warn("cannot read OID names of " + table, e);
         }
      }
   }

   /**
    * Loads the user's custom names from ${user.home}/.brirodor/oidnames.properties, if it exists.
    */
   public void loadCustomNameSet()
   {
      final File file = new File(new File(System.getProperty("user.home"), ".brirodor"), "oidnames.properties");
      // Without the file the custom set stays empty and nothing is logged.
      if (file.isFile())
      {
         final Properties names = new Properties();
         try (InputStream in = new FileInputStream(file))
         {
            names.load(in);
         }
         catch (IOException e)
         {
            LOG.warn("cannot read OID names from " + file, e);
         }
         // After a read error, the names read before it are still used. Keys and values are
         // trimmed, and repeated loads overwrite entries of the same OID.
         names.forEach((oid, name) -> mCustom.put(oid.toString().trim(), name.toString().trim()));
      }
   }

   /**
    * Returns the name of the dotted OID, or null if no enabled name set knows it.
    */
   String nameOf(String pOid)
   {
      // The lookup order is custom, then standard, then extended; the first non-null name wins.
      String name = mCustomNames ? mCustom.get(pOid) : null;
      if ((name == null) && mStandardNames)
      {
         // pOid must be a valid dotted OID here, or the ASN1ObjectIdentifier constructor throws.
         name = BCStyle.INSTANCE.oidToDisplayName(new ASN1ObjectIdentifier(pOid));
      }
      if ((name == null) && mExtendedNames)
      {
         name = mExtended.get(pOid);
      }
      return name;
   }
}
