/*
 * Finds and caches resource holders by base name and locale, asking a list of ResourceProviders in
 * order and keeping the first holder found for each ResourceLocale. A lookup fetches the root,
 * language and full-locale levels and links them child to parent, so a miss at "de_DE" falls back
 * to "de" and then to the root. The shared instance starts with one property-file provider whose
 * class loader is read from resourceLoader at each load. Cache access and chain building run under
 * the pool's monitor, while holders guard their parent links with the ResourcePool class lock.
 */
package com.utils.i18n;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.annotation.concurrent.GuardedBy;

public final class ResourcePool
{
    private static final ResourcePool GLOBAL_INSTANCE = createDefaultInstance();

    /**
     * Read at each load through resourceLoaderProvider, so setResourceLoader changes where later
     * uncached lookups read from.
     */
    private       ClassLoader      resourceLoader = ClassLoader.getSystemClassLoader();
    private final ClassLoaderProvider resourceLoaderProvider = new MyClassLoaderProvider();

    @GuardedBy( "this" )
    private final Map<ResourceLocale, ResourceHolder> holders = Maps.newHashMap();

    private final Vector<ResourceProvider> resprovs = new Vector<>();

    private static ResourcePool createDefaultInstance()
    {
        ResourcePool pool = new ResourcePool();
        pool.registerResourceProvider( new Utf8PropertyResourceProvider( pool.resourceLoaderProvider ) );
        return pool;
    }

    public static ResourcePool getInstance()
    {
        return GLOBAL_INSTANCE;
    }

    public ClassLoader getResourceLoader()
    {
        return this.resourceLoader;
    }

    public void setResourceLoader( ClassLoader resourceLoader )
    {
        this.resourceLoader = resourceLoader;
    }

    private final class MyClassLoaderProvider implements ClassLoaderProvider
    {
        @Override
        public ClassLoader getClassLoader()
        {
            return resourceLoader;
        }
    }

    public void registerResourceProvider( ResourceProvider resprov )
    {
        resprovs.add( resprov );
    }

    public static ResourceHolder getResource( String baseName )
    {
        return getInstance().getResourceImpl( baseName );
    }

    public ResourceHolder getResourceImpl( String baseName )
    {
        return getResource( resprovs, baseName, Locale.getDefault() );
    }

    public ResourceHolder getResource( String baseName, Locale locale )
    {
        return getResource( resprovs, baseName, locale );
    }

    public static ResourceHolder getResourceWithLocale( String baseName, Locale locale )
    {
        return getInstance().getResourceImpl( baseName, locale );
    }

    public ResourceHolder getResourceImpl( String baseName, Locale locale )
    {
        return getResource( resprovs, baseName, locale );
    }

    public ResourceHolder getResource( String baseName, Class<?> c )
    {
        // Providers using the class's loader are asked before the registered ones.
        List<ResourceProvider> localResprovs = Lists.newArrayList();
        localResprovs.add( new Utf8PropertyResourceProvider( new ClassLoaderProvider()
        {
            @Override
            public ClassLoader getClassLoader()
            {
                return c.getClassLoader();
            }
        } ) );
        localResprovs.addAll( resprovs );
        return getResource( localResprovs, baseName, Locale.getDefault() );
    }

    /**
     * Chains the class's resource to those of its superclasses, nearest first, skipping
     * superclasses whose resource is empty at every locale level.
     */
    public ResourceHolder getResource( Class<?> c )
    {
        synchronized( this )
        {
            // Only the class's own loader is searched, not the registered providers; a bootstrap
            // class has a null loader and so gets no providers.
            ResourceHolder ret = getResource( c.getName(), c.getClassLoader() );
            if( ret == null )
                throw new IllegalArgumentException();
            // Stops before Object, so its resource is never chained.
            outer: for( c = c.getSuperclass(); !(c == null || c == Object.class); c = c.getSuperclass() )
            {
                ResourceHolder ret2 = getResource( c.getName(), c.getClassLoader() );
                // The superclass holder's fallback levels count too, not only its own entries.
                if( ret2.deepIterator().hasNext() )
                {
                    // Walks to the end of the chain and hangs the superclass chain there; if the
                    // walk meets ret2, an earlier call already linked it, so ret is returned as
                    // is. Example: for B extends A, B's levels continue into A's levels, so B's
                    // keys shadow A's.
                    ResourceHolder lastParent = ret;
                    do
                    {
                        if( lastParent.getParent() == null )
                        {
                            // This mutates a cached holder, so every later lookup of that base
                            // name also falls back to the superclass resource.
                            lastParent.setParent( ret2 );
                            continue outer;
                        }
                        lastParent = lastParent.getParent();
                    } while( lastParent != ret2 );
                    return ret;
                }
            }
            return ret;
        }
    }

    public ResourceHolder getResource( String baseName, final ClassLoader cl )
    {
        Vector<ResourceProvider> rp = new Vector<>();
        // A null loader leaves the provider list empty, so only cached holders can be found.
        if( cl != null )
        {
            rp.add( new Utf8PropertyResourceProvider( new ClassLoaderProvider()
            {
                @Override
                public ClassLoader getClassLoader()
                {
                    return cl;
                }
            } ) );
        }
        return getResource( rp, baseName, Locale.getDefault() );
    }

    @GuardedBy( "this" )
    private ResourceHolder getResourceInLocale( List<ResourceProvider> resp, String baseName, Locale locale )
    {
        ResourceLocale rl = new ResourceLocale( baseName, locale );
        // A cached holder wins even if this provider list would find a different one.
        ResourceHolder rh = holders.get( rl );
        if( rh != null )
            return rh;
        ResourceHolder holder = null;
        for( ResourceProvider rp : resp )
        {
            holder = rp.getResource( rl );
            if( holder != null )
            {
                holders.put( rl, holder );
                break;
            }
        }
        return holder;
    }

    public ResourceHolder getResource( List<ResourceProvider> resp, String baseName, Locale locale )
    {
        synchronized( this )
        {
            ResourceHolder rh_root;
            ResourceHolder result;
            // The root level uses an empty language and country.
            result = rh_root = getResourceInLocale( resp, baseName, new Locale( "", "" ) );
            ResourceHolder rh_spec1 = getResourceInLocale( resp, baseName, new Locale( locale.getLanguage(), "" ) );
            // With an empty language this lookup repeats the root key and gets the same cached
            // holder, which must not become its own parent.
            if( !(rh_spec1 == null || rh_spec1 == rh_root) )
            {
                // Re-linking a cached holder changes it for every caller sharing it.
                rh_spec1.setParent( rh_root );
                result = rh_spec1;
            }
            ResourceHolder rh_spec2 = getResourceInLocale( resp, baseName, locale );
            // For a language-only locale the full lookup repeats the language key, so the same
            // cached holder comes back and is left unlinked.
            if( !(rh_spec2 == null || rh_spec2 == rh_spec1) )
            {
                // fall back to the most specific holder found so far
                rh_spec2.setParent( result );
                result = rh_spec2;
            }
            if( result == null )
            {
                // This holder is not cached and has no entries, so getString echoes keys and
                // getObject throws.
                result = new MapResourceHolder( "empty", new HashMap<String,String>() );
            }
            return result;
        }
    }

    public void addResourceHolder( ResourceLocale rl, ResourceHolder holder )
    {
        synchronized( this )
        {
            // Preloads the cache, so this holder shadows every provider for that base name and
            // locale.
            holders.put( rl, holder );
        }
    }

}
