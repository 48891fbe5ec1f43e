package net.brirodor.util.xml;

import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Namespace prefix helpers working on the xmlns attributes and node names of a DOM tree.
 */
public final class XmlName
{
   private static final String XMLNS_PREFIX = "xmlns:";

   private XmlName()
   {
   }

   /**
    * Returns the prefix bound to the namespace at the element (by an xmlns:prefix attribute or a
    * prefixed element name on the element or an ancestor), or null if none is bound.
    */
   public static String determinePrefixForNamespaceAt(Element pElement, String pNamespace)
   {
      // prefixes bound to another namespace further in are shadowed for the outer elements
      final Set<String> shadowed = new HashSet<String>();
      // The walk goes from the element up to the root element and stops at the Document node,
      // which is not an Element.
      for (Node node = pElement; node instanceof Element; node = node.getParentNode())
      {
         final Element element = (Element) node;
         final NamedNodeMap attributes = element.getAttributes();
         // Only prefixed declarations are considered. A default "xmlns" attribute does not start
         // with "xmlns:" and binds no prefix.
         for (int i = 0; i < attributes.getLength(); i++)
         {
            final String name = attributes.item(i).getNodeName();
            if (name.startsWith(XMLNS_PREFIX))
            {
               final String prefix = name.substring(XMLNS_PREFIX.length());
               // A declaration nearer the element hides outer ones, so an outer match counts only
               // if the prefix was not declared further in.
               if (pNamespace.equals(attributes.item(i).getNodeValue()) && !shadowed.contains(prefix))
               {
                  return prefix;
               }
               // This prefix is bound here to another namespace, so outer bindings of it no longer
               // apply.
               shadowed.add(prefix);
            }
         }
         // Covers prefixes used by namespace-aware element names whose declaring attribute is
         // absent from the tree.
         final String prefix = element.getPrefix();
         if ((prefix != null) && !shadowed.contains(prefix))
         {
            if (pNamespace.equals(element.getNamespaceURI()))
            {
               return prefix;
            }
            shadowed.add(prefix);
         }
      }
      return null;
   }

   /**
    * Removes the xmlns:prefix declarations in the subtree whose prefix no element or attribute
    * name in the subtree uses.
    */
   public static void removeUnusedNamespaceDeclarations(Element pRoot)
   {
      final Set<String> used = new HashSet<String>();
      // All used prefixes are collected across the whole subtree first. A declaration on any
      // element is therefore kept when any element in the subtree uses the prefix.
      collectUsedPrefixes(pRoot, used);
      removeDeclarations(pRoot, used);
   }

   private static void collectUsedPrefixes(Element pElement, Set<String> pUsed)
   {
      addPrefix(pElement.getNodeName(), pUsed);
      final NamedNodeMap attributes = pElement.getAttributes();
      for (int i = 0; i < attributes.getLength(); i++)
      {
         final String name = attributes.item(i).getNodeName();
         // Declarations themselves do not count as use; otherwise every declared prefix would be
         // kept.
         if (!name.startsWith(XMLNS_PREFIX))
         {
            addPrefix(name, pUsed);
         }
      }
      for (Node child = pElement.getFirstChild(); child != null; child = child.getNextSibling())
      {
         if (child instanceof Element)
         {
            collectUsedPrefixes((Element) child, pUsed);
         }
      }
   }

   private static void addPrefix(String pQualifiedName, Set<String> pUsed)
   {
      final int colon = pQualifiedName.indexOf(':');
      // colon > 0 skips unprefixed names, and a name that starts with ':' adds nothing.
      if (colon > 0)
      {
         pUsed.add(pQualifiedName.substring(0, colon));
      }
   }

   private static void removeDeclarations(Element pElement, Set<String> pUsed)
   {
      final NamedNodeMap attributes = pElement.getAttributes();
      // The loop runs backwards because removing an attribute shifts the indexes of the later ones
      // in the live NamedNodeMap.
      for (int i = attributes.getLength() - 1; i >= 0; i--)
      {
         final Attr attribute = (Attr) attributes.item(i);
         final String name = attribute.getNodeName();
         // Prefixes that appear only in attribute values or text, such as "xs:string", are not
         // seen, so their declarations are removed.
         if (name.startsWith(XMLNS_PREFIX) && !pUsed.contains(name.substring(XMLNS_PREFIX.length())))
         {
            pElement.removeAttributeNode(attribute);
         }
      }
      for (Node child = pElement.getFirstChild(); child != null; child = child.getNextSibling())
      {
         if (child instanceof Element)
         {
            removeDeclarations((Element) child, pUsed);
         }
      }
   }
}
