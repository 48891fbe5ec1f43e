/*
 * Base for wrappers that each hold one DOM element of a GPX document and read or edit its direct
 * child elements in place. Scalar children are read by the getChild methods and written by the
 * setChild methods. Writes go through accessChildTag, so a missing tag is created just before the
 * first existing follow-up tag, and a null value removes the tag. Lists of child items are kept in
 * a ShieldableArrayList whose order must mirror the order of their elements in the DOM;
 * insertChild and removeChild2 update both together. Equivalence and data copying work only
 * between instances of exactly the same class; subclasses add their own compared fields and opt in
 * to copying.
 */
package net.brirodor.modules.geomap.geodata.gpx;

import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.DateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.Logger;
import net.brirodor.util.ReadOnlyList;
import net.brirodor.util.ShieldableArrayList;
import net.brirodor.util.StringTool;
import net.brirodor.util.xml.XmlTool;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 *  GPXItem is the abstract base class of the interface wrappers for the XML tags of a GPX document.
 *  For example, the {gpx}wpt waypoints are wrapped by GPXWayPoint.
 *
 *  <h3>Child element access</h3>
 *  Elements of a GPX document mostly are sequences of subelements, often solely containing text.
 *  Therefore this class provides basic methods to access and manipulate the subelements of the
 *  wrapped element for all subclasses, such as
 *  {@link #getChildText(String) getChildText}, {@link #setChildText(String, String, Set) setChildText}, ...
 *
 *  <h3>Tag order</h3>
 *  Methods that add subelements take a set of follow-up tag names, before which a new subelement
 *  is to be inserted, in order to keep the tag order required by the schema.
 *
 *  @see GPXItemKind
 *       GPXItemVisitor
 */
public abstract class GPXItem
   {
   /**
    * Debug messages built by concatenation are guarded by isDebugEnabled, while constant messages
    * are logged directly.
    */
   private static final Logger logger = Logger.getLogger(GPXItem.class);

   /**
    * Fixed notation with 14 fractional digits, so 2.5 is first formatted as 2.50000000000000
    * before trailing zeros are trimmed.
    */
   private static final String doubleFormat = "%1.14f";
   /**
    * A null locale makes String.format apply no localization, so the decimal separator is a
    * period, as XML decimals require.
    */
   private static final Locale locale = null;

   /**
    * Package-private, so only classes in this package can subclass it.
    */
   GPXItem()
      {
      }

   /**
    *  Returns the kind of GPX item wrapped by this instance.
    *
    *  @return The kind of this item.
    */
   public abstract GPXItemKind getKind();

   /**
    *  Vistor pattern method that needs to be implemented by all associated visitors to call back the
    *  most specific visitor method.
    *
    *  @see GPXItemVisitor
    */
   public abstract void visit(GPXItemVisitor visitor);

   /**
    *  Returns the XML element wrapped by this instance.
    *
    *  @return The wrapped XML element.
    */
   abstract Element getElement();

   //--- XML data replication ---------------------------------------------------------------------

   public final void copyData(GPXItem pFrom)
      {
      // The exact runtime class must match, so copying between a subclass and a superclass
      // instance is rejected in either direction.
      if (getClass() != pFrom.getClass())
         throw new IllegalArgumentException("cannot copy " + getClass().getName() + " data from other class " + pFrom.getClass().getName());
      if (!isCopyDataSupported())
         throw new UnsupportedOperationException("copying data of " + getClass().getName() + " is not supported");
      copyXmlData(pFrom);
      }

   /**
    * Subclasses return true to opt in to copyData, as GPXMetadata does.
    */
   public boolean isCopyDataSupported()
      {
      return false;
      }

   /**
    * Replaces this element's attributes and child elements with deep imported copies of those of
    * pFrom. Subclasses override this to also clear values cached from the old content.
    */
   void copyXmlData(GPXItem pFrom)
      {
      Element xmlElTo = getElement();
      Element xmlElFrom = pFrom.getElement();
      Document xmlDocTo = xmlElTo.getOwnerDocument();
      // remove existing data of element:
      NamedNodeMap attrs = xmlElTo.getAttributes();
      int nAttrCount = attrs.getLength();
      // The attribute map is live, so repeatedly removing item(0) empties it; nAttrCount is only
      // reused later for the source count.
      for (; attrs.getLength() > 0; nAttrCount--)
         xmlElTo.removeAttributeNode((Attr)attrs.item(0));
      // Each pass fetches the first remaining child element again, because removing it changes the
      // sibling chain.
      for (Element subEl = XmlTool.getFirstChildElement(xmlElTo); subEl != null; subEl = XmlTool.getFirstChildElement(xmlElTo))
         xmlElTo.removeChild(subEl);
      // insert new data:
      attrs = xmlElFrom.getAttributes();
      nAttrCount = attrs.getLength();
      for (int i = 0; i < nAttrCount; i++)
         xmlElTo.setAttributeNode((Attr)xmlDocTo.importNode((Attr)attrs.item(i), true));
      // Source children are appended in their original order, which keeps the schema order they
      // already had.
      for (Element subEl = XmlTool.getFirstChildElement(xmlElFrom); subEl != null; subEl = XmlTool.getNextSiblingElement(subEl))
         xmlElTo.appendChild(xmlDocTo.importNode(subEl, true));
      }

   //--- equality ---------------------------------------------------------------------------------

   public final boolean isEquivalent(GPXItem pGPXItemB)
      {
      if (pGPXItemB == this)
         return true;
      if ((pGPXItemB == null) || (getClass() != pGPXItemB.getClass()))
         return false;
      // Only reached for a non-null item of the same class, so hasEquivalentData overrides can
      // cast pGPXItemB directly, as GPXMetadata and GPXRoute do.
      return hasEquivalentData(pGPXItemB);
      }

   /**
    * Overrides chain to super and add their own fields through areEquivalent.
    */
   protected boolean hasEquivalentData(GPXItem pGPXItemB)
      {
      // for subclasses to override, when there is more data to compare than the XML element itself
      return true;
      }

   /**
    * Null-aware value comparison via EqualTool; a differing pair is logged at debug level to trace
    * why two items differ.
    */
   protected static boolean areEquivalent(Object pValueA, Object pValueB)
      {
      boolean result = EqualTool.equals(pValueA, pValueB);
      if (logger.isDebugEnabled() && !result)
         logger.debug("not equal: '" + pValueA + "' != '" + pValueB + "'");
      return result;
      }

   /**
    * Two nulls count as equal through the identity check, exactly one null is unequal, and
    * otherwise isEquivalent decides.
    */
   protected static <TItem extends GPXItem> boolean areEquivalent(TItem pGPXItemA, TItem pGPXItemB)
      {
      if (pGPXItemA == pGPXItemB)
         return true;
      if ((pGPXItemA == null) || (pGPXItemB == null))
         {
         if (logger.isDebugEnabled())
            logger.debug("not equal: '" + pGPXItemA + "' != '" + pGPXItemB + "'");
         return false;
         }
      return pGPXItemA.isEquivalent(pGPXItemB);
      }

   /**
    * Both lists must be non-null. Items are compared pairwise by index, so equal items in another
    * order are not equivalent, and the loop stops at the first difference.
    */
   protected static <TItem extends GPXItem> boolean areEquivalent(ReadOnlyList<TItem> pGPXListA, ReadOnlyList<TItem> pGPXListB)
      {
      int nCount = pGPXListA.size();
      if (nCount != pGPXListB.size())
         {
         if (logger.isDebugEnabled())
            logger.debug(pGPXListA.getClass().getName() + " size not equal: " + nCount + " != " + pGPXListB.size());
         return false;
         }
      for (int i = 0; i < nCount; i++)
         if (!pGPXListA.get(i).isEquivalent(pGPXListB.get(i)))
            return false;
      return true;
      }

   //--- lists -----------------------------------------------------------------------------------

   static <TItem extends GPXItem> void insertChild(ShieldableArrayList<TItem> pGPXListParent, Element pXmlElParent, TItem pNewChild, int pnPos, Set<String> pFUTags)
      {
      // Adds pNewChild both to pGPXListParent and under pXmlElParent at list index pnPos; pnPos
      // equal to the current size means append. The list must hold the items whose elements are
      // children of pXmlElParent, in DOM order.
      TItem newChild = ArgumentTool.nonNullArgument(pNewChild, "pNewChild");
      int nOldCount = pGPXListParent.size();
      // Valid positions run from 0 to nOldCount inclusive; with 3 items, position 3 appends and
      // position 0 inserts before the first.
      int nPos = ArgumentTool.valueInRange(pnPos, 0, nOldCount, "pnPos");
      // verify child and parent:
      if (pGPXListParent.indexOf(newChild) >= 0)
         throw new IllegalArgumentException("given child is already part of this instance");
      Element xmlElParent = pXmlElParent;
      Element xmlElChild = newChild.getElement();
      String sXmlTagChild = xmlElChild.getLocalName();
      // The child must come from the same DOM document, since insertBefore and appendChild do not
      // import foreign nodes.
      if (xmlElChild.getOwnerDocument() != xmlElParent.getOwnerDocument())
         throw new IllegalArgumentException("given child was not created by this instance");
      if (logger.isDebugEnabled())
         logger.debug("adding child tag '" + sXmlTagChild + "' at position " + pnPos + " before any of " + pFUTags + " ...");
      // add child:
      if (nPos == nOldCount)
         {
         // insert as last child:
         if ((pFUTags != null) && (pFUTags.size() > 0))
            {
            // Appending after the list items is not enough, because tags that the schema places
            // after this kind of child may follow; the scan therefore works backwards from the
            // last element.
            Element lastXmlEl = XmlTool.getLastChildElement(pXmlElParent);
            if (logger.isDebugEnabled())
               logger.debug("=> last existing child: " + ((lastXmlEl == null) ? "null" : "tag '" + lastXmlEl.getLocalName() + "'"));
            // With no children, or when the last child has the same tag as the new one, no
            // follow-up tag trails the list, so a plain append keeps the order.
            if ((lastXmlEl == null) || lastXmlEl.getLocalName().equals(sXmlTagChild))
               {
               logger.debug("=> appending");
               xmlElParent.appendChild(xmlElChild);
               }
            else
               {
               logger.debug("=> searching for insert position before possible follow-up tags:");
               Element insertBefore = null;
               // Walks back over the trailing run of follow-up tags and remembers its first
               // element. For children name, x, y with follow-up tags {x, y}, the walk stops at
               // name and the new child is inserted before x, giving name, new, x, y.
               while ((lastXmlEl != null) && pFUTags.contains(lastXmlEl.getLocalName()))
                  {
                  if (logger.isDebugEnabled())
                     logger.debug("   needs to be before existing tag '" + lastXmlEl.getLocalName() + "'");
                  insertBefore = lastXmlEl;
                  lastXmlEl = XmlTool.getPreviousSiblingElement(lastXmlEl);
                  }
               if (insertBefore != null)
                  {
                  if (logger.isDebugEnabled())
                     logger.debug("=> inserting before tag '" + insertBefore.getLocalName() + "'");
                  xmlElParent.insertBefore(xmlElChild, insertBefore);
                  }
               else
                  {
                  // No trailing follow-up tag was found, so the new child goes last.
                  logger.debug("=> appending");
                  xmlElParent.appendChild(xmlElChild);
                  }
               }
            }
         else
            {
            logger.debug("=> no follow-up tags defined: appending");
            xmlElParent.appendChild(xmlElChild);
            }
         // The list is extended only after the DOM insert, so both end with the new child.
         pGPXListParent.add(newChild);
         }
      else
         {
         // insert before existing child:
         GPXItem gpxChildBefore = pGPXListParent.get(nPos);
         if (logger.isDebugEnabled())
            logger.debug("=> inserting before " + gpxChildBefore.getElement().getLocalName());
         // Inserting before the element of the item currently at nPos keeps DOM and list order
         // aligned, without consulting follow-up tags; that item then moves to nPos+1 in the list.
         xmlElParent.insertBefore(xmlElChild, gpxChildBefore.getElement());
         pGPXListParent.add(nPos, newChild);
         }
      }

   /**
    * Removes the item at pnPos from the list and its element from this item's element, then
    * returns the removed item. The element must be a direct child of getElement(), otherwise the
    * DOM removeChild throws.
    */
   final <TItem extends GPXItem> TItem removeChild2(ShieldableArrayList<TItem> pGPXList, int pnPos)
      {
      TItem child = pGPXList.remove(pnPos);
      getElement().removeChild(child.getElement());
      return child;
      }

   //--- child element ---------------------------------------------------------------------------

   final Element accessChildTag(String pTagName, boolean pbRemove, Set<String> pFUTags)
      {
      // Finds the first direct child named pTagName, scanning in document order and stopping at
      // the first follow-up tag, since the schema puts the wanted tag before it. When pbRemove is
      // false, a missing tag is created and inserted before that follow-up tag or appended at the
      // end; when true, a found tag is detached. Returns the element (detached after removal), or
      // null if removal found nothing.
      if (logger.isDebugEnabled())
         logger.debug("accessing tag '" + pTagName + "' for " + ((pbRemove) ? "removal" : "content change") + " ...");
      // mXmlEl holds the result; setting subEl to null ends the scan.
      Element mXmlEl = null;
      Element xmlEl = getElement();
      Element subEl = XmlTool.getFirstChildElement(xmlEl);
      while (subEl != null)
         {
         String sChildTagName = subEl.getLocalName();
         // pFUTags is consulted only for children that do not match, and must be non-null whenever
         // such a child exists.
         if (pTagName.equals(sChildTagName))
            {
            logger.debug("=> found existing tag");
            mXmlEl = subEl;
            subEl = null;  // stop loop
            }
         else if (pFUTags.contains(sChildTagName))
            {
            // reached a follow-up tag, so the tag does not exist yet:
            if (!pbRemove)
               {
               // create and insert new element prior to existing FU tag element:
               if (logger.isDebugEnabled())
                  logger.debug("=> inserting new tag before '" + sChildTagName + "'");
               // The new tag takes the parent's namespace, so it matches its sibling tags.
               mXmlEl = xmlEl.getOwnerDocument().createElementNS(xmlEl.getNamespaceURI(), pTagName);
               xmlEl.insertBefore(mXmlEl, subEl);
               }
            subEl = null;  // stop loop
            }
         else
            subEl = XmlTool.getNextSiblingElement(subEl);
         }
      // The scan ended without a match or a follow-up tag, so the tag goes last.
      if ((mXmlEl == null) && (!pbRemove))
         {
         // append new tag at end of element:
         if (logger.isDebugEnabled())
            logger.debug("=> appending new tag");
         mXmlEl = xmlEl.getOwnerDocument().createElementNS(xmlEl.getNamespaceURI(), pTagName);
         xmlEl.appendChild(mXmlEl);
         }
      if ((mXmlEl != null) && pbRemove)
         {
         logger.debug("=> removing tag");
         // remove child:
         Node parent = mXmlEl.getParentNode();
         if (parent instanceof Element)
            ((Element)parent).removeChild(mXmlEl);
         else
            logger.warn("parent of tag '" + pTagName + "' is no element: " + parent);
         }
      return mXmlEl;
      }

   /**
    * Returns the text of the first child element named pTagName, including the text of any nested
    * elements, or null when no such child exists; an empty tag gives an empty string.
    */
   final String getChildText(String pTagName)
      {
      String sValue = null;
      Element mXmlElsub = XmlTool.getFirstChildElement(getElement(), pTagName);
      if (mXmlElsub != null)
         sValue = mXmlElsub.getTextContent();
      return sValue;
      }

   /**
    * Writes pContent as the only text of the named child, creating the child in schema position if
    * needed; null removes the child instead. Returns pContent so that callers can store it in a
    * cache in the same statement.
    */
   final String setChildText(String pTagName, String pContent, Set<String> pFUTags)
      {
      boolean bRemove = pContent == null;
      if (logger.isDebugEnabled())
         logger.debug("setting tag '" + pTagName + "' to " + ((pContent == null) ? "null" : "'" + pContent + "'") + " ...");
      Element mXmlElsub = accessChildTag(pTagName, bRemove, pFUTags);
      if (mXmlElsub != null)
         {
         if (!bRemove)
            {
            logger.debug("=> setting tag text content");
            // setTextContent replaces all existing children of the tag with one text node.
            mXmlElsub.setTextContent(pContent);
            }
         }
      else
         logger.debug("=> nothing else to do");
      return pContent;
      }

   /**
    * Returns NaN both for a missing tag and for text that Double.parseDouble rejects, logging a
    * warning in the second case; callers test the result with Double.isNaN.
    */
   final double getChildDouble(String pTagName)
      {
      String sData = getChildText(pTagName);
      if (sData != null)
         {
         try
            {
            return Double.parseDouble(sData);
            }
         catch (NumberFormatException e)
            {
            logger.warn("unable to parse XML decimal", e);
            }
         }
      return Double.NaN;
      }

   final Double setChildDouble(String pTagName, Double pDouble, Set<String> pFUTags)
      {
      // Both null and NaN remove the tag, matching getChildDouble reporting absence as NaN. Any
      // other value is formatted without locale and passed through StringTool.trimTrailingZeros.
      String sContent = (pDouble == null) || pDouble.isNaN() ? null : StringTool.trimTrailingZeros(String.format(locale, doubleFormat, pDouble));
      // write integer values without a remaining fractional part of .0:
      if (sContent != null)
         if (sContent.endsWith(".0"))
            sContent = sContent.substring(0, sContent.length() - 2);
      setChildText(pTagName, sContent, pFUTags);
      // Returns the argument, not a reparsed value.
      return pDouble;
      }

   /**
    * Returns null for a missing tag, or, with a logged warning, for text that none of the patterns
    * parse. The patterns cover minute, second and millisecond precision, each with a quoted Z, an
    * unquoted Z or no zone part, so values written by both setChildDate and appendDateChild can be
    * read back.
    */
   final Date getChildDate(String pTagName)
      {
      Date date = null;
      String sData = getChildText(pTagName);
      if (sData != null)
         {
         try
            {
            date = DateTool.parseLax(sData, new String[] {"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                  "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ssZ",
                  "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm'Z'", "yyyy-MM-dd'T'HH:mmZ", "yyyy-MM-dd'T'HH:mm"});
            }
         catch (ParseException e)
            {
            logger.warn("unable to parse XML dateTime", e);
            }
         }
      return date;
      }

   final Date setChildDate(String pTagName, Date pDate, Set<String> pFUTags)
      {
      // Writes whole seconds with a literal Z suffix, dropping the milliseconds that
      // appendDateChild keeps; null removes the tag.
      setChildText(pTagName, (pDate == null) ? null : DateTool.format("yyyy-MM-dd'T'HH:mm:ss'Z'", pDate), pFUTags);
      return pDate;
      }

   //--- text composition ------------------------------------------------------------------------

   final void appendTextChild(Element pXmlElParent, String pTagName, String pContent)
      {
      // Builds a new child element holding one text node and appends it to pXmlElParent, which may
      // be a nested element rather than this item's own. No follow-up ordering or duplicate check
      // happens, so callers must add tags in schema order. Null content adds nothing.
      if (pContent != null)
         {
         Element xmlElParent = getElement();
         Document xmlDocument = xmlElParent.getOwnerDocument();
         // The namespace is taken from this item's element, not from pXmlElParent.
         Element xmlElChild = xmlDocument.createElementNS(xmlElParent.getNamespaceURI(), pTagName);
         xmlElChild.appendChild(xmlDocument.createTextNode(pContent));
         pXmlElParent.appendChild(xmlElChild);
         }
      }

   final void appendDoubleChild(Element pParent, String pTagName, Double pDouble)
      {
      // Only null is skipped; NaN is formatted like any other value, and unlike setChildDouble no
      // .0 suffix is removed.
      if (pDouble != null)
         appendTextChild(pParent, pTagName, formatDouble(pDouble));
      }

   final String formatDouble(double pdValue)
      {
      // Same formatting as setChildDouble uses before it strips a .0 suffix.
      return StringTool.trimTrailingZeros(String.format(locale, doubleFormat, pdValue));
      }

   final void appendDateChild(Element pParent, String pTagName, Date pDate)
      {
      if (pDate != null)
         appendTextChild(pParent, pTagName, DateTool.format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", pDate));
      }

   }
