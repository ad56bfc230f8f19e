/*
 * Loads a resource from a ".lang" file found through the supplied class loader, parsed by
 * Utf8Property into a MapResourceHolder named by the full resource name.
 */
package com.utils.i18n;

import com.utils.Utf8Property;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utf8PropertyResourceProvider
    implements ResourceProvider
{
    private static final Logger logger = LoggerFactory.getLogger(Utf8PropertyResourceProvider.class);

    private ClassLoaderProvider clp;

    public Utf8PropertyResourceProvider( ClassLoaderProvider clp )
    {
        this.clp = clp;
    }

    @Override
    public ResourceHolder getResource(ResourceLocale rl)
    {
        // Example: base name "com.app.Msg" with locale de_DE becomes "com/app/Msg_de_DE.lang".
        String resourceName = rl.getFullName().replaceAll( "\\.", "\\/" ) + ".lang";

        // The class loader is requested on every call, so a provider can follow a loader that
        // changes.
        InputStream in = clp.getClassLoader().getResourceAsStream( resourceName );
        if( in == null )
            return null;
        try
        {
            Utf8Property prop = new Utf8Property( in );
            return new MapResourceHolder( rl.getFullName(), prop );
        }
        catch( IOException e )
        {
            logger.error( "Unable to load resource", e );
            // A read failure is logged and treated like a missing file, so the pool moves on to
            // the next provider.
            return null;
        }
    }
}
