/*
 * Loads the holder for one base name and locale; null means none.
 */
package com.utils.i18n;

public interface ResourceProvider
{
    ResourceHolder getResource(ResourceLocale rl);
}
