/*
 * Callback for reporting download progress in sizes and for completion.
 */
package com.garravio.brinotra.updateapp;

public interface DownloadProgressListener {
    public void onDownloadSize(int downloadedSize, int totalSize);

    public void onFinish();
}
