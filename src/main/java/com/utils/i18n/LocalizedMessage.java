/*
 * Builds display text from a template by replacing $name tokens with values set on the message and
 * %name tokens with resource strings that are rendered the same way. Values and the
 * token-to-property-key map are set first. renderMessage then renders once and caches the result
 * until a setter changes something. %-lookups go through the ResourceHolder given at creation; for
 * a literal created without one, that is an empty holder that echoes keys back.
 */
package com.utils.i18n;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalizedMessage
{
    private final String                 message;
    private final ResourceHolder         resourceHolder;

    /**
     * Token name to replacement text; numbers are stored in decimal string form.
     */
    private final Map<String, String>    values        = Maps.newHashMap();
    /**
     * %-token name to the resource key whose text replaces the token.
     */
    private final Map<String, String>    keymap        = Maps.newHashMap();

    /**
     * Cached render; null means stale, so the next renderMessage rebuilds it.
     */
    private String                       renderedMessage;

    /**
     * Counts replacements made by every render that actually runs and is never reset, so a
     * re-render after a change adds to the earlier count.
     */
    private int replacedTokenCount = 0;

    private static Pattern regexp;

    static
    {
        // A token is $ or % followed by one or more ASCII letters or digits, so in "$n." the dot
        // ends the token.
        regexp = Pattern.compile( "([$%][a-zA-Z0-9]+)" );
    }

    private LocalizedMessage( ResourceHolder res, String message )
    {
        this.message = message;
        this.resourceHolder = res;
    }

    public static LocalizedMessage createWithKey( ResourceHolder res, String messageKey )
    {
        // Resolves the key once at creation; MapResourceHolder-based holders return the key itself
        // when it is missing, so the key text becomes the template.
        return new LocalizedMessage( res, res.getString( messageKey ) );
    }

    public static LocalizedMessage createWithLiteral( String message )
    {
        return new LocalizedMessage( MapResourceHolder.empty(), message );
    }

    public static LocalizedMessage createWithLiteral( ResourceHolder res, String message )
    {
        return new LocalizedMessage( res, message );
    }

    public void setValue( String key, String value )
    {
        // Only a new or different value clears the cache; setting the same value again keeps the
        // rendered text.
        String old = values.put( key, value );
        if( old == null || !old.equals( value ) )
            renderedMessage = null;
    }
    public void setValue( String key, int value )
    {
        String cur = Integer.toString( value );
        String old = values.put( key, cur );
        if( old == null || !old.equals( cur ) )
            renderedMessage = null;
    }
    public void setValue( String key, long value )
    {
        String cur = Long.toString( value );
        String old = values.put( key, cur );
        if( old == null || !old.equals( cur ) )
            renderedMessage = null;
    }
    public String getValue(String key)
    {
    	return values.get(key);
    }

    public void setPropertyKey( String key, String toKey )
    {
        String old = keymap.put( key, toKey );
        if( old == null || !old.equals( toKey ) )
            renderedMessage = null;
    }

    public String getPropertyKey( String key )
    {
        return keymap.get( key );
    }

    public ResourceHolder getResourceHolder()
    {
        return resourceHolder;
    }

    public String renderMessage()
    {
        if( renderedMessage == null )
            renderedMessage = renderMessageRec( resourceHolder, message );
        return renderedMessage;
    }

    private String renderMessageRec( ResourceHolder res, String message )
    {
        StringBuilder buf = new StringBuilder();
        Matcher matcher = regexp.matcher( message );

        int lastEnd = 0;

        // Example: with value n=3, key map g=msg.greet and msg.greet = "Hi $n", the template "%g:
        // $n items" becomes "Hi 3: 3 items" and adds three to the count.
        while( matcher.find() )
        {
            String match = matcher.group();
            char type = match.charAt( 0 );
            String token = match.substring( 1 );
            String value = getValue( token );
            // Copies the literal text between the previous token and this one.
            buf.append( message.substring( lastEnd, matcher.start() ) );
            if( type == '$' )
            {
                if( value != null )
                {
                    buf.append( value );
                    ++replacedTokenCount;
                }
                else
                {
                    // An unset $-token is kept verbatim, so missing values stay visible in the
                    // output.
                    buf.append( match );
                }
            }
            else if( type == '%' )
            {
                String otherToken = getPropertyKey( token );
                value = res.getString( otherToken );
                // The resource text is rendered with the same values and key map, so it can
                // contain tokens of its own.
                buf.append( renderMessageRec( res, value ) );
                ++replacedTokenCount;
            }
            lastEnd = matcher.end();
        }
        // Appends whatever follows the last token, or the whole template if none matched.
        buf.append( message.substring( lastEnd, message.length() ) );
        return buf.toString();
    }

    @Override
    public String toString()
    {
        return renderMessage();
    }

    public int getReplacedTokenCount()
    {
        return replacedTokenCount;
    }



}
