/*
 * Static shortcuts that forward each lookup to the shared ResourcePool instance, so they share its
 * cache, providers and resource loader.
 */
package com.utils.i18n;

import java.util.Locale;

public class Resources
{
    public static ResourceHolder getResource( String baseName )
    {
        return ResourcePool.getInstance().getResourceImpl( baseName );
    }

    /**
     * Chains the resources of superclasses behind the class's own.
     */
    public static ResourceHolder getResource( Class<?> c )
    {
        return ResourcePool.getInstance().getResource( c );
    }

    public static ResourceHolder getResource( String baseName, Locale locale )
    {
        return ResourcePool.getInstance().getResource( baseName, locale );
    }

    public static ResourceHolder getResource( String baseName, Class<?> clazz )
    {
        return ResourcePool.getInstance().getResource( baseName, clazz );
    }
}
