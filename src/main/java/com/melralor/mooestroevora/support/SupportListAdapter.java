/*
 * Declares an empty class with no fields or methods.
 */
package com.melralor.mooestroevora.support;

public class SupportListAdapter
{
}
