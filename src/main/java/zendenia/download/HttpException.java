package zendenia.download;

/**
 * An HTTP response outside 2xx (after redirects); statusCode holds the response code.
 */
public class HttpException extends Exception {

    public final int statusCode;

    public HttpException(int statusCode) {
        super("HTTP " + statusCode);
        this.statusCode = statusCode;
    }
}
