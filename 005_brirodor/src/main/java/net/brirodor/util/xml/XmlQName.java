package net.brirodor.util.xml;

import java.util.Objects;

/**
 * Qualified XML name: namespace URI and local name.
 */
public final class XmlQName
{
   private final String mNamespace;
   private final String mLocalName;

   /**
    * Creates the name; the namespace may be null (no namespace).
    */
   public XmlQName(String pNamespace, String pLocalName)
   {
      // The local name is not checked. Both fields, nulls included, take part in equals and
      // hashCode.
      mNamespace = pNamespace;
      mLocalName = pLocalName;
   }

   /**
    * Returns the namespace URI, or null.
    */
   public String getNamespace()
   {
      return mNamespace;
   }

   /**
    * Returns the local name.
    */
   public String getLocalName()
   {
      return mLocalName;
   }

   /**
    * Equal if namespace and local name are equal.
    */
   @Override
   public boolean equals(Object pOther)
   {
      if (!(pOther instanceof XmlQName))
      {
         return false;
      }
      final XmlQName other = (XmlQName) pOther;
      // Objects.equals treats two null namespaces as equal, so a name without namespace matches
      // only another name without one.
      return Objects.equals(mNamespace, other.mNamespace) && Objects.equals(mLocalName, other.mLocalName);
   }

   @Override
   public int hashCode()
   {
      // Uses the same two fields as equals, so equal names hash alike.
      return Objects.hash(mNamespace, mLocalName);
   }

   /**
    * Returns "{namespace}localName".
    */
   @Override
   public String toString()
   {
      // A null namespace shows as "{null}name".
      return "{" + mNamespace + "}" + mLocalName;
   }
}
