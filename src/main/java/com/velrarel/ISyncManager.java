/*
 * Contract for toggling automatic sync and starting a sync.
 */
package com.velrarel;

public interface ISyncManager {

    boolean isAutoSyncEnabled();
    void setAutoSync(boolean autoSync);
    void triggerSync(boolean silent);
}
