/*
 * Checks that ConfigUtils.buildConfiguration loads a core-site.xml from the located config folder.
 * It also checks that each call returns a Configuration that later calls do not share.
 */
package com.qualara.ae.hadoopcommon;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.apache.hadoop.conf.Configuration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigUtilsTest
{
    /**
     * Static ClassRule keeps the folder for all tests in the class and deletes it after the last
     * one.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static String savedFolderPath;

    /** The configuration is cached for the life of the class, so the folder is set before the first call. */
    @BeforeClass
    public static void setFolder() throws Exception
    {
        savedFolderPath = System.getProperty("config.folder.path");
        final File folder = tmp.newFolder("conf");
        ConfigLocatorTest.write(folder, "hadoop-conf/core-site.xml",
            "<configuration><property><name>fs.defaultFS</name><value>hdfs://namenode:8020</value></property></configuration>");
        System.setProperty("config.folder.path", folder.getPath());
    }

    @AfterClass
    public static void restoreFolder()
    {
        // Reuses the helper that clears the property when none was set before.
        ConfigLocatorTest.restoreFolderPath(savedFolderPath);
    }

    @Test
    public void buildConfigurationLoadsLocatedFiles()
    {
        assertEquals("hdfs://namenode:8020", ConfigUtils.buildConfiguration().get("fs.defaultFS"));
    }

    @Test
    public void eachCallerGetsItsOwnCopy()
    {
        final Configuration first = ConfigUtils.buildConfiguration();
        first.set("fs.defaultFS", "file:///");

        assertEquals("hdfs://namenode:8020", ConfigUtils.buildConfiguration().get("fs.defaultFS"));
    }
}
