/*
 * Loads env.properties from the classpath into one shared NestedProperties the first time the
 * class is used, and answers the server settings from it. A load failure is rethrown unchecked, so
 * class initialization itself fails. reload loads the file again into the same object.
 */
package com.melrilia.android.util;

import com.melrilia.common.exception.MelriliaRuntimeException;
import com.melrilia.common.util.NestedProperties;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Env {

    private static final String ENV_FILE = "env.properties";
    
    private static final Properties properties;
    
    static {
        properties = new NestedProperties();
        try {
            reload();
        } catch (IOException e) {
            throw new MelriliaRuntimeException(
                "Failed to load environment properties (" + ENV_FILE + ")"
            );
        }
    }

    public static void reload() throws IOException {
        InputStream in = Env.class.getClassLoader().getResourceAsStream(ENV_FILE);
        try {
            properties.load(in);
        } finally {
            in.close();
        }
    }
    
    public static String getApiServerName() {
        return properties.getProperty("api.server.name");
    }
    
    public static String getApiServerUrl() {
        return properties.getProperty("api.server.url");
    }

    private Env() {
    }

}
