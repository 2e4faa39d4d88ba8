package com.qualara.utilities.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings read from <code>config.properties</code> in the folder named by the
 * <code>config.folder.path</code> system property (default the working directory).
 */
public final class Config
{
    private Config()
    {
    }

    /**
     * @param key setting name
     * @return the value of the key, or null when the file or the key is missing
     */
    public static String getString(String key)
    {
        // The file is read again on every call, so edits to it or to config.folder.path show up
        // without a restart.
        final File file = new File(System.getProperty("config.folder.path", "."), "config.properties");
        final Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file))
        {
            properties.load(in);
        }
        catch (IOException e)
        {
            // A missing or unreadable file is treated like a missing key, so callers get null
            // either way.
            return null;
        }
        return properties.getProperty(key);
    }
}
