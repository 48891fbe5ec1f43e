package net.brirodor.security;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

import net.brirodor.util.PairOf;

/**
 * Splits X.500 names into their parts.
 */
public final class X500NameTool
{
   /**
    * This maps the emailAddress OID to a keyword, so that part appears as EMAILADDRESS instead of
    * a dotted OID.
    */
   private static final Map<String, String> KEYWORDS = Map.of("1.2.840.113549.1.9.1", "EMAILADDRESS");

   private X500NameTool()
   {
   }

   /**
    * Returns the (keyword, value) pairs of pName in encoding order (country first), or null if
    * the name has a multi-valued or non-text part.
    */
   public static List<PairOf<String>> splitIntoRDNs(X500Principal pName)
   {
      try
      {
         final List<PairOf<String>> result = new ArrayList<>();
         // getRdns lists the parts from right to left of the RFC 2253 string, which is encoding
         // order.
         for (Rdn rdn : new LdapName(pName.getName(X500Principal.RFC2253, KEYWORDS)).getRdns())
         {
            // A multi-valued part, or a value given in hex form (read as byte[]), makes the whole
            // result null rather than a partial list.
            if (rdn.size() != 1 || !(rdn.getValue() instanceof String))
            {
               return null;
            }
            // Types are upper-cased, so "cn" becomes "CN".
            result.add(new PairOf<>(rdn.getType().toUpperCase(), (String) rdn.getValue()));
         }
         return result;
      }
      catch (InvalidNameException e)
      {
         return null;
      }
   }
}
