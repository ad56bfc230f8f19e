/*
 * Hands out a class loader on request; property loading asks it anew at each lookup.
 */
package com.utils.i18n;

public interface ClassLoaderProvider
{
    ClassLoader getClassLoader();
}
