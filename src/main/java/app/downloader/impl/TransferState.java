/*
 * Mutable holder for a transfer's pause flag, counters, name and size.
 */
package app.downloader.impl;

class TransferState {
    public boolean paused = false;
    public int count = 0;
    public int retries = 0;
    public String name;
    public long size = 0;
}
