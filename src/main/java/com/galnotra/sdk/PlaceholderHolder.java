/*
 * Declares an empty class with no fields or methods.
 */
package com.galnotra.sdk;

final class PlaceholderHolder
{
}
