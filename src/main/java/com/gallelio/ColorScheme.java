package com.gallelio;

public enum ColorScheme {
    DAY, SEPIA, NIGHT
}
