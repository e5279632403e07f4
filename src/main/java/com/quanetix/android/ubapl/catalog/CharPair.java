/*
 * Holds a pair of chars, hi and lo, with package access.
 */
package com.quanetix.android.ubapl.catalog;

class CharPair
{
    char hi;
    char lo;
}
