package net.brirodor.net.http;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Assignable;
import net.brirodor.util.CompareTool;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/**
 * Standard implementation of an {@link HttpStatus}.
 *
 */

public class HttpStatusImpl implements Assignable<HttpStatusImpl>,
        Comparable<HttpStatusImpl>, Duplicatable<HttpStatusImpl>, HttpStatus
{

    /**
     * The description of a code without a well-defined one; both the mapping switch and
     * resolveDescription fall back to it.
     */
    private static final String UNKNOWN_DESCRIPTION = "Unknown";

    private int code;

    private String description;


    /**
     * Creates a new HTTP status instance with the code specified.
     * The description is created based on the code specified.
     *
     * @param code      status code
     */
    public HttpStatusImpl(
            final int code
    )
    {
        // Routed through setCode so a new instance always starts with a description resolved from
        // the code, never with a null description.
        setCode(code);
    }


    /**
     * Creates a new HTTP status instance from an existing one
     * (copy constructor).
     *
     * @param copy      the instance to copy, must not be <code>null</code>
     */
    public HttpStatusImpl(
            final HttpStatusImpl copy
    )
    {
        // Copies code and description as they stand, so a description set by hand on the source
        // survives the copy instead of being re-resolved from the code.
        copyFrom(copy);
    }


    /**
     * Creates and returns a deep copy of this object.
     */
    public HttpStatusImpl duplicate()
    {
        // The copy constructor yields a new instance of exactly this class; checkDuplicated
        // receives both the original and that copy.
        return DuplicateTool.checkDuplicated(this, new HttpStatusImpl(this));
    }


    /**
     * Assigns the state of another object to this object.
     * This is similar to the copy constructor, except that
     * no new object is created. This method is final in all
     * descendants, as it dispatches to {@link #doAssign}
     * after identical arguments (same reference) have been filtered out.
     *
     * @param that      the object to assign from
     *
     * @throws ClassCastException       if the objects are not compatible, i.e.
     *          the class of <code>that</code> is not the same as the class
     *          of this object
     */
    public final void assign(HttpStatusImpl that)
    {

        // The exact runtime classes must match, not merely be assignable, so a subclass instance
        // cannot be assigned into a plain HttpStatusImpl or the other way round; a null argument
        // fails here with a NullPointerException.
        if (this.getClass() != that.getClass())
        {
            throw new ClassCastException("cannot assign " + that.getClass() +
                    " to " + this.getClass());
        }

        // Self-assignment is filtered out so doAssign can rely on receiving a different reference.
        if (that != this)
        {
            doAssign(that);
        }

    }


    /**
     * Assigns the state of another object to this object.
     * This method is reached only if the object to
     * assign from is not the object to assign to (different reference).
     * <br/>The object is guaranteed to be of the identical (= same)
     * class as this, i.e. the descendant of {@link HttpStatusImpl}
     * must simply cast the argument like this:
     * <pre>
     * <code>
     * protected doAssign(final Object that)
     * {
     *     super.doAssign(that);
     *     ThisClass thatObject = (ThisClass)that;
     *     ...
     * }
     * </code>
     * </pre>
     * The default implementation just copies the member fields from
     * the other object.
     *
     * @param that      the object to assign from
     *                  (must not be the object itself,
     *                  but can be safely cast to the same class)
     */
    protected void doAssign(final Object that)
    {
        // Only the two fields of this class are copied; a subclass overriding doAssign must call
        // super and copy its own fields after the cast.
        this.copyFrom((HttpStatusImpl)that);
    }


    /**
     * Obtains the status code.
     */
    public final int getCode()
    {
        return this.code;
    }


    /**
     * Sets a new status code.
     * This automatically finds and sets a matching description.
     *
     * @param code      the status code, for example "206"
     */
    public final void setCode(final int code)
    {
        this.code = code;
        // The description is replaced on every code change, so a custom description set earlier is
        // lost; for example setCode(404) after setDescription("Missing") leaves "Not Found".
        this.description = resolveDescription(code);
    }


    /**
     * Obtains the status description.
     */
    public final String getDescription()
    {
        return this.description;
    }


    /**
     * Sets a status description.
     * <br/>Note: Setting the code replaces the description, so the
     * description must be set <b>after</b> the code.
     *
     * @param description   the new status description,
     *                      must not be <code>null</code> or blank
     */
    public final void setDescription(String description)
    {
        // Only this setter can store a description the mapping would never produce; the parameter
        // name passed for the error message is used as it stands.
        this.description =
            ArgumentTool.nonEmptyString(description, "pDescription");
    }


    /**
     * Obtains a printable representation.
     *
     * @return a string representation suitable for the status line
     */
    public final String format()
    {
        // For example code 206 formats as "206 Partial Content"; an unmapped code such as 299
        // formats as "299 Unknown".
        return Integer.toString(this.code) + " " + this.description;
    }


    /**
     * Compares this object with another one.
     *
     * @param that      the other object for the comparison, or
     *                  <code>null</code>
     *
     * @return  a negative integer, zero, or a positive integer, depending
     *          whether this object is less than, equal to, or greater than
     *          <code>that</code> object
     */
    public final int compareTo(HttpStatusImpl that)
    {

        int nResult;

        if (this == that)
        {
            nResult = 0;
        }
        else if (that == null)
        {
            // Null sorts before any instance, so a non-null status always compares greater than
            // null.
            nResult = 1;
        }
        else if (this.getClass() != that.getClass())
        {
            // Different classes are ordered by their fully qualified class names, which keeps the
            // ordering total across subclasses before any field is looked at.
            nResult = this.getClass().getName().compareTo(that.getClass().getName());
        }
        else
        {
            // Reached only with a distinct, non-null instance of the same class, which is the
            // precondition compareMembers relies on.
            nResult = compareMembers(that);
        }

        return nResult;
    }


    /**
     * Compares this object with another one for the member fields.
     * The default implementation compares the status codes.
     *
     * @param that      the other object for the comparison, of the same class
     *                  (<b>must</b> be different, i.e. not the same reference)
     *
     * @return  an integer, specifying the order of this object
     *          compared to <code>that</code> object
     */
    protected int compareMembers(final Object that)
    {

        int nResult;

        HttpStatusImpl thatStatus = (HttpStatusImpl)that;

        // Only the code is compared, so two statuses with the same code but different descriptions
        // compare as equal, matching isEqual and computeHashCode.
        nResult = CompareTool.compare(this.code, thatStatus.code);

        return nResult;
    }


    /**
     * Tests this object for equality with another object.
     * This method is final in all descendants, as it retrieves
     * the object to compare to and then dispatches to {@link #isEqual}.
     *
     * @param that      the object for equality testing
     * @return  <code>true</code> if both objects are equal,
     *          <code>false</code> otherwise
     */
    public final boolean equals(final Object that)
    {

        boolean bResult;

        if (that == this)
        {
            bResult = true;
        }
        else
        {
            // The exact class test keeps equals symmetric between this class and its subclasses.
            if (that == null || this.getClass() != that.getClass())
            {
                bResult = false;
            }
            else
            {
                bResult = isEqual(that);
            }
        }

        return bResult;
    }


    /**
     * Returns whether this object is equal to another object.
     * This method is called only if some conditions of equality
     * are already met:
     * <ul>
     * <li> the arguments are not <code>null</code>
     * </li><li> the object is not compared to itself
     * </li><li> the classes of the two objects are identical
     * </li></ul>
     *
     * @param that      the object for equality testing, never <code>null</code>
     *                  nor the reference to this, and will have the same class
     *                  as this object
     *
     * @return  <code>true</code> if the other object is equal,
     *          <code>false</code> otherwise
     */
    protected boolean isEqual(final Object that)
    {
        HttpStatusImpl thatStatus = (HttpStatusImpl)that;
        // The description takes no part in equality, consistent with compareMembers and
        // computeHashCode, which also use only the code.
        return EqualTool.equals(this.code, thatStatus.code);
    }


    /**
     * Obtains a hash code for indexing in a collection.
     * This method is final in all descendants, as it includes
     * the class and dispatches to {@link #computeHashCode}
     * for actually computing the custom hash code.
     *
     * @return hash code for this object, may be any value
     */
    public final int hashCode()
    {
        // Mixing in the class hash keeps equal codes held by different subclasses in separate hash
        // buckets.
        return HashTool.combine(this.getClass().hashCode(), computeHashCode());
    }


    /**
     * Computes the hash code.
     * The default implementation computes it from the status code.
     *
     * @return  a hash code specific to this class
     */
    protected int computeHashCode()
    {
        return HashTool.compute(this.code);
    }


    /**
     * Obtains a printable representation.
     *
     * @return a string representation suitable for the status line
     */
    public final String toString()
    {
        return format();
    }


    /**
     * Maps from a HTTP status code to a matching description.
     * If there is no well-defined description, this method returns
     * "Unknown".
     *
     * @param code      the status code, for example "404"
     *
     * @return the matching HTTP status description, for example "Not Found"
     *
     * @see #resolveDescription
     */
    protected String mapCodeToDescription(final int code)
    {

        String desc;

        // Codes missing from this switch, such as 418 or 308, fall to the default and get the
        // "Unknown" text.
        switch (code)
        {
            case INFO_100_CONTINUE:
                desc = INFO_100_CONTINUE_DESC;
                break;
            case INFO_101_SWITCHING_PROTOCOLS:
                desc = INFO_101_SWITCHING_PROTOCOLS_DESC;
                break;
            case SUCCESS_200_OK:
                desc = SUCCESS_200_OK_DESC;
                break;
            case SUCCESS_201_CREATED:
                desc = SUCCESS_201_CREATED_DESC;
                break;
            case SUCCESS_202_ACCEPTED:
                desc = SUCCESS_202_ACCEPTED_DESC;
                break;
            case SUCCESS_203_NON_AUTHORITATIVE_INFORMATION:
                desc = SUCCESS_203_NON_AUTHORITATIVE_INFORMATION_DESC;
                break;
            case SUCCESS_204_NO_CONTENT:
                desc = SUCCESS_204_NO_CONTENT_DESC;
                break;
            case SUCCESS_205_RESET_CONTENT:
                desc = SUCCESS_205_RESET_CONTENT_DESC;
                break;
            case SUCCESS_206_PARTIAL_CONTENT:
                desc = SUCCESS_206_PARTIAL_CONTENT_DESC;
                break;
            case REDIRECT_300_MULTIPLE_CHOICES:
                desc = REDIRECT_300_MULTIPLE_CHOICES_DESC;
                break;
            case REDIRECT_301_MOVED_PERMANTENTLY:
                desc = REDIRECT_301_MOVED_PERMANTENTLY_DESC;
                break;
            case REDIRECT_302_FOUND:
                desc = REDIRECT_302_FOUND_DESC;
                break;
            case REDIRECT_303_SEE_OTHER:
                desc = REDIRECT_303_SEE_OTHER_DESC;
                break;
            case REDIRECT_304_NOT_MODIFIED:
                desc = REDIRECT_304_NOT_MODIFIED_DESC;
                break;
            case REDIRECT_305_USE_PROXY:
                desc = REDIRECT_305_USE_PROXY_DESC;
                break;
            case REDIRECT_306_UNUSED:
                desc = REDIRECT_306_UNUSED_DESC;
                break;
            case REDIRECT_307_TEMPORARY_REDIRECT:
                desc = REDIRECT_307_TEMPORARY_REDIRECT_DESC;
                break;
            case CLIENT_ERROR_400_BAD_REQUEST:
                desc = CLIENT_ERROR_400_BAD_REQUEST_DESC;
                break;
            case CLIENT_ERROR_401_UNAUTHORIZED:
                desc = CLIENT_ERROR_401_UNAUTHORIZED_DESC;
                break;
            case CLIENT_ERROR_402_PAYMENT_REQUIRED:
                desc = CLIENT_ERROR_402_PAYMENT_REQUIRED_DESC;
                break;
            case CLIENT_ERROR_403_FORBIDDEN:
                desc = CLIENT_ERROR_403_FORBIDDEN_DESC;
                break;
            case CLIENT_ERROR_404_NOT_FOUND:
                desc = CLIENT_ERROR_404_NOT_FOUND_DESC;
                break;
            case CLIENT_ERROR_405_METHOD_NOT_ALLOWED:
                desc = CLIENT_ERROR_405_METHOD_NOT_ALLOWED_DESC;
                break;
            case CLIENT_ERROR_406_NOT_ACCEPTABLE:
                desc = CLIENT_ERROR_406_NOT_ACCEPTABLE_DESC;
                break;
            case CLIENT_ERROR_407_PROXY_AUTHENTICATION_REQUIRED:
                desc = CLIENT_ERROR_407_PROXY_AUTHENTICATION_REQUIRED_DESC;
                break;
            case CLIENT_ERROR_408_REQUEST_TIMEOUT:
                desc = CLIENT_ERROR_408_REQUEST_TIMEOUT_DESC;
                break;
            case CLIENT_ERROR_409_CONFLICT:
                desc = CLIENT_ERROR_409_CONFLICT_DESC;
                break;
            case CLIENT_ERROR_410_GONE:
                desc = CLIENT_ERROR_410_GONE_DESC;
                break;
            case CLIENT_ERROR_411_LENGTH_REQUIRED:
                desc = CLIENT_ERROR_411_LENGTH_REQUIRED_DESC;
                break;
            case CLIENT_ERROR_412_PRECONDITION_FAILED:
                desc = CLIENT_ERROR_412_PRECONDITION_FAILED_DESC;
                break;
            case CLIENT_ERROR_413_REQUEST_ENTITY_TOO_LARGE:
                desc = CLIENT_ERROR_413_REQUEST_ENTITY_TOO_LARGE_DESC;
                break;
            case CLIENT_ERROR_414_REQUEST_URI_TOO_LONG:
                desc = CLIENT_ERROR_414_REQUEST_URI_TOO_LONG_DESC;
                break;
            case CLIENT_ERROR_415_UNSUPPORTED_MEDIA_TYPE:
                desc = CLIENT_ERROR_415_UNSUPPORTED_MEDIA_TYPE_DESC;
                break;
            case CLIENT_ERROR_416_REQUESTED_RANGE_NOT_SATISFIABLE:
                desc = CLIENT_ERROR_416_REQUESTED_RANGE_NOT_SATISFIABLE_DESC;
                break;
            case CLIENT_ERROR_417_EXPECTATION_FAILED:
                desc = CLIENT_ERROR_417_EXPECTATION_FAILED_DESC;
                break;
            case SERVER_ERROR_500_INTERNAL_SERVER_ERROR:
                desc = SERVER_ERROR_500_INTERNAL_SERVER_ERROR_DESC;
                break;
            case SERVER_ERROR_501_NOT_IMPLEMENTED:
                desc = SERVER_ERROR_501_NOT_IMPLEMENTED_DESC;
                break;
            case SERVER_ERROR_502_BAD_GATEWAY:
                desc = SERVER_ERROR_502_BAD_GATEWAY_DESC;
                break;
            case SERVER_ERROR_503_SERVICE_UNAVAILABLE:
                desc = SERVER_ERROR_503_SERVICE_UNAVAILABLE_DESC;
                break;
            case SERVER_ERROR_504_GATEWAY_TIMEOUT:
                desc = SERVER_ERROR_504_GATEWAY_TIMEOUT_DESC;
                break;
            case SERVER_ERROR_505_HTTP_VERSION_NOT_SUPPORTED:
                desc = SERVER_ERROR_505_HTTP_VERSION_NOT_SUPPORTED_DESC;
                break;
            default:
                // Subclasses may override this method to return their own text; resolveDescription
                // then trims it and replaces null or blank with "Unknown".
                desc = UNKNOWN_DESCRIPTION;
        }

        return desc;
    }


    /**
     * Resolves a status description from a status code.
     * The matching description is obtained by calling
     * {@link #mapCodeToDescription} and trimmed; if that yields
     * <code>null</code> or an empty string, "Unknown" is used.
     *
     * @param code      the status code, for example "404"
     *
     * @return the matching HTTP status description, for example "Not Found"
     *
     * @see #mapCodeToDescription
     */
    private String resolveDescription(final int code)
    {

        String desc =
            mapCodeToDescription(code);

        if (desc != null)
        {
            // Trimming means an overriding mapper may return padded text such as " OK " and still
            // give "OK".
            desc = desc.trim();
        }

        // Guards against an overriding mapper returning null or whitespace only, so getDescription
        // and format never yield null or a bare code.
        if (desc == null || desc.length() == 0)
        {
            desc = UNKNOWN_DESCRIPTION;
        }

        return desc;
    }


    /**
     * Copies all internal members from the other object.
     * This method is called by {@link #HttpStatusImpl(HttpStatusImpl)} and
     * {@link #doAssign} to fill this object with the member fields
     * of the other object.
     *
     * @param that      the object to copy from
     */
    private void copyFrom(final HttpStatusImpl that)
    {
        this.code = that.code;
        // The description is taken over verbatim and not recomputed from the code.
        this.description = that.description;
    }


}
