/*
 * Builds a Hadoop Configuration from the files ConfigLocator finds for the HADOOP component. The
 * files are read once into a cached base configuration, and each caller then gets a separate copy
 * of it.
 */
package com.qualara.ae.hadoopcommon;

import java.io.File;
import java.net.URL;
import java.util.Collection;

import org.apache.hadoop.conf.Configuration;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfigUtils {

  private static final Logger log = LogManager.getLogger(ConfigUtils.class);
  /**
   * Null until the first buildConfiguration call fills it, after which the files are not read
   * again.
   */
  private static Configuration hadoopConfig = null;
	
  private ConfigUtils() {};

  public static Configuration buildConfiguration() {
    if (hadoopConfig == null) {
      hadoopConfig = readConfiguration();
    }
    // Returning a copy means callers who change their Configuration leave the cached base
    // untouched.
    return new Configuration(hadoopConfig);
  }

  private static Configuration readConfiguration() {
    final Configuration config = new Configuration();
    final Collection<File> files = ConfigLocator.find(ConfigLocator.Component.HADOOP);
    
    for (File file : files) {
        try {
          final URL url = file.getAbsoluteFile().toURI().toURL();
          //if there are many servers for HDFS, multiple core-site.xml/hdfs-site.xml will overwrite each other, no option at the moment
	  if (log.isEnabled(Level.DEBUG)) {
            log.debug("Loading external Hadoop resource: " + url.toString());
          }
          config.addResource(url);
        } 
        catch (Exception e) {
          // Only this file is skipped; the loop goes on, so the other found files still get added.
          if (log.isEnabled(Level.WARN)) {
            log.warn("External Hadoop configuration failed to be loaded ", e);
          }
        }
    }

    return config;
  }

}
