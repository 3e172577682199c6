/*
 * Receives the outcome of a DownloadFileUtils download: either success with a null payload, or an
 * error whose exception may be null and whose message is empty.
 */
package com.tellarix.app.util;

public interface DownloadFileCallback {
    public void downloadSuccess(Object obj);

    public void downloadError(Exception e, String msg);

}
