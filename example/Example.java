/*
 * Lists the configuration files found for a component, builds a Hadoop configuration and reports
 * whether it selects Kerberos. It then obtains a FileSystemAuth for that configuration and runs
 * one callback through it to print fs.defaultFS. When no authenticator comes back, it prints a
 * hint and stops.
 */
import com.qualara.ae.filesystem.FileSystemAuth;
import com.qualara.ae.hadoopcommon.ConfigLocator;
import com.qualara.ae.hadoopcommon.ConfigUtils;
import com.qualara.ae.hadoopcommon.HdfsAuthenticator;

import java.io.File;

import org.apache.hadoop.conf.Configuration;

/**
 * Locates a component's configuration files, builds the Hadoop configuration and runs one
 * callback through the authenticator picked for it.
 * Usage: Example [HADOOP|HIVE|HIVE2|HBASE|SPARK|SPARK2|YARN]
 */
public class Example
{
    public static void main(String[] args) throws Exception
    {
        // Component names are matched case-sensitively by valueOf, so "hadoop" or an unknown name
        // throws IllegalArgumentException; with no argument the component is HADOOP.
        final ConfigLocator.Component component = ConfigLocator.Component.valueOf(args.length > 0 ? args[0] : "HADOOP");
        for (File file : ConfigLocator.find(component))
        {
            System.out.println("file: " + file);
        }

        final Configuration configuration = ConfigUtils.buildConfiguration();
        final HdfsAuthenticator authenticator = HdfsAuthenticator.getInstance();
        System.out.println("kerberos: " + authenticator.isKerberos(configuration));

        final FileSystemAuth auth = authenticator.getFileSystemAuthenticator(configuration);
        if (auth == null)
        {
            System.out.println("kerberos needs a FileSystemAuth registered with ServiceRegistrar by the calling program");
            return;
        }
        System.out.println("fs.defaultFS: " + auth.auth(System.getProperty("user.name"), null, () -> configuration.get("fs.defaultFS")));
    }
}
