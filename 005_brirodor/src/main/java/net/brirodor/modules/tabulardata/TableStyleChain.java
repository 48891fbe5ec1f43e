package net.brirodor.modules.tabulardata;

import java.awt.Color;
import java.awt.Font;
import java.util.Set;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/**
 * A style information implementor that combines two others to provide a chain of responsibility for
 * styling information retrieval.
 * <p>
 * For example, to combine a per-row style with a default table style, keep the table style as the parent
 * style and per-row as the primary.
 */
public final class TableStyleChain extends TableStyleBase {

    private static final long serialVersionUID = -8177639503289132107L;

    /** This is the style consulted first in the chain of responsibility; it receives all changes. */
    private final TableStyle mPrimary;

    /** This is the style positioned after the primary in the chain of responsibility. */
    private final TableStyleInfo mParent;


    /**
     * Creates a new style chain with the given primary and parent in-line.
     * <p>
     * The primary is typically a "fresh" TableStyle instance to allow the user to set overrides.
     * <p>
     * A <code>null</code> parent makes this chain a root (default) style.
     *
     * @param pPrimary The primary table style information storage. Must not be <code>null</code>.
     * @param pParent  The backup parent providing fallback values, or <code>null</code> for a root style.
     */
    public TableStyleChain( final TableStyle pPrimary, final TableStyleInfo pParent ) {

        // The primary must be a concrete TableStyle because every setter, reset and own-property
        // query delegates to it, while the parent is only read.
        this.mPrimary = ArgumentTool.nonNullArgument( pPrimary, "pPrimary" );
        // A null parent is allowed and marks this chain as the root; every getter and
        // requireNonNullUnlessDefault check for it before falling back.
        this.mParent = pParent;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Combines defaults from each of the two referenced objects.
     */
    @Override
    public final boolean hasDefaults() {

        // Null-safe: a root chain has no parent, so only the primary's defaults count.
        return mPrimary.hasDefaults() || mParent != null && mParent.hasDefaults();
    }

    /**
     * Returns <code>true</code> if this is the default (root) style, and <code>false</code> for chains with
     * a parent.
     * <p>
     * A default/root style in a hierarchy is identifiable because it has no parent in the chain of
     * responsibility.
     *
     * @return <code>true</code> if this is the default/root table style instance, and
     * <code>false</code> for all others.
     */
    public final boolean isDefault() {

        // Root status also decides whether setters accept null; see requireNonNullUnlessDefault.
        return mParent == null;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean isReset() {

        // Only the primary is checked, so a chain counts as reset even when its parent still holds
        // values.
        return mPrimary.isReset();
    }

    /** {@inheritDoc} */
    @Override
    public final void reset() {

        // Clears only the primary's overrides; values inherited from the parent stay visible
        // through the getters.
        mPrimary.reset();
    }

    /**
     * Returns the primary table style info.
     *
     * @return The primary style; never <code>null</code>.
     */
    public final TableStyleInfo getPrimary() {

        return mPrimary;
    }

    /**
     * Returns the parent table style info.
     *
     * @return The parent style, or <code>null</code> if this is a root (default) style.
     */
    public final TableStyleInfo getParent() {

        return mParent;
    }

    //------------------------------------------------------------------------------------------------------
    /** {@inheritDoc} */
    @Override
    public final Set<String> getOwnCustomPropertyNames() {

        // Reports only names set on the primary, not those inherited from the parent, whereas
        // getCustomProperty does consult the parent.
        return mPrimary.getOwnCustomPropertyNames();
    }

    /** {@inheritDoc} */
    @Override
    public final boolean hasOwnCustomProperty( final String pName ) {

        return mPrimary.hasOwnCustomProperty( pName );
    }

    /**
     * Returns the primary's value for the named property, falling back to the parent's value if the primary
     * has none.
     */
    @Override
    public final Object getCustomProperty( final String pName ) {

        Object value = mPrimary.getCustomProperty( pName );
        // Null in the primary means "not set here", so the lookup falls through to the parent; a
        // chain of chains resolves recursively until a non-null value or a root with no parent is
        // reached.
        return value != null ? value : mParent == null ? null : mParent.getCustomProperty( pName );
    }

    /** {@inheritDoc} */
    @Override
    public final void setCustomProperty( final String pName, final Object pValue ) {

        // A null value is passed straight through here, unlike the typed setters, which reject
        // null on a root style.
        mPrimary.setCustomProperty( pName, pValue );
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public final boolean hasOwnContentIsMarkup() {

        return mPrimary.hasOwnContentIsMarkup();
    }

    @Override
    public final Boolean getContentIsMarkup() {

        Boolean value = mPrimary.getContentIsMarkup();
        return value != null ? value : mParent == null ? null : mParent.getContentIsMarkup();
    }

    @Override
    public final void setContentIsMarkup( final Boolean pMarkup ) {

        // Writes only ever go to the primary, so the parent is never modified through this chain;
        // a null clears the override unless this is a root style.
        mPrimary.setContentIsMarkup( requireNonNullUnlessDefault( pMarkup, "pMarkup" ) );
    }

    @Override
    public final boolean hasOwnFontName() {

        return mPrimary.hasOwnFontName();
    }

    @Override
    public final String getFontName() {

        String value = mPrimary.getFontName();
        return value != null ? value : mParent == null ? null : mParent.getFontName();
    }

    @Override
    public final void setFontName( final String pName ) {

        mPrimary.setFontName( requireNonNullUnlessDefault( pName, "pName" ) );
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public final boolean hasOwnFontIsBold() {

        return mPrimary.hasOwnFontIsBold();
    }

    @Override
    public final Boolean getFontIsBold() {

        Boolean value = mPrimary.getFontIsBold();
        return value != null ? value : mParent == null ? null : mParent.getFontIsBold();
    }

    @Override
    public final void setFontIsBold( final Boolean pBold ) {

        mPrimary.setFontIsBold( requireNonNullUnlessDefault( pBold, "pBold" ) );
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public final boolean hasOwnFontIsItalic() {

        return mPrimary.hasOwnFontIsItalic();
    }

    @Override
    public final Boolean getFontIsItalic() {

        Boolean value = mPrimary.getFontIsItalic();
        return value != null ? value : mParent == null ? null : mParent.getFontIsItalic();
    }

    @Override
    public final void setFontIsItalic( final Boolean pItalic ) {

        mPrimary.setFontIsItalic( requireNonNullUnlessDefault( pItalic, "pItalic" ) );
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public final boolean hasOwnFontSize() {

        return mPrimary.hasOwnFontSize();
    }

    @Override
    public final Integer getFontSize() {

        Integer value = mPrimary.getFontSize();
        return value != null ? value : mParent == null ? null : mParent.getFontSize();
    }

    @Override
    public final void setFontSize( final Integer pSize ) {

        mPrimary.setFontSize( requireNonNullUnlessDefault( pSize, "pSize" ) );
    }

    @Override
    public final boolean canCreateFont() {

        // Both name and size are resolved through the whole chain, so a font can be built when the
        // primary supplies one and the parent the other.
        return getFontName() != null && getFontSize() != null;
    }

    /**
     * Returns null whenever canCreateFont would return false; callers must handle a missing font.
     */
    @Override
    public final Font createFont() {

        Font result = null;
        final String tableFontName = getFontName();
        final Integer tableFontSize = getFontSize();
        if ( tableFontName != null && tableFontSize != null ) {
            final Boolean isBold = getFontIsBold();
            final Boolean isItalic = getFontIsItalic();
            // An unset (null) bold or italic flag anywhere in the chain is treated as false rather
            // than as an error.
            final boolean bold = isBold != null && isBold;
            final boolean italic = isItalic != null && isItalic;
            final boolean plain = !bold && !italic;

            int fontStyle = 0;
            // Font.PLAIN is zero, so this OR leaves fontStyle unchanged; BOLD and ITALIC combine,
            // e.g. both set gives BOLD | ITALIC.
            if ( plain ) {
                fontStyle = fontStyle | Font.PLAIN;
            }
            if ( bold ) {
                fontStyle = fontStyle | Font.BOLD;
            }
            if ( italic ) {
                fontStyle = fontStyle | Font.ITALIC;
            }

            // The resolved Integer size is unboxed here; it was checked non-null above, so this
            // cannot throw a NullPointerException.
            result = new Font( tableFontName, fontStyle, tableFontSize );
        }

        return result;
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public final boolean hasOwnHorizontalAlignment() {

        return mPrimary.hasOwnHorizontalAlignment();
    }

    @Override
    public final HorizontalAlignment getHorizontalAlignment() {

        HorizontalAlignment value = mPrimary.getHorizontalAlignment();
        return value != null ? value : mParent == null ? null : mParent.getHorizontalAlignment();
    }

    @Override
    public final void setHorizontalAlignment( final HorizontalAlignment pAlignment ) {

        mPrimary.setHorizontalAlignment( requireNonNullUnlessDefault( pAlignment, "pAlignment" ) );
    }

    @Override
    public final boolean hasOwnVerticalAlignment() {

        return mPrimary.hasOwnVerticalAlignment();
    }

    @Override
    public final VerticalAlignment getVerticalAlignment() {

        VerticalAlignment value = mPrimary.getVerticalAlignment();
        return value != null ? value : mParent == null ? null : mParent.getVerticalAlignment();
    }

    @Override
    public final void setVerticalAlignment( final VerticalAlignment pAlignment ) {

        mPrimary.setVerticalAlignment( requireNonNullUnlessDefault( pAlignment, "pAlignment" ) );
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public final boolean hasOwnForegroundColor() {

        return mPrimary.hasOwnForegroundColor();
    }

    @Override
    public final Color getForegroundColor() {

        Color value = mPrimary.getForegroundColor();
        return value != null ? value : mParent == null ? null : mParent.getForegroundColor();
    }

    @Override
    public final void setForegroundColor( final Color pColor ) {

        mPrimary.setForegroundColor( requireNonNullUnlessDefault( pColor, "pColor" ) );
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public final boolean hasOwnBackgroundColor() {

        return mPrimary.hasOwnBackgroundColor();
    }

    @Override
    public final Color getBackgroundColor() {

        Color value = mPrimary.getBackgroundColor();
        return value != null ? value : mParent == null ? null : mParent.getBackgroundColor();
    }

    @Override
    public final void setBackgroundColor( final Color pColor ) {

        mPrimary.setBackgroundColor( requireNonNullUnlessDefault( pColor, "pColor" ) );
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public final boolean hasOwnBorderColor() {

        return mPrimary.hasOwnBorderColor();
    }

    @Override
    public final Color getBorderColor() {

        Color value = mPrimary.getBorderColor();
        return value != null ? value : mParent == null ? null : mParent.getBorderColor();
    }

    @Override
    public final void setBorderColor( final Color pColor ) {

        mPrimary.setBorderColor( requireNonNullUnlessDefault( pColor, "pColor" ) );
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public final boolean hasOwnBorderWidthLeft() {

        return mPrimary.hasOwnBorderWidthLeft();
    }

    @Override
    public final Integer getBorderWidthLeft() {

        Integer value = mPrimary.getBorderWidthLeft();
        return value != null ? value : mParent == null ? null : mParent.getBorderWidthLeft();
    }

    @Override
    public final void setBorderWidthLeft( final Integer pWidth ) {

        mPrimary.setBorderWidthLeft( requireNonNullUnlessDefault( pWidth, "pWidth" ) );
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public final boolean hasOwnBorderWidthRight() {

        return mPrimary.hasOwnBorderWidthRight();
    }

    @Override
    public final Integer getBorderWidthRight() {

        Integer value = mPrimary.getBorderWidthRight();
        return value != null ? value : mParent == null ? null : mParent.getBorderWidthRight();
    }

    @Override
    public final void setBorderWidthRight( final Integer pWidth ) {

        mPrimary.setBorderWidthRight( requireNonNullUnlessDefault( pWidth, "pWidth" ) );
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public final boolean hasOwnBorderWidthTop() {

        return mPrimary.hasOwnBorderWidthTop();
    }

    @Override
    public final Integer getBorderWidthTop() {

        Integer value = mPrimary.getBorderWidthTop();
        return value != null ? value : mParent == null ? null : mParent.getBorderWidthTop();
    }

    @Override
    public final void setBorderWidthTop( final Integer pWidth ) {

        mPrimary.setBorderWidthTop( requireNonNullUnlessDefault( pWidth, "pWidth" ) );
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public final boolean hasOwnBorderWidthBottom() {

        return mPrimary.hasOwnBorderWidthBottom();
    }

    @Override
    public final Integer getBorderWidthBottom() {

        Integer value = mPrimary.getBorderWidthBottom();
        return value != null ? value : mParent == null ? null : mParent.getBorderWidthBottom();
    }

    @Override
    public final void setBorderWidthBottom( final Integer pWidth ) {

        mPrimary.setBorderWidthBottom( requireNonNullUnlessDefault( pWidth, "pWidth" ) );
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public final boolean hasOwnPaddingWidthLeft() {

        return mPrimary.hasOwnPaddingWidthLeft();
    }

    @Override
    public final Integer getPaddingWidthLeft() {

        Integer value = mPrimary.getPaddingWidthLeft();
        return value != null ? value : mParent == null ? null : mParent.getPaddingWidthLeft();
    }

    @Override
    public final void setPaddingWidthLeft( final Integer pWidth ) {

        mPrimary.setPaddingWidthLeft( requireNonNullUnlessDefault( pWidth, "pWidth" ) );
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public final boolean hasOwnPaddingWidthRight() {

        return mPrimary.hasOwnPaddingWidthRight();
    }

    @Override
    public final Integer getPaddingWidthRight() {

        Integer value = mPrimary.getPaddingWidthRight();
        return value != null ? value : mParent == null ? null : mParent.getPaddingWidthRight();
    }

    @Override
    public final void setPaddingWidthRight( final Integer pWidth ) {

        mPrimary.setPaddingWidthRight( requireNonNullUnlessDefault( pWidth, "pWidth" ) );
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public final boolean hasOwnPaddingWidthTop() {

        return mPrimary.hasOwnPaddingWidthTop();
    }

    @Override
    public final Integer getPaddingWidthTop() {

        Integer value = mPrimary.getPaddingWidthTop();
        return value != null ? value : mParent == null ? null : mParent.getPaddingWidthTop();
    }

    @Override
    public final void setPaddingWidthTop( final Integer pWidth ) {

        mPrimary.setPaddingWidthTop( requireNonNullUnlessDefault( pWidth, "pWidth" ) );
    }

    //------------------------------------------------------------------------------------------------------
    @Override
    public final boolean hasOwnPaddingWidthBottom() {

        return mPrimary.hasOwnPaddingWidthBottom();
    }

    @Override
    public final Integer getPaddingWidthBottom() {

        Integer value = mPrimary.getPaddingWidthBottom();
        return value != null ? value : mParent == null ? null : mParent.getPaddingWidthBottom();
    }

    @Override
    public final void setPaddingWidthBottom( final Integer pWidth ) {

        mPrimary.setPaddingWidthBottom( requireNonNullUnlessDefault( pWidth, "pWidth" ) );
    }

    //------------------------------------------------------------------------------------------------------

    @Override
    protected boolean isEqual( final Object pOther ) {

        // The cast relies on the base class calling isEqual only with an object of the same class.
        TableStyleChain other = (TableStyleChain)pOther;

        // Equality covers both links, so two chains with equal primaries but different parents are
        // not equal.
        return super.isEqual( other )
            && EqualTool.equals( mPrimary, other.mPrimary )
            && EqualTool.equals( mParent, other.mParent );
    }

    @Override
    protected int computeHashCode() {

        // The hash includes the parent, matching isEqual; a null parent is hashed by
        // HashTool.compute.
        return HashTool.combine( new int[] {
            super.computeHashCode(),
            HashTool.compute( mPrimary ),
            HashTool.compute( mParent )
        } );
    }

    @Override
    public String toString() {

        StringBuilder result = new StringBuilder( "[ " );
        result.append( mPrimary.toString() );
        // A root chain prints only its primary, e.g. "[ p ]"; a chain with a parent prints "[ p =>
        // parent ]", nesting when the parent is itself a chain.
        if ( mParent != null ) {
            result.append( " => " ).append( mParent.toString() );
        }
        result.append( " ]" );

        return result.toString();
    }

    /**
     * Requires that a parameter value is non-<code>null</code> when this is the default (root) style, i.e.
     * has no parent. Styles with a parent accept <code>null</code>, which clears the override and falls back
     * to the parent.
     *
     * @param pValue The value of a named parameter to check. May be <code>null</code> unless this is a root
     *               style.
     * @param pName  The name of the argument to include in an exception message, if thrown.
     *
     * @return The argument value, unchanged.
     *
     * @throws IllegalArgumentException When the value is <code>null</code> and this is the root style.
     */
    private <T> T requireNonNullUnlessDefault( final T pValue, final String pName )
    throws IllegalArgumentException {

        // A root has nothing to fall back to, so null is refused there; in a child chain null
        // removes the override and the parent's value shows through.
        if ( pValue == null && mParent == null ) {
            throw new IllegalArgumentException(
                "'" + pName + "' may not be null on a root (default) style"
            );
        }

        return pValue;
    }
}
