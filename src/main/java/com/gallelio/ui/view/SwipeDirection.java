package com.gallelio.ui.view;

/**
 * Swipe directions. ALL means both sides and NONE means neither.
 */
public enum SwipeDirection {
    ALL, NONE, LEFT, RIGHT
}
