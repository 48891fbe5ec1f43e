package net.brirodor.net.http;

/**
 * Representation of an HTTP response status, with constants for the standard status
 * codes and their descriptions.
 */
public interface HttpStatus
{
    /**
     * Code indicating that the processing of the request has been continued after a
     * pre-processing has succeeded.
     */
    public final static int INFO_100_CONTINUE = 100;
    /**
     * Status description indicating that the processing of the request has been continued
     * after a pre-processing has succeeded.
     */
    public final static String INFO_100_CONTINUE_DESC = "Continue";

    /**
     * Code indicating that the processing will change the communication protocol.
     */
    public final static int INFO_101_SWITCHING_PROTOCOLS = 101;
    /**
     * Status description indicating that the processing will change the communication
     * protocol.
     */
    public final static String INFO_101_SWITCHING_PROTOCOLS_DESC = "Switching Protocols";

    /**
     * Code indicating that the request has been processed successfully and (any) entity
     * resulting from this action is valid.
     */
    public final static int SUCCESS_200_OK = 200;
    /**
     * Status description indicating that the request has been processed successfully and
     * (any) entity resulting from this action is valid.
     */
    public final static String SUCCESS_200_OK_DESC = "OK";

    /**
     * Code indicating that a new resource was created (the resource has been created
     * immediately).
     */
    public final static int SUCCESS_201_CREATED = 201;
    /**
     * Status description indicating that a new resource was created (the resource has been
     * created immediately).
     */
    public final static String SUCCESS_201_CREATED_DESC = "Created";

    /**
     * Code indicating that a new resource creation was initiated but does not exist yet.
     */
    public final static int SUCCESS_202_ACCEPTED = 202;
    /**
     * Status description indicating that a new resource creation was initiated but does not
     * exist yet.
     */
    public final static String SUCCESS_202_ACCEPTED_DESC = "Accepted";

    /**
     * Code indicating that the request was successful, the entity returned in a response
     * contains information obtained from another, more authoritative source.
     */
    public final static int SUCCESS_203_NON_AUTHORITATIVE_INFORMATION = 203;
    /**
     * Status description indicating that the request was successful, the entity returned in
     * a response contains information obtained from another, more authoritative source.
     */
    public final static String SUCCESS_203_NON_AUTHORITATIVE_INFORMATION_DESC =
        "Non-Authoritative Information";

    /**
     * Code indicating that the request has been processed successfully and a response with
     * an empty entity body (containing no content) should be returned.
     */
    public final static int SUCCESS_204_NO_CONTENT = 204;
    /**
     * Status description indicating that the request has been processed successfully and a
     * response with an empty entity body (containing no content) should be returned.
     */
    public final static String SUCCESS_204_NO_CONTENT_DESC = "No Content";

    /**
     * Code indicating that the request has been processed successfully and the client
     * should reset any view that caused this request.
     */
    public final static int SUCCESS_205_RESET_CONTENT = 205;
    /**
     * Status description indicating that the request has been processed successfully and
     * the client should reset any view that caused this request.
     */
    public final static String SUCCESS_205_RESET_CONTENT_DESC = "Reset Content";

    /**
     * Code indicating that the request has been processed successfully but does only return
     * a part of the resource (see "Range" header of the request).
     */
    public final static int SUCCESS_206_PARTIAL_CONTENT = 206;
    /**
     * Status description indicating that the request has been processed successfully but
     * does only return a part of the resource (see "Range" header of the request).
     */
    public final static String SUCCESS_206_PARTIAL_CONTENT_DESC = "Partial Content";

    /**
     * Code indicating that the requested resource corresponds to a set of representations.
     * Each representation has its own specific location.
     */
    public final static int REDIRECT_300_MULTIPLE_CHOICES = 300;
    /**
     * Status description indicating that the requested resource corresponds to a set of
     * representations. Each representation has its own specific location.
     */
    public final static String REDIRECT_300_MULTIPLE_CHOICES_DESC = "Multiple Choices";

    /**
     * Code indicating that the requested resource has been assigned a new permanent URI.
     */
    public final static int REDIRECT_301_MOVED_PERMANTENTLY = 301;
    /**
     * Status description indicating that the requested resource has been assigned a new
     * permanent URI.
     */
    public final static String REDIRECT_301_MOVED_PERMANTENTLY_DESC = "Moved Permanently";

    /**
     * Code indicating that the requested resource resides at another URI temporarily.
     */
    public final static int REDIRECT_302_FOUND = 302;
    /**
     * Status description indicating that the requested resource resides at another URI
     * temporarily.
     */
    public final static String REDIRECT_302_FOUND_DESC = "Found";

    /**
     * Code indicating that the response to the request can be found under another URI using
     * the GET method.
     */
    public final static int REDIRECT_303_SEE_OTHER = 303;
    /**
     * Status description indicating that the response to the request can be found under
     * another URI using the GET method.
     */
    public final static String REDIRECT_303_SEE_OTHER_DESC = "See Other";

    /**
     * Code indicating that the requested resource has not been modified since the last
     * request. It must not contain a message body.
     */
    public final static int REDIRECT_304_NOT_MODIFIED = 304;
    /**
     * Status description indicating that the requested resource has not been modified since
     * the last request. It must not contain a message body.
     */
    public final static String REDIRECT_304_NOT_MODIFIED_DESC = "Not Modified";

    /**
     * Code indicating that the requested resource must be accessed via a specific proxy,
     * the proxy being a URI specified in the "Location" field. The client is expected to
     * repeat this single request via this proxy.
     */
    public final static int REDIRECT_305_USE_PROXY = 305;
    /**
     * Status description indicating that the requested resource must be accessed via a
     * specific proxy, the proxy being a URI specified in the "Location" field. The client
     * is expected to repeat this single request via this proxy.
     */
    public final static String REDIRECT_305_USE_PROXY_DESC = "Use Proxy";

    /**
     * Reserved code no longer in use by HTTP.
     */
    public final static int REDIRECT_306_UNUSED = 306;
    /**
     * Reserved status description no longer in use by HTTP.
     */
    public final static String REDIRECT_306_UNUSED_DESC = "Unused";

    /**
     * Code indicating that the requested resource resides at another URI temporarily using
     * the same method as in the request.
     */
    public final static int REDIRECT_307_TEMPORARY_REDIRECT = 307;
    /**
     * Status description indicating that the requested resource resides at another URI
     * temporarily using the same method as in the request.
     */
    public final static String REDIRECT_307_TEMPORARY_REDIRECT_DESC = "Temporary Redirect";

    /**
     * Code indicating that the HTTP request is invalid or cannot be understood.
     */
    public final static int CLIENT_ERROR_400_BAD_REQUEST = 400;
    /**
     * Status description indicating that the HTTP request is invalid or cannot be
     * understood.
     */
    public final static String CLIENT_ERROR_400_BAD_REQUEST_DESC = "Bad Request";

    /**
     * Code indicating that the requested resource is secured and requires authentication.
     */
    public final static int CLIENT_ERROR_401_UNAUTHORIZED = 401;
    /**
     * Status description indicating that the requested resource is secured and requires
     * authentication.
     */
    public final static String CLIENT_ERROR_401_UNAUTHORIZED_DESC = "Unauthorized";

    /**
     * Code indicating that payment is required to process the request.
     */
    public final static int CLIENT_ERROR_402_PAYMENT_REQUIRED = 402;
    /**
     * Status description indicating that payment is required to process the request.
     */
    public final static String CLIENT_ERROR_402_PAYMENT_REQUIRED_DESC = "Payment Required";

    /**
     * Code indicating that the server has refused to process the request because permission
     * is denied.
     */
    public final static int CLIENT_ERROR_403_FORBIDDEN = 403;
    /**
     * Status description indicating that the server has refused to process the request
     * because permission is denied.
     */
    public final static String CLIENT_ERROR_403_FORBIDDEN_DESC = "Forbidden";

    /**
     * Code indicating that the server has not found anything matching the requested URI.
     */
    public final static int CLIENT_ERROR_404_NOT_FOUND = 404;
    /**
     * Status description indicating that the server has not found anything matching the
     * requested URI.
     */
    public final static String CLIENT_ERROR_404_NOT_FOUND_DESC = "Not Found";

    /**
     * Code indicating that the requested method is not allowed.
     */
    public final static int CLIENT_ERROR_405_METHOD_NOT_ALLOWED = 405;
    /**
     * Status description indicating that the requested method is not allowed.
     */
    public final static String CLIENT_ERROR_405_METHOD_NOT_ALLOWED_DESC = "Method Not Allowed";

    /**
     * Code indicating that the requested resource cannot generate content in response to
     * the Accept-headers.
     */
    public final static int CLIENT_ERROR_406_NOT_ACCEPTABLE = 406;
    /**
     * Status description indicating that the requested resource cannot generate content in
     * response to the Accept-headers.
     */
    public final static String CLIENT_ERROR_406_NOT_ACCEPTABLE_DESC = "Not Acceptable";

    /**
     * Code indicating that the client has to authenticate itself using a proxy.
     */
    public final static int CLIENT_ERROR_407_PROXY_AUTHENTICATION_REQUIRED = 407;
    /**
     * Status description indicating that the client has to authenticate itself using a
     * proxy.
     */
    public final static String CLIENT_ERROR_407_PROXY_AUTHENTICATION_REQUIRED_DESC =
        "Proxy Authentication Required";

    /**
     * Code indicating that the client has taken too long to send its request.
     */
    public final static int CLIENT_ERROR_408_REQUEST_TIMEOUT = 408;
    /**
     * Status description indicating that the client has taken too long to send its request.
     */
    public final static String CLIENT_ERROR_408_REQUEST_TIMEOUT_DESC = "Request Timeout";

    /**
     * Code indicating that this request conflicts the current resource state.
     */
    public final static int CLIENT_ERROR_409_CONFLICT = 409;
    /**
     * Status description indicating that this request conflicts the current resource state.
     */
    public final static String CLIENT_ERROR_409_CONFLICT_DESC = "Conflict";

    /**
     * Code indicating that the requested resource is no longer available and has no
     * redirection address known.
     */
    public final static int CLIENT_ERROR_410_GONE = 410;
    /**
     * Status description indicating that the requested resource is no longer available and
     * has no redirection address known.
     */
    public final static String CLIENT_ERROR_410_GONE_DESC = "Gone";

    /**
     * Code indicating that the request must contain a "Content-Length" header.
     */
    public final static int CLIENT_ERROR_411_LENGTH_REQUIRED = 411;
    /**
     * Status description indicating that the request must contain a "Content-Length"
     * header.
     */
    public final static String CLIENT_ERROR_411_LENGTH_REQUIRED_DESC = "Length Required";

    /**
     * Code indicating that some preconditions have failed.
     */
    public final static int CLIENT_ERROR_412_PRECONDITION_FAILED = 412;
    /**
     * Status description indicating that some preconditions have failed.
     */
    public final static String CLIENT_ERROR_412_PRECONDITION_FAILED_DESC = "Precondition Failed";

    /**
     * Code indicating that the request size exceeds server limits.
     */
    public final static int CLIENT_ERROR_413_REQUEST_ENTITY_TOO_LARGE = 413;
    /**
     * Status description indicating that the request size exceeds server limits.
     */
    public final static String CLIENT_ERROR_413_REQUEST_ENTITY_TOO_LARGE_DESC =
        "Request Entity Too Large";

    /**
     * Code indicating that the request exceeds the URI limits of this server.
     */
    public final static int CLIENT_ERROR_414_REQUEST_URI_TOO_LONG = 414;
    /**
     * Status description indicating that the request exceeds the URI limits of this server.
     */
    public final static String CLIENT_ERROR_414_REQUEST_URI_TOO_LONG_DESC =
        "Request-URI Too Long";

    /**
     * Code indicating that the server does not support the media type of the content body.
     */
    public final static int CLIENT_ERROR_415_UNSUPPORTED_MEDIA_TYPE = 415;
    /**
     * Status description indicating that the server does not support the media type of the
     * content body.
     */
    public final static String CLIENT_ERROR_415_UNSUPPORTED_MEDIA_TYPE_DESC =
        "Unsupported Media Type";

    /**
     * Code indicating that the request can not be satisfied because the range
     * specified in the request header can not be matched by the servers current
     * document version.
     */
    public final static int CLIENT_ERROR_416_REQUESTED_RANGE_NOT_SATISFIABLE = 416;
    /**
     * Status description indicating that the request can not be satisfied because
     * the range specified in the request header can not be matched by the
     * servers current document version.
     */
    public final static String CLIENT_ERROR_416_REQUESTED_RANGE_NOT_SATISFIABLE_DESC =
        "Requested Range Not Satisfiable";
    
    /**
     * Code indicating that an expectation was declared in the request header but could not
     * be met by the server.
     */
    public final static int CLIENT_ERROR_417_EXPECTATION_FAILED = 417;
    /**
     * Status description indicating that an expectation was declared in the
     * request header but could not be met by the server.
     */
    public final static String CLIENT_ERROR_417_EXPECTATION_FAILED_DESC = "Expectation Failed";

    /**
     * Code indicating an unexpected error on the server that prevented it from completing
     * the request.
     */
    public final static int SERVER_ERROR_500_INTERNAL_SERVER_ERROR = 500;
    /**
     * Status description indicating an unexpected error on the server that prevented it
     * from completing the request.
     */
    public final static String SERVER_ERROR_500_INTERNAL_SERVER_ERROR_DESC = "Internal Server Error";

    /**
     * Code indicating that the server does not support a requested functionality.
     */
    public final static int SERVER_ERROR_501_NOT_IMPLEMENTED = 501;
    /**
     * Status description indicating that the server does not support a requested
     * functionality.
     */
    public final static String SERVER_ERROR_501_NOT_IMPLEMENTED_DESC = "Not Implemented";

    /**
     * Code indicating an error response from a remote server used by a gateway.
     */
    public final static int SERVER_ERROR_502_BAD_GATEWAY = 502;
    /**
     * Status description indicating an error response from a remote server used by a
     * gateway.
     */
    public final static String SERVER_ERROR_502_BAD_GATEWAY_DESC = "Bad Gateway";

    /**
     * Code indicating that the server is temporarily overloaded.
     */
    public final static int SERVER_ERROR_503_SERVICE_UNAVAILABLE = 503;
    /**
     * Status description indicating that the server is temporarily overloaded.
     */
    public final static String SERVER_ERROR_503_SERVICE_UNAVAILABLE_DESC = "Service Unavailable";

    /**
     * Code indicating that a gateway has timed out waiting for a remote server.
     */
    public final static int SERVER_ERROR_504_GATEWAY_TIMEOUT = 504;
    /**
     * Status description indicating that a gateway has timed out waiting for a remote
     * server.
     */
    public final static String SERVER_ERROR_504_GATEWAY_TIMEOUT_DESC = "Gateway Timeout";

    /**
     * Code indicating that the server does not support the requested HTTP version.
     */
    public final static int SERVER_ERROR_505_HTTP_VERSION_NOT_SUPPORTED = 505;
    /**
     * Status description indicating that the server does not support the requested HTTP
     * version.
     */
    public final static String SERVER_ERROR_505_HTTP_VERSION_NOT_SUPPORTED_DESC =
        "HTTP Version Not Supported";

    /**
     * Gets the status code.
     * @return Status code
     */
    public int getCode();
    /**
     * Gets the status description.
     * @return Status description
     */
    public String getDescription();
    
    /**
     * Gets the status as a formatted string.
     * @return Formatted status
     */
    public String format();
}
