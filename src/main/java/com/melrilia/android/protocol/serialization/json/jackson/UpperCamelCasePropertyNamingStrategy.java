/*
 * Maps each property name to the same text with its first character upper-cased and the rest
 * untouched, so "inputField" becomes "InputField" and "url" becomes "Url". Fields, getters and
 * setters all go through one conversion, so a property is read and written under one JSON key. A
 * single eagerly built instance is shared.
 */
package com.melrilia.android.protocol.serialization.json.jackson;

import org.codehaus.jackson.map.MapperConfig;
import org.codehaus.jackson.map.PropertyNamingStrategy;
import org.codehaus.jackson.map.introspect.AnnotatedField;
import org.codehaus.jackson.map.introspect.AnnotatedMethod;

/**
 * Useful when serializing from common camel case (ex: inputField) to
 * upper camel case (ex: InputField).
 */
public class UpperCamelCasePropertyNamingStrategy extends
        PropertyNamingStrategy {
    private static final UpperCamelCasePropertyNamingStrategy instance;

    public static UpperCamelCasePropertyNamingStrategy getInstance() {
        return instance;
    }

    static {
        instance = new UpperCamelCasePropertyNamingStrategy();
    }

    protected UpperCamelCasePropertyNamingStrategy() {
    }

    @Override
    public String nameForField(MapperConfig<?> config,
            AnnotatedField field, String defaultName) {
        return convertPropertyName(defaultName);
    }

    @Override
    public String nameForGetterMethod(MapperConfig<?> config,
            AnnotatedMethod method, String defaultName) {
        return convertPropertyName(defaultName);
    }

    @Override
    public String nameForSetterMethod(MapperConfig<?> config,
            AnnotatedMethod method, String defaultName) {
        return convertPropertyName(defaultName);
    }

    protected String convertPropertyName(String defaultName) {

        String convertedName = null;

        if (defaultName != null) {

            // Null and empty names pass through, which also keeps the first-character access below
            // in range.
            if (defaultName.length() == 0) {
                convertedName = defaultName;
            } else {
                char[] chars = defaultName.toCharArray();
                // A first character with no upper-case form, such as "_" in "_id", is left as it
                // is.
                chars[0] = Character.toUpperCase(chars[0]);
                convertedName = String.valueOf(chars);
            }

        }

        return convertedName;

    }

}
