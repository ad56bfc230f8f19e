/*
 * Serves in-memory resources: each inner map becomes a MapResourceHolder registered under the base
 * name and the locale part given by its outer key, such as "de_DE". Holders are handed out on
 * demand through getResource, or pushed into a pool's cache with addTo.
 */
package com.utils.i18n;

import com.google.common.collect.Maps;

import java.util.Map;

public class MapOfMapsResourceProvider implements ResourceProvider
{
    private final Map<ResourceLocale, MapResourceHolder> holders;

    private MapOfMapsResourceProvider( Map<ResourceLocale, MapResourceHolder> holders)
    {
        this.holders = holders;
    }

    public static MapOfMapsResourceProvider create(String baseName, Map<String,Map<String,String>> resourceMap)
    {
        Map<ResourceLocale, MapResourceHolder> holders = Maps.newHashMap();
        for(Map.Entry<String,Map<String,String>> e : resourceMap.entrySet())
        {
            MapResourceHolder resource = MapResourceHolder.fromMap(e.getKey(),e.getValue());
            holders.put(new ResourceLocale(baseName, e.getKey()), resource);
        }
        return new MapOfMapsResourceProvider(holders);
    }

    @Override public ResourceHolder getResource(ResourceLocale rl)
    {
        // Returns null for a locale with no map, so the pool can ask other providers.
        return holders.get(rl);
    }

    public void addTo(ResourcePool pool)
    {
        holders.forEach(pool::addResourceHolder);
    }
}
