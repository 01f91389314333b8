package com.symetix.helper;

/**
 * Callback that receives the absolute path of a finished download, or null when it failed.
 */
public interface DownloadImpl {
    public void isSuccess(String path);
}
