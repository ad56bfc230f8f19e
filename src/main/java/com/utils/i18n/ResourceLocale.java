/*
 * Identifies a resource by base name plus locale and renders it as a file-style name such as
 * "messages_de_DE". It can be built from a Locale, from a locale suffix split on underscores, or
 * from a full name whose first underscore-separated part is the base name. equals and hashCode use
 * both parts, so it serves as the key for cached holders.
 */
package com.utils.i18n;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class ResourceLocale
{
    private final String baseName;
    private final Locale locale;

    public ResourceLocale( String baseName, Locale locale )
    {
        this.baseName = baseName;
        this.locale = locale;
    }

    public ResourceLocale( String baseName, String localePart )
    {
        this.baseName = baseName;
        // StringUtils.split drops empty pieces, so "de__DE" splits the same as "de_DE", and an
        // empty string gives the root locale.
        String[] split = StringUtils.split( localePart, '_' );
        locale = parseLocale( split, 0 );
    }

    public ResourceLocale( String fullName )
    {
        String[] split = StringUtils.split( fullName, "_" );
        if( split.length < 1 )
            throw new IllegalArgumentException();
        // A base name containing an underscore is cut at that underscore.
        baseName = split[0];
        locale = parseLocale( split, 1 );
    }

    private Locale parseLocale( String[] parts, int fromIndex )
    {
        // Zero to three parts map to root, language, language plus country, and all three; more
        // parts are rejected.
        if( parts.length == fromIndex )
            return new Locale( "" );
        else if( parts.length == fromIndex+1 )
            return new Locale( parts[fromIndex] );
        else if( parts.length == fromIndex+2 )
            return new Locale( parts[fromIndex], parts[fromIndex+1] );
        else if( parts.length == fromIndex+3 )
            return new Locale( parts[fromIndex], parts[fromIndex+1], parts[fromIndex+2] );
        else
            throw new IllegalArgumentException();
    }

    public String getLocalePart()
    {
        // A level is emitted only if every coarser level is set, so a locale with a country but no
        // language yields "".
        if( !locale.getLanguage().equals( "" ) )
            if( !locale.getCountry().equals( "" ) )
                if( !locale.getVariant().equals( "" ) )
                    return '_'+locale.getLanguage()+'_'+locale.getCountry()+'_'+locale.getVariant();
                else
                    return '_'+locale.getLanguage()+'_'+locale.getCountry();
            else
                return '_'+locale.getLanguage();
        else
            return "";
    }

    public String getFullName()
    {
        return baseName + getLocalePart();
    }

    @Override
    public boolean equals( Object o )
    {
        if( !(o instanceof ResourceLocale) )
            return false;
        ResourceLocale rl = (ResourceLocale)o;
        return baseName.equals( rl.baseName ) && locale.equals( rl.locale );
    }

    @Override
    public int hashCode()
    {
        return locale.hashCode()+baseName.hashCode();
    }

    public Locale getLocale()
    {
        return locale;
    }

    public String getBaseName()
    {
        return baseName;
    }

}
