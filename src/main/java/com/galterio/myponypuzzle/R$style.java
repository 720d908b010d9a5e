/*
 * Final class with no members; its private constructor stops any instance being made.
 */
package com.galterio.myponypuzzle;

public final class R$style
{
    private R$style(){}
}
