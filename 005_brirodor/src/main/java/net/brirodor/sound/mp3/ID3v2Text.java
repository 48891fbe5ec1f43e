/*
 * Holds an immutable piece of ID3v2 text with its encoding and an optional language code, and
 * resolves that code to an ISO639Language. Equality compares encoding, text and the raw language.
 * haveSameContent ignores encoding and also accepts languages that resolve to the same ISO
 * language.
 */
package net.brirodor.sound.mp3;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.lang.ISO639Language;

public final class ID3v2Text implements Duplicatable<ID3v2Text> {

    /**
     * A language code treated like a missing one: getISOLanguage and toString skip it.
     */
    public static final String UNDEFINED_LANGUAGE = "XXX";

    private final ID3v2TextEncoding encoding;
    private final String            text;
    private final String            language;

    /**
     * Constructors without an encoding default to ISO-8859-1; encoding and text must be non-null,
     * while the language may be null.
     */
    public ID3v2Text(String pText) {
        this( ID3v2TextEncoding.ISO_8859_1, pText, null );
    }

    public ID3v2Text(String pText, String pLang)  {
        this( ID3v2TextEncoding.ISO_8859_1, pText, pLang );
    }

    public ID3v2Text(ID3v2TextEncoding pEncoding, String pText) {
        this( pEncoding, pText, null );
    }

    public ID3v2Text(ID3v2TextEncoding pEncoding, String pText, String pLang) {
        encoding = ArgumentTool.nonNullArgument(pEncoding, "pEncoding");
        text = ArgumentTool.nonNullArgument(pText, "pText");
        language = pLang;
    }

    /**
     * Shares the immutable fields; used by duplicate.
     */
    public ID3v2Text(ID3v2Text pOther) {
        this.encoding = pOther.encoding;
        this.text = pOther.text;
        this.language = pOther.language;
    }

    @Override
    public ID3v2Text duplicate() {
        return DuplicateTool.checkDuplicated( this, new ID3v2Text(this) );
    }

    public final ID3v2TextEncoding getEncoding() {
        return encoding;
    }
    public final String getText() {
        return text;
    }
    public final boolean isEmpty() {
        return ( text.length() == 0 );
    }
    public final boolean isMultiline() {
        return ( text.indexOf('\n') >= 0 );
    }
    public final String getLanguage() {
        return language;
    }
    /**
     * False for a null, empty, "XXX" or unrecognised code.
     */
    public final boolean hasLanguage() {
        return ( getISOLanguage() != ISO639Language.UNDETERMINED );
    }
    /**
     * A three-letter code other than "XXX" is looked up as alpha-3 and a two-letter code as
     * alpha-2. Any other length or a failed lookup yields UNDETERMINED, so the result is never
     * null.
     */
    public final ISO639Language getISOLanguage() {
        final int nLength = language != null ? language.length() : 0;
        ISO639Language result = null;
        if ( nLength == 3 ) {
            if ( ! UNDEFINED_LANGUAGE.equals(language) ) {
                result = ISO639Language.getByAlpha3Code(language);
            }
        }
        else if ( nLength == 2 ) {
            result = ISO639Language.getByAlpha2Code(language);
        }
        if ( result == null ) {
            result = ISO639Language.UNDETERMINED;
        }
        return result;
    }

    public final String getLanguageName() {
        return getISOLanguage().getEnglishName();
    }

    /**
     * Two nulls count as the same, one null as different. With equal text, languages match either
     * literally or after resolution, so null and "XXX" match since both resolve to UNDETERMINED.
     */
    public static boolean haveSameContent(ID3v2Text pText1, ID3v2Text pText2) {
        if ( pText1 == pText2 ) {
            return true;
        }
        if ( pText1 == null  ||  pText2 == null ) {
            return false;
        }
        if ( ! pText1.text.equals(pText2.text) ) {
            return false;
        }
        if ( EqualTool.equals(pText1.language, pText2.language) ) {
            return true;
        }
        if ( pText1.getISOLanguage() == pText2.getISOLanguage() ) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean equals(Object pOther) {
        if ( pOther == this ) {
            return true;
        }
        if ( pOther == null  ||  getClass() != pOther.getClass() ) {
            return false;
        }
        return isEqual(pOther);
    }

    /**
     * Unlike haveSameContent, encoding counts here and languages are compared as raw strings.
     */
    protected boolean isEqual(Object pOther) {

        ID3v2Text other = (ID3v2Text)pOther;
        return
            encoding == other.encoding  &&
            text.equals(other.text)  &&
            EqualTool.equals( language, other.language );
    }

    @Override
    public final int hashCode() {
        return HashTool.combine( getClass().hashCode(), computeHashCode() );
    }

    /**
     * Hashes the same three fields isEqual compares, passing the possibly null language to
     * HashTool.compute.
     */
    protected int computeHashCode() {
        return HashTool.combine( new int[] {
            encoding.hashCode(),
            text.hashCode(),
            HashTool.compute(language)
        } );
    }

    /**
     * The language is shown only when it is non-empty and not "XXX".
     */
    public String toString() {
        if ( language != null  &&  language.length() > 0  && ! UNDEFINED_LANGUAGE.equals(language) ) {
            return "'" + text + " (" + language + ")'";
        }
        else {
            return "'" + text + "'";
        }
    }
}
