package net.brirodor.modules.geomap.geodata.gpx;

import org.w3c.dom.Element;

/**
 * GPX element with the describing child tags name, cmt, desc and src (way points, routes, tracks).
 */
public abstract class GPXDescriptionItem extends GPXElementItem
{
   /**
    * Creates the item on the given XML element.
    */
   GPXDescriptionItem(Element pElement)
   {
      super(pElement);
   }

   /**
    * Compares the describing texts besides the inherited data.
    */
   @Override
   protected boolean hasEquivalentData(GPXItem pOther)
   {
      // The cast assumes pOther is a GPXDescriptionItem; any other GPXItem throws
      // ClassCastException.
      GPXDescriptionItem other = (GPXDescriptionItem)pOther;
      // The inherited data is compared first, so the texts are read only when it matches.
      return super.hasEquivalentData(other) && areEquivalent(getName(), other.getName())
            && areEquivalent(getComment(), other.getComment())
            && areEquivalent(getDescription(), other.getDescription())
            && areEquivalent(getSource(), other.getSource());
   }

   /**
    * Returns the text of the name tag, null if there is none.
    */
   public final String getName()
   {
      return getChildText(GPXFormat.TAG_NAME);
   }

   /**
    * Sets the text of the name tag; null removes the tag.
    */
   public final void setName(String pName)
   {
      // Each setter passes its own insertion point. This puts a new tag in the element order GPX
      // requires for name, cmt, desc and src, rather than at the end.
      setChildText(GPXFormat.TAG_NAME, pName, GPXFormat.POINT_AFTER_NAME);
   }

   /**
    * Returns the text of the cmt tag, null if there is none.
    */
   public final String getComment()
   {
      return getChildText(GPXFormat.TAG_CMT);
   }

   /**
    * Sets the text of the cmt tag; null removes the tag.
    */
   public final void setComment(String pComment)
   {
      setChildText(GPXFormat.TAG_CMT, pComment, GPXFormat.POINT_AFTER_CMT);
   }

   /**
    * Returns the text of the desc tag, null if there is none.
    */
   public final String getDescription()
   {
      return getChildText(GPXFormat.TAG_DESC);
   }

   /**
    * Sets the text of the desc tag; null removes the tag.
    */
   public final void setDescription(String pDescription)
   {
      setChildText(GPXFormat.TAG_DESC, pDescription, GPXFormat.POINT_AFTER_DESC);
   }

   /**
    * Returns the text of the src tag, null if there is none.
    */
   public final String getSource()
   {
      return getChildText(GPXFormat.TAG_SRC);
   }

   /**
    * Sets the text of the src tag; null removes the tag.
    */
   public final void setSource(String pSource)
   {
      setChildText(GPXFormat.TAG_SRC, pSource, GPXFormat.POINT_AFTER_SRC);
   }
}
