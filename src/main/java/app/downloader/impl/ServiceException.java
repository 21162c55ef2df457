/*
 * Checked exception keeping a code and message in its own fields; getMessage() returns null
 * because super() gets none.
 */
package app.downloader.impl;

public class ServiceException extends Exception {
    int code;
    String message;

    public ServiceException(int aCode, String aMessage) {
        super();
        code = aCode;
        message = aMessage;
    }
}
