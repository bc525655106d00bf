/*
 * Fixes the delimiter to "_" with non-word replacement on, so "myProperty" maps to "my_property".
 * One eagerly built instance is shared, and it is the strategy the Jackson serializer installs.
 */
package com.melrilia.android.protocol.serialization.json.jackson;

public class UnderscoreDelimitedPropertyNamingStrategy
    extends DelimitedPropertyNamingStrategy {

    public static final UnderscoreDelimitedPropertyNamingStrategy instance;

    public static UnderscoreDelimitedPropertyNamingStrategy getInstance() {
        return instance;
    }
    
    static {
        instance = new UnderscoreDelimitedPropertyNamingStrategy();
    }
    
    /**
     * Protected constructor since this is a singleton-style
     * pseudo-enum.
     */
    protected UnderscoreDelimitedPropertyNamingStrategy() {
        super("_");
    }
    
}
