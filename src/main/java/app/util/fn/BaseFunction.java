package app.util.fn;

import kotlin.Function;

/**
 * Declares nothing itself and only marks a type as a kotlin.Function.
 */
public interface BaseFunction extends Function {}
