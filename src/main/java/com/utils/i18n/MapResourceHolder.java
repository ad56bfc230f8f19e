/*
 * Holds key-to-string entries in a map and falls back along a chain of parent holders when a key
 * is missing. getObjectOrNull walks the chain. On a miss, getString returns the key itself and
 * getObject throws ResourceNotFoundException. The parent link is read and written under the
 * ResourcePool class lock. setParent refuses any link that would make the chain loop back to this
 * holder.
 */
package com.utils.i18n;

import com.google.common.collect.Iterators;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapResourceHolder
    implements ResourceHolder
{
    private static final Logger logger = LoggerFactory.getLogger(MapResourceHolder.class);

    private final String             name;
    private final Map<String, String> map;

    /**
     * Next holder to search on a miss; null ends the chain.
     */
    private ResourceHolder             parent;

    public static ResourceHolder empty()
    {
        // A fresh entry-less holder on each call: getString echoes the key, while getObjectOrNull,
        // and so getObject, throws instead of searching a parent.
        return new MapResourceHolder("empty", Collections.EMPTY_MAP)
        {
            @Override public String getObjectOrNull( String key )
            {
                throw new ResourceNotFoundException("Resource not found: key=" + key);
            }
            @Override public String getString( String key )
            {
                return key;
            }
        };
    }

    public static MapResourceHolder fromMap(String name,Map<String,String> map)
    {
        return new MapResourceHolder(name, map);
    }

    protected MapResourceHolder( String name, Map<String,String> map )
    {
        if( map == null )
            throw new IllegalArgumentException( "Argument 'map' may not be null." );
        this.name = name;
        // The map is kept by reference, so later changes to it show through lookups and asMap.
        this.map = map;
    }

    @Override
    public String getString( String key )
    {
        String ret = getObjectOrNull( key );
        if( ret != null )
            return ret;
        // Example: a miss on "title" at every level of the chain yields "title".
        return key;
    }

    @Override
    public String getObject( String key )
    {
        String ret = getObjectOrNull( key );
        if( ret != null )
            return ret;
        throw new ResourceNotFoundException( "Resource not found: key="+key );
    }

    @Override
    public String getObjectOrNull( String key )
    {
        {
            String obj = map.get( key );
            if( obj != null )
                return obj;
        }
        ResourceHolder parent = getParent();
        if( parent == null )
        {
            if( logger.isDebugEnabled() )
                logger.debug( "Localization object {}, no further parents", key );
            return null;
        }
        if( logger.isDebugEnabled() )
            logger.debug( "Localization object {}, searching parent", key );
        // Recurses once per level, so lookup cost grows with chain length.
        return parent.getObjectOrNull( key );
    }

    @Override
    public Iterator<Map.Entry<String,String>> iterator()
    {
        // The unmodifiable view keeps callers from changing the map through Map.Entry.setValue.
        Map<String,String> immutableMap = Collections.unmodifiableMap( map );
        Set<Map.Entry<String,String>> entrySet = immutableMap.entrySet();
        return entrySet.iterator();
    }

    @Override
    public Iterator<Map.Entry<String,String>> deepIterator()
    {
        // Own entries come first, then each parent's, so a key overridden at this level appears
        // again from the parent.
        return Iterators.concat( iterator(), getParentIterator() );
    }

    private Iterator<Map.Entry<String,String>> getParentIterator()
    {
        ResourceHolder localParent = getParent();
        if( localParent == null )
            return Collections.emptyIterator();
        return localParent.deepIterator();
    }

    @Override
    public int deepSize()
    {
        // Sums the sizes of all levels, so a key present at two levels counts twice.
        int size = map.size();
        ResourceHolder localParent = getParent();
        if( localParent != null )
            size += localParent.deepSize();
        return size;
    }

    @Override
    public Map<String,String> asMap()
    {
        return Collections.unmodifiableMap( map );
    }

    @Override
    public ResourceHolder getParent()
    {
        // Locks the ResourcePool class rather than this object, so every MapResourceHolder shares
        // one lock for its parent link.
        synchronized( ResourcePool.class )
        {
            return parent;
        }
    }

    @Override
    public void setParent( ResourceHolder rp )
    {
        synchronized( ResourcePool.class )
        {
            {
                // Walks up from the new parent; meeting this holder means the link would close a
                // loop. Example: with A as the parent of B, A.setParent(B) finds A as B's parent
                // and throws.
                ResourceHolder lastParent = rp;
                while( lastParent != null )
                {
                    if( lastParent == this )
                        throw new IllegalArgumentException( "Cycle detected when setting parent to "+rp+" in "+this );
                    lastParent = lastParent.getParent();
                }
            }
            parent = rp;
        }
    }

    @Override
    public String toString()
    {
        return "MapResourceHolder[name="+name+"]";
    }
}
