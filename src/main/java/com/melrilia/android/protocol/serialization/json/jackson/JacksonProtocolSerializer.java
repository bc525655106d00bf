/*
 * Implements the serializer contract with a Jackson ObjectMapper that names JSON keys through
 * UnderscoreDelimitedPropertyNamingStrategy, and every read and write delegates straight to that
 * one mapper. The default instance leaves null properties out of written JSON, while the test
 * instance writes them. The two therefore differ only in output, not in how they read.
 */
package com.melrilia.android.protocol.serialization.json.jackson;

import com.melrilia.android.protocol.serialization.ProtocolSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Serializer which uses underscore-delimited property names
 * (ex: getMyProperty() reads json entity property "my_property").
 */
public class JacksonProtocolSerializer
    implements ProtocolSerializer {

    private static JacksonProtocolSerializer instance = new JacksonProtocolSerializer();

    public static JacksonProtocolSerializer getInstance() {
        return instance;
    }

    /**
     * The holder class is initialized on the first call, so the test mapper is built only when
     * asked for and then reused.
     */
    public static JacksonProtocolSerializer getTestInstance() {
        return TestInstanceHolder.instance;
    }
    
    protected JacksonProtocolSerializer() {
        ObjectMapper objectMapper = new ObjectMapper();

        objectMapper.setPropertyNamingStrategy(
            UnderscoreDelimitedPropertyNamingStrategy.getInstance()
        );

        this.objectMapper = objectMapper;
        
        // Must follow the assignment above, since it changes the mapper's configuration in place.
        includeNullProperties(false);
        
    }

    private ObjectMapper objectMapper;

    /**
     * Alters the mapper shared by every user of this instance, so it belongs in setup before any
     * write, not between calls.
     */
    protected void includeNullProperties(boolean value) {
        objectMapper.getSerializationConfig().setSerializationInclusion(
            value ?
                JsonSerialize.Inclusion.ALWAYS :
                JsonSerialize.Inclusion.NON_NULL
        );
    }

    @Override
    public <E> E read(InputStream inputStream, Class<E> entityType)
        throws IOException {
        
        // Jackson's parse and mapping exceptions extend IOException, so bad input surfaces through
        // the declared exception.
        return objectMapper.readValue(inputStream, entityType);
        
    }

    @Override
    public <E> E read(Reader reader, Class<E> entityType) throws IOException {
        
        return objectMapper.readValue(reader, entityType);
        
    }
    
    @Override
    public <E> E read(String data, Class<E> entityType) throws IOException {

        return objectMapper.readValue(data, entityType);
        
    }

    @Override
    public void write(OutputStream outputStream, Object entity)
        throws IOException {
        
        objectMapper.writeValue(outputStream, entity);
        
    }

    @Override
    public void write(Writer writer, Object entity) throws IOException {
        
        objectMapper.writeValue(writer, entity);
        
    }

    @Override
    public String write(Object entity) throws IOException {

        return objectMapper.writeValueAsString(entity);
        
    }
    
    private static class TestInstanceHolder {
        
        protected static final JacksonProtocolSerializer instance;
        
        static {
            
            instance = new JacksonProtocolSerializer();

            instance.includeNullProperties(true);
            
        }
        
    }
    
}
