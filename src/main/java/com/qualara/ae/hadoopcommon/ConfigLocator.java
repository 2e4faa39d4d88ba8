package com.qualara.ae.hadoopcommon;

import com.qualara.utilities.config.Config;
import com.qualara.utilities.strings.StringUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Configuration files for Hadoop ecosystem components are all placed under
 * standardized locations:
 * <code>config.folder.path</code> system property + component directory
 * <code>cloudera.process.conf.dir</code> from config.properties + component
 * directory
 * <code>/etc/</code> + component directory (filter *.xml, *.conf)
 *
 */
public final class ConfigLocator
{
    /**
     * Component configurations that can be located:
     * <ul>
     * <li>{@link #HADOOP}</li>
     * <li>{@link #HIVE}</li>
     * <li>{@link #HIVE2}</li>
     * <li>{@link #HBASE}</li>
     * <li>{@link #SPARK}</li>
     * <li>{@link #SPARK2}</li>
     * <li>{@link #YARN}</li>
     * </ul>
     */
    public enum Component 
    {
        /**
         * Each constant holds the folder name searched under the base directories, the fallback
         * /etc path, and the suffix a file name must end with to be picked up.
         */
        HADOOP ("hadoop-conf", "/etc/hadoop/conf", ".xml"),
        HIVE ("hive-conf", "/etc/hive/conf", ".xml"),
        HIVE2 ("hive2-conf", "/etc/hive2/conf", ".xml"),
        HBASE ("hbase-conf", "/etc/hbase/conf", ".xml"),
        SPARK ("spark-conf", "/etc/spark/conf", ".conf"),
        /**
         * SPARK and SPARK2 share the folder name "spark-conf" and differ only in their /etc path,
         * so under the first two base directories both read the same folder.
         */
        SPARK2 ("spark-conf", "/etc/spark2/conf", ".conf"),
        /**
         * YARN uses the same /etc path as HADOOP but a different folder name, and HADOOP borrows
         * that folder name when searching cloudera.process.conf.dir.
         */
        YARN ("yarn-conf",  "/etc/hadoop/conf", ".xml");
        
        public String getStandaloneLocation()
        {
            return standaloneLocation;
        }
        
        public String getEtcLocation()
        {
            return etcLocation;
        }
        
        public String getFileExtension()
        {
            return fileExtension;
        }
        private String standaloneLocation = null;
        private String etcLocation = null;
        private String fileExtension = null;
        
        Component(String standaloneLocation, 
                  String etcLocation,
                  String fileExtension) 
        {
            this.standaloneLocation = standaloneLocation;
            this.etcLocation = etcLocation;
            this.fileExtension = fileExtension;
        }
    };
    
    private ConfigLocator()
    {
    }
    
    /**
     * Find configuration files for specified component and return a collection
     * of readable files from which the component configuration can be constructed.
     * 
     * <code>config.folder.path</code> system property is searched first, then the
     * location from Cloudera: <code>cloudera.process.conf.dir</code>.
     * If that is not set then the <code>/etc</code> standard locations are searched.
     *
     * @param component
     * @return collection of readable configuration files for passed in component
     */
    public static Collection<File> find(Component component)
    {
        // An empty list is returned for a null component, or when no readable matching file is
        // found anywhere.
        List<File> list = new ArrayList<File>();
        if (component != null)
        {
            final String standAloneLocation = component.getStandaloneLocation();
            // With the property unset this resolves against the working directory, e.g.
            // "./hadoop-conf" for HADOOP.
            final String configFolderChildPath = System.getProperty("config.folder.path", ".") + File.separator + standAloneLocation;
            populate(list, new File(configFolderChildPath), component.getFileExtension());
            
            // Later locations are tried only when the earlier one gave no readable files, so the
            // first non-empty location wins and results are never merged.
            if (list.size() == 0)
            {
                String clouderaProcessDir = Config.getString("cloudera.process.conf.dir");
                if(log.isEnabled(Level.DEBUG))
                {
                    log.debug("ConfigLocator.find: cloudera.process.conf.dir is " +clouderaProcessDir + ", standAloneLocation="+standAloneLocation);
                }
                // Once cloudera.process.conf.dir is set, /etc is never searched, even if that
                // directory holds no matching files.
                if (!StringUtils.isEmpty(clouderaProcessDir))
                {
                	String clouderaProcessDirChildPath = clouderaProcessDir + File.separator + standAloneLocation;
                	// HADOOP reads from the yarn-conf folder in this location, e.g.
                	// "<dir>/yarn-conf" instead of "<dir>/hadoop-conf".
                	if(component == ConfigLocator.Component.HADOOP)
                	{
                		clouderaProcessDirChildPath = clouderaProcessDir + File.separator + ConfigLocator.Component.YARN.getStandaloneLocation();
                	}
                    if(log.isEnabled(Level.DEBUG))
                    {
                        log.debug("cloudera.process.conf.dir is "+clouderaProcessDirChildPath + "********"+component.name());
                    }
                    
                    populate(list, new File(clouderaProcessDirChildPath), component.getFileExtension());
                }
                else
                {
                	
                // OTHER CONFIG LOCATIONS
                // next check /etc
                    String etcLocation = component.getEtcLocation();
                    if(log.isEnabled(Level.DEBUG))
                    {
                        log.debug("ConfigLocator.find: etcLocation="+etcLocation);
                    }	
                    try {
	                    // The canonical form resolves symbolic links in the /etc path; if that
	                    // fails, the error is logged and the list stays empty.
	                    populate(list, 
	                             (new File(etcLocation)).getCanonicalFile(), 
	                             component.getFileExtension());
                    } catch(IOException e) {
                   	if(log.isEnabled(Level.ERROR))
                    {
                        log.error("Cannot create a canonical file name from "+etcLocation);
                    }
                    }
                }
            }
        }
        
        return list;
    }

    /**
     * Appends to the list every readable file in the folder whose name ends with the extension; a
     * missing folder adds nothing.
     */
    private static void populate(List<File> list,
                                 File configFolder,
                                 final String fileExtension)
    {
        if (configFolder.exists())
        {
            File[] files = configFolder.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(java.io.File dir, String name)
                {
                    // The match is case-sensitive and on the suffix only, so a directory named
                    // like "x.xml" would also be accepted.
                    return name.endsWith(fileExtension);
                };
            });

            // files array can be null if security blocked read access
            if (files != null)
            {
                for (int i = 0; i < files.length; i++)
                {
                    // a file that cannot be accessed is skipped
                    try {
                    	// Files that are not readable are left out without any log entry; only an
                    	// exception is logged.
                    	if (files[i].canRead())
                        list.add(files[i]);
                    } 
                    catch(Exception e) {
                    	if(log.isEnabled(Level.DEBUG))
                        {
                            log.debug("ConfigLocator.populate: permission denied for file "+files[i]);
                        }
                    }
                }
            }
        }
    }

    private static final Logger log = LogManager.getLogger(ConfigLocator.class);
}
