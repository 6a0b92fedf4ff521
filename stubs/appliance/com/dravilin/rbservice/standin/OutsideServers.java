package com.dravilin.rbservice.standin;

/*
 * Part of the stand-in for the appliance, which is not rebuilt: the outside systems that its LDAP
 * and WebDAV rules would reach, on this machine. Both are served packages, not written here: the
 * in-memory directory server of the UnboundID LDAP SDK and the WebDAV servlet of embedded Tomcat.
 */

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.Wrapper;
import org.apache.catalina.authenticator.BasicAuthenticator;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.LoginConfig;
import org.apache.tomcat.util.descriptor.web.SecurityCollection;
import org.apache.tomcat.util.descriptor.web.SecurityConstraint;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldif.LDIFException;

/**
 * A directory server (settings ldap.*: port, base DN with its entry, bind DN and password) and a
 * writable WebDAV server over a folder (settings dav.*: port, folder, user and password, basic
 * authentication). A server whose port is not set is not started.
 */
public class OutsideServers {

	private static final String DAV_ROLE = "webdav";

	private InMemoryDirectoryServer directory;
	private Tomcat dav;

	public OutsideServers(Properties settings) throws IOException {
		try {
			if (settings.getProperty("ldap.port") != null)
				startDirectory(settings);
			if (settings.getProperty("dav.port") != null)
				startWebDAV(settings);
		} catch (LDAPException | LDIFException | LifecycleException e) {
			stop();
			throw new IOException(e);
		}
	}

	private void startDirectory(Properties settings) throws LDAPException, LDIFException {
		String baseDN = settings.getProperty("ldap.baseDN");
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(baseDN);
		config.addAdditionalBindCredentials(settings.getProperty("ldap.bindDN"), settings.getProperty("ldap.password"));
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("LDAP",
				Integer.parseInt(settings.getProperty("ldap.port"))));
		directory = new InMemoryDirectoryServer(config);
		String rdn = baseDN.substring(0, baseDN.indexOf(','));
		directory.add("dn: " + baseDN, "objectClass: top", "objectClass: domain",
				"dc: " + rdn.substring(rdn.indexOf('=') + 1));
		directory.startListening();
	}

	private void startWebDAV(Properties settings) throws IOException, LifecycleException {
		File folder = new File(settings.getProperty("dav.folder")).getAbsoluteFile();
		folder.mkdirs();
		dav = new Tomcat();
		dav.setBaseDir(Files.createTempDirectory("standin-dav").toString());
		dav.setPort(Integer.parseInt(settings.getProperty("dav.port")));
		dav.addUser(settings.getProperty("dav.user"), settings.getProperty("dav.password"));
		dav.addRole(settings.getProperty("dav.user"), DAV_ROLE);
		Context context = dav.addContext("", folder.getPath());
		Wrapper servlet = Tomcat.addServlet(context, "webdav", "org.apache.catalina.servlets.WebdavServlet");
		servlet.addInitParameter("readonly", "false");
		servlet.addInitParameter("listings", "true"); // without listings it refuses PROPFIND
		context.addServletMappingDecoded("/*", "webdav");
		SecurityCollection everything = new SecurityCollection();
		everything.addPattern("/*");
		SecurityConstraint constraint = new SecurityConstraint();
		constraint.addCollection(everything);
		constraint.addAuthRole(DAV_ROLE);
		context.addConstraint(constraint);
		context.addSecurityRole(DAV_ROLE);
		context.setLoginConfig(new LoginConfig("BASIC", "WebDAV", null, null));
		context.getPipeline().addValve(new BasicAuthenticator());
		dav.getConnector(); // makes the connector on the port set
		dav.start();
	}

	public void stop() {
		if (directory != null)
			directory.shutDown(true);
		if (dav != null) {
			try {
				dav.stop();
				dav.destroy();
			} catch (LifecycleException e) {
				// already stopped
			}
		}
	}
}
