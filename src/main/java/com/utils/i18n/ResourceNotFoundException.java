package com.utils.i18n;

/**
 * Thrown when no holder in a resource chain has the requested key.
 */
public class ResourceNotFoundException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so lookup methods can throw it without declaring it.
     */
    public ResourceNotFoundException( String message )
    {
        super( message );
    }
}
