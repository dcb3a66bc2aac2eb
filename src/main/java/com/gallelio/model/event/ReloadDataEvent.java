package com.gallelio.model.event;

/**
 * Posted on EventBus when the reader settings change and the pages must be drawn again.
 */
public class ReloadDataEvent {
}
