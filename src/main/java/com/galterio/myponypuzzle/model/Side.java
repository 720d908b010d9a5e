package com.galterio.myponypuzzle.model;

/**
 * Shape of one side of a puzzle piece: a tab sticking out, a slot cut in, or flat at the border.
 */
public enum Side {
    MALE,
    FEMALE,
    FLAT
}
