/*
 * Enumerates three change kinds: NEW, DELETE and MODIFY.
 */
package com.gallelio.model;

public enum HighLightAction {
    NEW, DELETE, MODIFY
}
