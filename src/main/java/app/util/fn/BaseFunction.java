package app.util.fn;

import q2.c_2;

/**
 * Declares nothing itself and only marks a type as a c_2.
 */
public interface BaseFunction extends c_2 {}
