/*
 * Stand-in for the Fluid streaming library (com.subside.fluid), which no
 * registry serves: only what zmp calls, written from zmp's own code.
 */
package com.subside.fluid;

import java.util.Properties;

/** Fluid's settings: named properties and the input connector to stream from. */
public class Configuration {

    private final Properties properties = new Properties();

    /** The connector whose bytes Fluid streams. */
    public InputConnector inputConnectorInstance;

    public void setProperty(String key, String value) {
        properties.setProperty(key, value);
    }

    public String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }
}
