package com.utils.i18n;

import java.util.Iterator;
import java.util.Map;

/**
 * Read-only key/value lookup with fallback to a parent holder.
 */
public interface ResourceHolder
    extends Iterable<Map.Entry<String,String>>
{
    /**
     * Return a String from the Resource with the key. If it does not exist
     * it will return the key itself. If it does exist it will return
     * it and if the same string is returned twice it will be the same object.
     * @param key The key to look up in the resource
     * @return The string in the resource with the key or the key
     */
    String getString( String key );

    /**
     * Return an object (a String object if it exists) for the object associated
     * with the key. If the key is not present, a ResourceNotFoundException
     * will be thrown. If the same key is given a second time, the same
     * object will be returned.
     * @throws ResourceNotFoundException
     */
    String getObject( String key );

    /**
     * Iterates also over all elements of the parents.
     */
    Iterator<Map.Entry<String,String>> deepIterator();

    /**
     * Returns the properties of this resource as an unmodifiable Map,
     * without the properties of the parents.
     */
    Map<String,String> asMap();

    /**
     * Like getObject, but null instead of an exception when no holder in the chain has the key.
     */
    String getObjectOrNull(String key);

    ResourceHolder getParent();

    /**
     * Implementations may reject a parent whose chain already contains this holder.
     */
    void setParent( ResourceHolder rp );

    int deepSize();
}
