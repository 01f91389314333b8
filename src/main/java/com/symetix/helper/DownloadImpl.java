package com.symetix.helper;

/**
 * Callback that receives the absolute path of a finished download.
 */
public interface DownloadImpl {
    public void isSuccess(String path);
}
