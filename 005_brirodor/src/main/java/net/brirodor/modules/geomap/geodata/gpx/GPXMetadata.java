/*
 * Wraps the GPX metadata element, exposing its name and desc child texts with lazy caching, and
 * supports data copying and equivalence. Getters fill the cache from the DOM on first use. Setters
 * write through setChildText with follow-up tags from GPXFormat and cache the value it returns.
 */
package net.brirodor.modules.geomap.geodata.gpx;

import net.brirodor.util.xml.XmlTool;

import org.w3c.dom.Element;

public final class GPXMetadata
   extends GPXElementItem
   {

   /**
    * Null means not yet loaded, so an absent tag is read from the DOM again on each get.
    */
   private String name, description;

   GPXMetadata(Element pElement)
      {
      super(pElement);
      }

   @Override
   public final GPXItemKind getKind()
      {
      return GPXItemKind.METADATA;
      }

   @Override
   public final void visit(GPXItemVisitor visitor)
      {
      visitor.visitMetadata(this);
      }

   @Override
   public final boolean isCopyDataSupported()
      {
      return true;
      }

   @Override
   void copyXmlData(GPXItem pFrom)
      {
      super.copyXmlData(pFrom);
      // The copied content has replaced the element, so cached values are dropped and reloaded on
      // next access.
      name = null;
      description = null;
      }

   @Override
   protected boolean hasEquivalentData(GPXItem pOther)
      {
      GPXMetadata metadataB = (GPXMetadata)pOther;
      // Compared through the getters, so both sides load their cached values first.
      return super.hasEquivalentData(metadataB) && areEquivalent(getName(), metadataB.getName()) && areEquivalent(getDescription(), metadataB.getDescription());
      }

   // --- properties -----------------------------------------------------------

   public final boolean isNecessary()
      {
      // necessary as long as there is any subelement:
      return XmlTool.getFirstChildElement(getElement()) != null;
      }

   public final String getName()
      {
      if (name == null)
         name = getChildText("name");
      return name;
      }

   final void setName(String pValue)
      {
      // Passing null removes the tag and resets the cache to null.
      name = setChildText("name", pValue, GPXFormat.METADATA_NAME_FOLLOW_UP_TAGS);
      }

   public final String getDescription()
      {
      if (description == null)
         description = getChildText("desc");
      return description;
      }

   final void setDescription(String pValue)
      {
      description = setChildText("desc", pValue, GPXFormat.METADATA_DESC_FOLLOW_UP_TAGS);
      }

   }
