/*
 * Tests the HdfsAuthenticator singleton: which FileSystemAuth it hands out for Properties or
 * Configuration input, its exact match on hadoop.security.authentication, the non-Kerberos
 * authenticator's pass-through of callbacks, and ticket lookup in a Subject with its debug
 * logging. Before any test runs, the authenticator returned for empty Properties is registered in
 * ServiceRegistrar. The Kerberos cases expect that very instance back. The registry is a
 * process-wide singleton, so this registration is visible beyond this class.
 */
package com.qualara.ae.hadoopcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.qualara.ae.filesystem.FileSystemAuth;
import com.qualara.ae.filesystem.exception.FileSystemException;
import com.qualara.ae.security.User;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.StringWriter;
import java.util.Date;
import java.util.Properties;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosPrincipal;
import javax.security.auth.kerberos.KerberosTicket;

import org.apache.hadoop.conf.Configuration;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.appender.WriterAppender;
import org.junit.BeforeClass;
import org.junit.Test;

public class HdfsAuthenticatorTest
{
    private static final HdfsAuthenticator authenticator = HdfsAuthenticator.getInstance();
    private static FileSystemAuth registered;

    @BeforeClass
    public static void register()
    {
        // Any instance would do here; it only serves as a known object to compare identity with.
        registered = authenticator.getFileSystemAuthenticator(new Properties());
        ServiceRegistrar.get().registerService(FileSystemAuth.class, registered);
    }

    private static Properties authentication(String value)
    {
        final Properties properties = new Properties();
        properties.setProperty("hadoop.security.authentication", value);
        return properties;
    }

    private static Configuration configuration(String value)
    {
        // Passing false skips Hadoop's default resources, so the object holds only the key set
        // below.
        final Configuration configuration = new Configuration(false);
        configuration.set("hadoop.security.authentication", value);
        return configuration;
    }

    @Test
    public void kerberosGivesTheRegisteredAuthenticator()
    {
        assertSame(registered, authenticator.getFileSystemAuthenticator(authentication("kerberos")));
        // Both overloads must agree for the same value.
        assertSame(registered, authenticator.getFileSystemAuthenticator(configuration("kerberos")));
    }

    @Test
    public void kerberosOnlyOnTheExactValue()
    {
        assertTrue(authenticator.isKerberos(configuration("kerberos")));
        // Matching is case-sensitive: Kerberos with a capital K is not accepted.
        assertFalse(authenticator.isKerberos(configuration("Kerberos")));
        assertFalse(authenticator.isKerberos(new Configuration(false)));
        // The casts pick the overload for a null argument; null input counts as not Kerberos.
        assertFalse(authenticator.isKerberos((Configuration) null));
        // Only identity is checked, not which other authenticator comes back.
        assertNotSame(registered, authenticator.getFileSystemAuthenticator(authentication("Kerberos")));
        assertNotSame(registered, authenticator.getFileSystemAuthenticator((Properties) null));
        assertNotSame(registered, authenticator.getFileSystemAuthenticator((Configuration) null));
    }

    @Test
    public void passThroughReturnsTheCallbackResult() throws FileSystemException
    {
        final FileSystemAuth auth = authenticator.getFileSystemAuthenticator(configuration("simple"));
        final FileSystemAuth.Callback<String> callback = () -> "done";
        final User user = new User();

        // The name and password are not checked here; only the callback's value is.
        assertEquals("done", auth.auth("user", "secret", callback));
        assertEquals("done", auth.nonImpersonatedAuth("user", "secret", callback));
        assertEquals("done", auth.auth(user, callback));
        assertEquals("done", auth.nonImpersonatedAuth(user, callback));
    }

    @Test(expected = FileSystemException.class)
    public void passThroughLetsTheCallbackExceptionThrough() throws FileSystemException
    {
        // The FileSystemException must surface as itself, not wrapped.
        authenticator.getFileSystemAuthenticator(configuration("simple")).auth(new User(), () -> {
            throw new FileSystemException("denied");
        });
    }

    @Test
    public void kerberosTicketFoundBesideOtherCredentials()
    {
        final KerberosPrincipal client = new KerberosPrincipal("user@EXAMPLE.COM");
        final KerberosPrincipal server = new KerberosPrincipal("krbtgt/EXAMPLE.COM@EXAMPLE.COM");
        final Date now = new Date();
        final KerberosTicket ticket = new KerberosTicket(new byte[] {1}, client, server, new byte[] {2}, 1,
            null, now, now, new Date(now.getTime() + 60000), null, null);
        final Subject subject = new Subject();
        // A String credential sits beside the ticket, so the lookup must skip entries of other
        // types.
        subject.getPrivateCredentials().add("password");
        subject.getPrivateCredentials().add(ticket);

        // Cast to the log4j-core Logger, which allows attaching an appender and setting the level.
        final org.apache.logging.log4j.core.Logger logger =
            (org.apache.logging.log4j.core.Logger) LogManager.getLogger(HdfsAuthenticator.class);
        final StringWriter log = new StringWriter();
        final Appender appender = WriterAppender.createAppender(null, null, log, "debug", false, true);
        appender.start();
        logger.addAppender(appender);
        // Lowered to DEBUG so messages at that level are captured in the StringWriter.
        logger.setLevel(Level.DEBUG);
        try
        {
            assertSame(ticket, authenticator.getKerberosTicket(subject));
        }
        finally
        {
            // Removing the appender and setting the level to null returns the logger to its
            // inherited level for later tests.
            logger.removeAppender(appender);
            logger.setLevel(null);
        }
        // The log must report the find without echoing the password credential or a hex dump of
        // the ticket.
        assertTrue(log.toString().contains("found ticket"));
        assertFalse(log.toString().contains("password"));
        assertFalse(log.toString().contains("Ticket (hex)"));
    }

    @Test
    public void noKerberosTicketGivesNull()
    {
        final Subject subject = new Subject();
        subject.getPrivateCredentials().add("password");

        assertNull(authenticator.getKerberosTicket(subject));
        // A null Subject also gives null rather than throwing.
        assertNull(authenticator.getKerberosTicket(null));
    }
}
