/*
 * Chooses how file system calls are authenticated and pulls a Kerberos ticket out of a JAAS
 * Subject. The choice depends only on whether hadoop.security.authentication equals "kerberos",
 * read from either a Properties or a Hadoop Configuration. Both public selector overloads reduce
 * their input to a boolean and share one private factory. For Kerberos that factory returns the
 * FileSystemAuth registered with ServiceRegistrar; otherwise it returns a new pass-through
 * implementation. The class is a singleton reached through getInstance.
 */
package com.qualara.ae.hadoopcommon;

import com.qualara.ae.filesystem.FileSystemAuth;
import com.qualara.ae.filesystem.exception.FileSystemException;
import com.qualara.ae.security.User;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosTicket;

import org.apache.hadoop.conf.Configuration;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Authentication for HDFS kerberized systems.
 *
 */
public final class HdfsAuthenticator
{
	private static final String KERBEROS_SECURITY_AUTHENTICATION = "kerberos";
	private final static String HADOOP_AUTHENTICATION = "hadoop.security.authentication";

	/**
	 * Created eagerly when the class loads; the private constructor leaves getInstance as the only
	 * way to reach it.
	 */
	private static final HdfsAuthenticator INSTANCE = new HdfsAuthenticator();
	
	private HdfsAuthenticator()
	{
		super();
	}

	public static HdfsAuthenticator getInstance() 
	{
		return INSTANCE;
	}

	/**
	 * Picks the authenticator according to hadoop.security.authentication.
	 * @param properties settings holding hadoop.security.authentication
	 * @return the registered authenticator for kerberos, otherwise a pass-through one
	 */
	public FileSystemAuth getFileSystemAuthenticator(final Properties properties) {
		return getFileSystemAuthenticator(isKerberos(properties));
	}
	
	private FileSystemAuth getFileSystemAuthenticator(boolean kerberos) {
		// The Kerberos branch hands back the registered service as is, while every non-Kerberos
		// call builds a fresh anonymous instance.
		return kerberos ? ServiceRegistrar.get().getService(FileSystemAuth.class) 
				: new FileSystemAuth() 
		{
		
			// No login or impersonation takes place: credentials and user are ignored, and the
			// callback's result or FileSystemException passes straight through.
			@Override
			public <T>  T auth(String username, String password, FileSystemAuth.Callback<T> callback) throws FileSystemException 
			{
				return callback.call();
	
			}
			@Override
			public <T> T nonImpersonatedAuth(String username, String password, Callback<T> callback) throws FileSystemException 
			{
				return callback.call();
			}
		
			@Override
			public <T> T auth(User user, Callback<T> callback) throws FileSystemException 
			{
				return callback.call();
			}

			@Override
			public <T> T nonImpersonatedAuth(User user, Callback<T> callback) throws FileSystemException 
			{
				return callback.call();
			}
		};
	}

	public boolean isKerberos(Configuration configuration)
	{
		// A null configuration or a missing key gives null, and calling equals on the constant
		// then yields false. The match is case-sensitive, so "Kerberos" also counts as
		// non-Kerberos.
		final String authentication = configuration != null ? configuration.get(HADOOP_AUTHENTICATION) : null;
		return KERBEROS_SECURITY_AUTHENTICATION.equals(authentication);
	}
	
	private boolean isKerberos(Properties properties)
	{
		// Uses the same rule as the Configuration overload: null properties, an absent key or any
		// other value means non-Kerberos.
		final String authentication = properties != null ? properties.getProperty(HADOOP_AUTHENTICATION) : null;
		return KERBEROS_SECURITY_AUTHENTICATION.equals(authentication);
	}

	public FileSystemAuth getFileSystemAuthenticator(Configuration configuration)
	{
		return getFileSystemAuthenticator(isKerberos(configuration));
	}

	/**
	 * Retreive kerberos ticket from the private credentials of a subject.
	 * @param subject to search for the ticket
	 * @return KerberosTicket or null if not found
	 */
	public KerberosTicket getKerberosTicket(final Subject subject)
	{
	    KerberosTicket result = null;
		if (subject != null) 
		{
		    // Asking for Object.class returns private credentials of every type, so the loop has
		    // to filter them by instanceof.
		    final Set<Object> creds = subject.getPrivateCredentials(Object.class);
		    if(log.isEnabled(Level.DEBUG))
			{
				log.debug("HdfsAuthenticator.getKerberosTicket: creds.size ="+creds.size());	
			}
		    for (Iterator<Object> i = creds.iterator(); i.hasNext(); ) 
		    {
				final Object cred = i.next();
				if(log.isEnabled(Level.DEBUG))
				{
					log.debug("HdfsAuthenticator.getKerberosTicket: cred ="+cred.getClass().getName());	
				}
				if (cred instanceof KerberosTicket) 
				{
				    result = (KerberosTicket)cred;
				    if(log.isEnabled(Level.DEBUG))
					{
						log.debug("HdfsAuthenticator.getKerberosTicket: found ticket in creds");	
					}
					// Stops at the first ticket in iteration order, so any later tickets in the
					// set are ignored.
					break;
				}
		    }
		}
		if(log.isEnabled(Level.DEBUG))
		{
			// Logs only the client principal of the ticket, or null when none was found.
			log.debug("HdfsAuthenticator.getKerberosTicket: returning ticket => "+(result == null ? null : result.getClient()));	
		}
		return result;
	}

	private static final Logger log = LogManager.getLogger(HdfsAuthenticator.class);
}
