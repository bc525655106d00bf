/*
 * Declares the contract for turning entities into a wire format and back. Each read names the
 * class to build, so the result comes back typed. Each write either fills a byte or character sink
 * or returns the text, so callers depend on this contract rather than on a concrete format.
 */
package com.melrilia.android.protocol.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * Defines protocol-independent behavior for reading and writing
 * messages (entities). Implementations are to handle a particular
 * protocol (such as JSON) and provide instances of the serializer.
 */
public interface ProtocolSerializer {
    
    <E> E read(InputStream inputStream, Class<E> entityType)
        throws IOException;
    
    <E> E read(Reader reader, Class<E> entityType)
        throws IOException;
    
    <E> E read(String data, Class<E> entityType)
        throws IOException;

    
    void write(OutputStream outputStream, Object entity)
        throws IOException;
    
    void write(Writer writer, Object entity)
        throws IOException;
    
    String write(Object entity)
        throws IOException;
    
}
