/*
 * A Properties whose load and loadFromXML expand ${key} placeholders in values using other keys of
 * the same set. Entries live in a private delegate Properties, and nearly every public method
 * forwards to it. Loading fills a clone of the delegate, resolves placeholders in that copy
 * through resolveNestedProperties and resolvePropertyHierarchy, and only then replaces the
 * delegate. A chain of references that loops back on itself raises CyclicReferenceException.
 */
package com.melrilia.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Enumeration;
import java.util.InvalidPropertiesFormatException;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NestedProperties extends Properties {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Matches ${name} where name is one or more characters other than braces, capturing name; in
     * ${${x}} only the inner ${x} matches, and ${} is not matched.
     */
    protected static final Pattern PROPERTY_PLACEHOLDER_PATTERN = 
        Pattern.compile("\\$\\{([^\\{\\}]+)\\}");
    
    /* Matchers how to quote regex replaces */
    protected static final String REGEX_REPLACE_VALUE_ESCAPE_VALUE = "\\\\$1";
    /**
     * Finds each $ or backslash so that REGEX_REPLACE_VALUE_ESCAPE_VALUE can put a backslash
     * before it, making replaceAll copy it literally.
     */
    protected static final Pattern REGEX_REPLACE_VALUE_ESCAPE_PATTERN =
        Pattern.compile("(\\$|\\\\)");

    
    /**
     * Holds every entry; the constructors leave the inherited table empty, and the overridden
     * methods all read or write this object instead.
     */
    private Properties delegate = null;

    public NestedProperties() {
        super();
        delegate = new Properties();
    }
    
    /**
     * Keys in defaults are seen by getProperty but not by containsKey or keySet, so placeholders
     * that name only a default key stay unexpanded on load.
     */
    public NestedProperties(Properties defaults) {
        super();
        delegate = new Properties(defaults);
    }
    
    /**
     * Resolving one key may rewrite others along its reference chain, which later iterations then
     * find with nothing left to expand.
     */
    protected void resolveNestedProperties(Properties properties) 
            throws CyclicReferenceException {
        for (Object propertyKey : properties.keySet()) {
            resolveNestedProperties(properties, (String)propertyKey);
        }
    }
    
    /**
     * Follows the first placeholder of each value downward, recording the chain, then substitutes
     * from the bottom up. Extra placeholders push the current key and the extra keys onto the
     * stack for later passes. Example: with a=x${b}, b=y${c} and c=z, the chain is a, b, c; c
     * stays z, b becomes yz and a becomes xyz.
     */
    protected void resolveNestedProperties(Properties properties, 
            String rootPropertyKey) throws CyclicReferenceException {
        Set<String> depthFirstEncounteredPropertyKeysSet = new LinkedHashSet<String>();
        // Popped last-in first. For a=${b}-${c} it receives a and then c, so c is resolved before
        // a is revisited to fill in ${c}.
        Stack<String> breadthPropertyKeysToResolve = new Stack<String>();
        
        breadthPropertyKeysToResolve.add(rootPropertyKey);
        
        while (!breadthPropertyKeysToResolve.isEmpty()) {
            /* Rotate through the properties in breadth-first search order */
            String depthFirstPropertyKey = breadthPropertyKeysToResolve.pop();
            
            // The cycle check covers only the current chain, so two keys that both refer to a
            // shared third key do not count as a cycle.
            depthFirstEncounteredPropertyKeysSet.clear();
            
            /* Descend depth-first down the property resolution tree. */
            do {
                depthFirstEncounteredPropertyKeysSet.add(depthFirstPropertyKey);
                
                String depthFirstPropertyValue = properties.getProperty(depthFirstPropertyKey);
                
                Matcher propertyMatcher = PROPERTY_PLACEHOLDER_PATTERN.matcher(depthFirstPropertyValue);
                
                String nextDepthFirstPropertyKey = null;
                
                /* Flag to ensure that we only copy the depthFirstPropertyKey
                 * onto the breadth-first processing stack if we have
                 * nested properties and only once.
                 */
                boolean haveMultipleNestedProperties = false; 
                
                while (propertyMatcher.find()) {
                    String nestedPropertyKey = propertyMatcher.group(1);
                    
                    // Placeholders naming a key that is not present are left in the text as they
                    // are.
                    if (properties.containsKey(nestedPropertyKey)) {
                        // A key already seen in this chain means a loop, as with a=${b} and
                        // b=${a}, or a=${a} on its own.
                        if (depthFirstEncounteredPropertyKeysSet.contains(nestedPropertyKey)) {
                            throw new CyclicReferenceException(
                                        "Cyclic reference between properties (" +
                                        depthFirstPropertyKey +
                                        ") and (" +
                                        nestedPropertyKey +
                                        ")"
                                    );                            
                        }
                        
                        if (nextDepthFirstPropertyKey == null) {
                            nextDepthFirstPropertyKey = nestedPropertyKey;
                        } else {
                            // The current key is pushed only once, however many extra placeholders
                            // it has, so a later pass revisits it after those keys are resolved.
                            if (!haveMultipleNestedProperties) {
                                breadthPropertyKeysToResolve.add(depthFirstPropertyKey);
                                haveMultipleNestedProperties = true;
                            }
                            
                            breadthPropertyKeysToResolve.add(nestedPropertyKey);
                        }
                    }
                }
                
                depthFirstPropertyKey = nextDepthFirstPropertyKey;
            } while(depthFirstPropertyKey != null);
            
            // The set keeps insertion order, so copying it onto a stack puts the deepest key on
            // top for resolvePropertyHierarchy.
            if (!depthFirstEncounteredPropertyKeysSet.isEmpty()) {
                Stack<String> depthFirstEncounteredPropertyKeysStack = new Stack<String>();
                
                for (String propertyKey : depthFirstEncounteredPropertyKeysSet) {
                    depthFirstEncounteredPropertyKeysStack.add(propertyKey);
                }
                                
                resolvePropertyHierarchy(depthFirstEncounteredPropertyKeysStack, properties);
            }
        }
    }
    
    /**
     * Pops the deepest key first and takes its value as it stands. For each shallower key it
     * replaces every ${previous key} with the value just resolved and stores the result back.
     * Expects at least one key, since pop on an empty stack throws EmptyStackException.
     */
    protected void resolvePropertyHierarchy(Stack<String> propertyKeys, 
            Properties properties) {
        String previousPropertyKey   = propertyKeys.pop();
        String previousPropertyValue = properties.getProperty(previousPropertyKey);
        
        while(!propertyKeys.empty()) {
            String propertyKey = propertyKeys.pop();
            
            String resolvedPropertyValue = properties.getProperty(propertyKey);
            
            // Only the placeholder for the key directly below is replaced here; other placeholders
            // in the same value wait for a later pass.
            resolvedPropertyValue =
                resolvedPropertyValue.replaceAll(
                        getPropertyPlaceholderRegex(previousPropertyKey), 
                        escapeRegexReplaceValue(previousPropertyValue));
            
            properties.put(propertyKey, resolvedPropertyValue);
            
            previousPropertyKey   = propertyKey;
            previousPropertyValue = resolvedPropertyValue;
        }
    }
    
    /**
     * Pattern.quote makes the key match literally, so in a key such as a.b the dot does not stand
     * for any character.
     */
    protected String getPropertyPlaceholderRegex(String propertyName) {
        if (propertyName == null) {
            throw new NullPointerException("Null property name");
        }
        
        return Pattern.quote("${" + propertyName + "}");
    }
    
    /**
     * Example: the value $5 becomes \$5, so replaceAll inserts $5 literally instead of reading it
     * as a group reference; null passes through as null.
     */
    protected String escapeRegexReplaceValue(String replaceValue) {
        return replaceValue == null ? null :
            REGEX_REPLACE_VALUE_ESCAPE_PATTERN.matcher(replaceValue).
                replaceAll(REGEX_REPLACE_VALUE_ESCAPE_VALUE);
    }
    
    /* We use the delegate pattern to maintain the semantics of the base class */

    @Override
    public void clear() {
        delegate.clear();
    }

    /**
     * The copied entries become the defaults of the new delegate, so the clone returns them from
     * getProperty but not from get, keySet or size.
     */
    @Override
    public Properties clone() {
        return new NestedProperties( (Properties)delegate.clone() );
    }

    public boolean contains(Object value) {
        return delegate.contains(value);
    }

    public boolean containsKey(Object key) {
        return delegate.containsKey(key);
    }

    public boolean containsValue(Object value) {
        return delegate.containsValue(value);
    }

    public Enumeration<Object> elements() {
        return delegate.elements();
    }

    public Set<java.util.Map.Entry<Object, Object>> entrySet() {
        return delegate.entrySet();
    }

    public boolean equals(Object object) {
        return delegate.equals(object);
    }

    public Object get(Object key) {
        return delegate.get(key);
    }

    public String getProperty(String name, String defaultValue) {
        return delegate.getProperty(name, defaultValue);
    }

    public String getProperty(String name) {
        return delegate.getProperty(name);
    }

    public int hashCode() {
        return delegate.hashCode();
    }

    public boolean isEmpty() {
        return delegate.isEmpty();
    }

    public Set<Object> keySet() {
        return delegate.keySet();
    }

    public Enumeration<Object> keys() {
        return delegate.keys();
    }

    public void list(PrintStream out) {
        delegate.list(out);
    }

    public void list(PrintWriter writer) {
        delegate.list(writer);
    }

    /**
     * Works on a copy, so if reading or resolution throws, including CyclicReferenceException, the
     * current entries stay unchanged. New values may refer to keys loaded earlier, since the copy
     * holds them too.
     */
    public void load(InputStream inputStream) throws IOException {
        Properties newProperties = (Properties)delegate.clone();
        
        newProperties.load(inputStream);
        
        resolveNestedProperties(newProperties);
        
        delegate = newProperties;
    }

    public void loadFromXML(InputStream inputStream) throws IOException, InvalidPropertiesFormatException {
        Properties newProperties = (Properties)delegate.clone();
        
        newProperties.loadFromXML(inputStream);
        
        resolveNestedProperties(newProperties);
        
        delegate = newProperties;
    }

    public Enumeration<?> propertyNames() {
        return delegate.propertyNames();
    }

    /**
     * Stores the value as given; placeholders are expanded only by load and loadFromXML.
     */
    public Object put(Object key, Object value) {
        return delegate.put(key, value);
    }

    public void putAll(Map<? extends Object, ? extends Object> map) {
        delegate.putAll(map);
    }

    public Object remove(Object key) {
        return delegate.remove(key);
    }

    public void save(OutputStream out, String comment) {
        delegate.save(out, comment);
    }

    public Object setProperty(String name, String value) {
        return delegate.setProperty(name, value);
    }

    public int size() {
        return delegate.size();
    }

    public void store(OutputStream out, String comment) throws IOException {
        delegate.store(out, comment);
    }

    public void storeToXML(OutputStream os, String comment, String encoding) throws IOException {
        delegate.storeToXML(os, comment, encoding);
    }

    public void storeToXML(OutputStream os, String comment) throws IOException {
        delegate.storeToXML(os, comment);
    }

    public String toString() {
        return delegate.toString();
    }

    public Collection<Object> values() {
        return delegate.values();
    }

    /**
     * Extends IOException so load and loadFromXML can throw it under their existing throws
     * clauses; as an inner class it is created from within a NestedProperties instance.
     */
    public class CyclicReferenceException extends IOException {
        private static final long serialVersionUID = 1L;

        public CyclicReferenceException() {
            super();
        }
        public CyclicReferenceException(String message) {
            super(message);
        }
    }
}
