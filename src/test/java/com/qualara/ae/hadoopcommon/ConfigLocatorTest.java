/*
 * Checks ConfigLocator.find against a temporary folder that the config.folder.path system property
 * points at during each test. Files are written into component subfolders, and a second directory
 * is named through a cloudera.process.conf.dir entry in config.properties. The cases expect
 * filtering by file suffix and precedence of the folder over that directory. They also expect
 * HADOOP to read yarn-conf there and an empty result for null.
 */
package com.qualara.ae.hadoopcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigLocatorTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String savedFolderPath;
    private File folder;

    @Before
    public void setFolder() throws IOException
    {
        // Saved so restoreFolder can put back the JVM's earlier value, since the property is
        // global to every test.
        savedFolderPath = System.getProperty("config.folder.path");
        folder = tmp.newFolder("conf");
        System.setProperty("config.folder.path", folder.getPath());
    }

    @After
    public void restoreFolder()
    {
        restoreFolderPath(savedFolderPath);
    }

    static void restoreFolderPath(String saved)
    {
        if (saved == null)
        {
            // System.setProperty rejects a null value, so an absent original is cleared instead.
            System.clearProperty("config.folder.path");
        }
        else
        {
            System.setProperty("config.folder.path", saved);
        }
    }

    static File write(File dir, String path, String text) throws IOException
    {
        final File file = new File(dir, path);
        // Creates missing subfolders so a path like hadoop-conf/core-site.xml can be written in
        // one call; an existing file is overwritten.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private void setClouderaDir(File dir) throws IOException
    {
        // Properties.load treats a backslash as an escape, so a Windows path such as
        // C:\tmp\cloudera would lose its separators unless they are turned into forward slashes.
        write(folder, "config.properties", "cloudera.process.conf.dir=" + dir.getPath().replace("\\", "/") + "\n");
    }

    @Test
    public void findReturnsOnlyFilesWithTheComponentSuffix() throws IOException
    {
        final File xml = write(folder, "hadoop-conf/core-site.xml", "<configuration/>");
        // Same folder with a different suffix: this file must be left out of the HADOOP result.
        write(folder, "hadoop-conf/notes.txt", "notes");
        write(folder, "spark-conf/spark-defaults.conf", "spark.master local");

        assertEquals(Collections.singletonList(xml), ConfigLocator.find(ConfigLocator.Component.HADOOP));
        assertEquals(1, ConfigLocator.find(ConfigLocator.Component.SPARK).size());
    }

    @Test
    public void firstLocationWinsOverClouderaDir() throws IOException
    {
        final File cloudera = tmp.newFolder("cloudera");
        write(cloudera, "yarn-conf/yarn-site.xml", "<configuration/>");
        setClouderaDir(cloudera);
        final File xml = write(folder, "hadoop-conf/core-site.xml", "<configuration/>");

        assertEquals(Collections.singletonList(xml), ConfigLocator.find(ConfigLocator.Component.HADOOP));
    }

    @Test
    public void hadoopReadsYarnConfUnderClouderaDir() throws IOException
    {
        final File cloudera = tmp.newFolder("cloudera");
        final File yarn = write(cloudera, "yarn-conf/yarn-site.xml", "<configuration/>");
        final File hive = write(cloudera, "hive-conf/hive-site.xml", "<configuration/>");
        // Written but not expected, so HADOOP must take yarn-conf, not hadoop-conf, from this
        // directory.
        write(cloudera, "hadoop-conf/core-site.xml", "<configuration/>");
        setClouderaDir(cloudera);

        assertEquals(Collections.singletonList(yarn), ConfigLocator.find(ConfigLocator.Component.HADOOP));
        assertEquals(Collections.singletonList(hive), ConfigLocator.find(ConfigLocator.Component.HIVE));
    }

    @Test
    public void nullComponentGivesEmptyList()
    {
        final Collection<File> files = ConfigLocator.find(null);
        assertTrue(files.isEmpty());
    }
}
