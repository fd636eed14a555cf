/*
 * Runs one embedded Jetty server for the common service container and publishes each container
 * context as a servlet context. ServletServiceBinding maps the services of that context into it.
 * configure and serialize move the settings to and from an element tree: the port definition, SSL
 * stores and passwords, client-auth users, CORS and pool size. On start, basicStartBefore tears
 * down any earlier server, createServer builds a new one with a single connector and an empty
 * Handler.Sequence, and the TRACE-denying handler goes first in that sequence. publishServices
 * then appends handlers to that sequence, so it needs the server built first. startConnector
 * starts the server on the first candidate port that works, and the host and port queries fall
 * back to configured values while the connector is not running.
 */
package de.obvara.service.jetty.common;

import de.obvara.service.api.ServiceException;
import de.obvara.service.container.CommonServiceContainer;
import de.obvara.service.container.IServiceBinding;
import de.obvara.service.container.IServiceBindingFactory;
import de.obvara.service.container.IServiceContainerContainer;
import de.obvara.service.container.IServiceContainerContext;
import de.obvara.service.container.IServiceContainerService;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.ExpireTimeout;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorFactory;
import de.obvara.tools.locator.LocatorFactory;
import de.obvara.tools.locator.LookupLocatorFactory;
import de.obvara.tools.number.NumberInstance;
import de.obvara.tools.number.NumberInterval;
import de.obvara.tools.number.NumberParser;
import de.obvara.tools.number.NumberWrapper;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.Level;

import jakarta.servlet.http.HttpServletRequest;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jetty.ee10.servlet.ErrorHandler;
import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.security.ConstraintMapping;
import org.eclipse.jetty.ee10.servlet.security.ConstraintSecurityHandler;
import org.eclipse.jetty.http.HttpCompliance;
import org.eclipse.jetty.http.HttpVersion;
import org.eclipse.jetty.security.Constraint;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.security.SecurityHandler;
import org.eclipse.jetty.security.UserStore;
import org.eclipse.jetty.server.ConnectionFactory;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.server.handler.CrossOriginHandler;
import org.eclipse.jetty.util.security.Password;
import org.eclipse.jetty.util.ssl.SslContextFactory;

/**
 * A service container that leads incoming service requests to a dynamically
 * generated jetty servlets.
 *
 * <p>
 * Inside of one container there can be a multitude of services around.
 */
public class JettyServiceContainer extends CommonServiceContainer {

    /**
     * Single role given to every configured user and required by the basic-auth constraint in
     * createSecurityHandler.
     */
    private static final String ROLE_USER = "user";

    /**
     * Loads a JKS store through the locator. A null locator yields null, and a locator that does
     * not exist raises FileNotFoundException with its full name. A load failure is logged at trace
     * level and rethrown. The stream is closed through the finally block whether loading succeeds
     * or fails.
     */
    static public KeyStore createKeyStore(ILocator keyStoreLocator) throws Exception {
        if (keyStoreLocator == null) {
            return null;
        }
        PACKAGE.Log.log(Level.TRACE, "key store " + keyStoreLocator.getFullName() + " loading");
        if (keyStoreLocator.exists()) {
            InputStream is = null;
            try {
                KeyStore keyStore = KeyStore.getInstance("JKS");
                is = keyStoreLocator.getInputStream();
                keyStore.load(is, null);
                PACKAGE.Log.log(Level.TRACE, "key store " + keyStoreLocator.getFullName() + " loaded");
                return keyStore;
            } catch (Exception e) {
                PACKAGE.Log.log(Level.TRACE, "key store " + keyStoreLocator.getFullName() + " load failed");
                throw e;
            } finally {
                StreamTools.close(is);
            }
        } else {
            PACKAGE.Log.log(Level.TRACE, "key store " + keyStoreLocator.getFullName() + " not found");
            throw new FileNotFoundException(keyStoreLocator.getFullName());
        }
    }

    /**
     * Key under which publishServices stores each context's ServletContextHandler;
     * ServletServiceBinding.bind reads it back to register its servlet there.
     */
    protected static final Attribute ATTR_CONTEXT = new Attribute("context");

    /**
     * When set, keyStore and trustStore are used as given; otherwise getOrCreateKeyStore and
     * getOrCreateTrustStore load them from keyStoreName and trustStoreName.
     */
    private KeyStore keyStore;

    private KeyStore trustStore;

    /**
     * The secrets default to Secret.EMPTY, and createServer passes only non-empty ones on to
     * Jetty.
     */
    private Secret keyStorePassword;

    private Secret keyPassword;

    private Secret trustStorePassword;

    private boolean bindLocalhost;

    private boolean useSsl;

    private String protocolServletClassName;

    /**
     * Both client-auth flags are handed to the SSL context factory, so they only take effect when
     * useSsl is true.
     */
    private boolean needClientAuth;

    private boolean wantClientAuth;

    private String keyStoreName;

    private String trustStoreName;

    /**
     * Null means not configured; getPoolSize then installs the default interval from 8 to 254.
     */
    private NumberWrapper poolSize;

    /**
     * Only the exact value "basic" turns on password checks in createSecurityHandler; the default
     * is "none".
     */
    private String clientAuthType;

    /**
     * Name and password pairs from the clientAuth element; they fill the basic-auth user store and
     * are written back by serialize.
     */
    private List<User> users;

    /**
     * Built anew by basicStartBefore through createServer and null before that, which is why the
     * lifecycle methods check it before use.
     */
    private Server server;

    /**
     * The only connector of the current server, set in createServer; its port is assigned later,
     * in startConnector.
     */
    private ServerConnector connector;

    /**
     * Raw port text parsed by NumberParser in startConnector; startConnector iterates it as a list
     * of candidate ports.
     */
    private String portDefinition;

    /**
     * Port actually bound by the last successful start, read from the connector; it stays 80 until
     * then.
     */
    private int port;

    /**
     * CORS settings are applied in publishServices, where the origins text is used as one pattern.
     */
    private boolean corsEnabled;

    private String corsAllowedOrigins;

    /**
     * Construct a JettyServiceContainer.
     */
    public JettyServiceContainer() {
        // Defaults are plain HTTP on port 80, no stores, empty secrets, no client authentication
        // and CORS off; no server exists until start.
        super();
        corsAllowedOrigins = "";
        corsEnabled = false;
        port = 80;
        portDefinition = "80";
        server = null;
        connector = null;
        protocolServletClassName = null;
        useSsl = false;
        keyStore = null;
        keyStorePassword = Secret.EMPTY;
        trustStore = null;
        trustStorePassword = Secret.EMPTY;
        keyPassword = Secret.EMPTY;
        protocolServletClassName = null;
        keyStoreName = null;
        trustStoreName = null;
        keyPassword = Secret.EMPTY;
        bindLocalhost = false;
        poolSize = null;
        clientAuthType = "none";
        users = new ArrayList<>();
        needClientAuth = false;
        wantClientAuth = false;
    }

    /**
     * Appends to the root Handler.Sequence made by createServer, so handlers run in the order they
     * are added. getServer() must be non-null, which holds only after basicStartBefore.
     */
    protected void addHandler(Handler theHandler) {
        Handler.Sequence rootHandler = (Handler.Sequence) getServer().getHandler();
        rootHandler.addHandler(theHandler);
    }

    @Override
    protected void basicResume() throws Exception {
        // The superclass resumes first, then the server stopped by basicSuspend is started again;
        // with no server yet, nothing more happens.
        super.basicResume();
        if (getServer() != null) {
            getServer().start();
        }
    }

    @Override
    protected void basicStartBefore() throws Exception {
        // The earlier server is stopped and destroyed before the new one replaces it, so the old
        // one lets go of its port first. DenyTraceHandler is added while the sequence is still
        // empty, so it sees each request before any context handler.
        super.basicStartBefore();
        stopConnector();
        server = createServer();
        Handler denyTrace = new DenyTraceHandler();
        addHandler(denyTrace);
    }

    @Override
    protected void basicSuspend() throws Exception {
        // TODO do we have to tear down the services for the contexts?
        if (getServer() != null) {
            // The server is stopped before the superclass suspends; the object is kept so
            // basicResume can start it again.
            getServer().stop();
        }
        super.basicSuspend();
    }

    @Override
    public void configure(IElement element) throws ConfigurationException {
        // Most settings fall back to their current value when the attribute is missing. keystore,
        // truststore and corsAllowedOrigins instead fall back to null, null and the empty string.
        // An IOException from setting poolSize is rethrown as ConfigurationException.
        super.configure(element);
        setBindLocalhost(ElementTools.getBoolean(element, "bindLocalhost", isBindLocalhost()));
        try {
            setPoolSize(ElementTools.getString(element, "poolSize", null));
        } catch (IOException e) {
            throw new ConfigurationException(e);
        }
        setUseSsl(ElementTools.getBoolean(element, "useSsl", isUseSsl()));
        setNeedClientAuth(ElementTools.getBoolean(element, "needClientAuth", isNeedClientAuth()));
        setWantClientAuth(ElementTools.getBoolean(element, "wantClientAuth", isWantClientAuth()));
        setKeyStoreName(ElementTools.getString(element, "keystore", null));
        setKeyStorePassword(ElementTools.getSecretHide(element, "keystorePassword", getKeyStorePassword()));
        setKeyPassword(ElementTools.getSecretHide(element, "keyPassword", getKeyPassword()));
        setTrustStoreName(ElementTools.getString(element, "truststore", null));
        setTrustStorePassword(ElementTools.getSecretHide(element, "truststorePassword", getTrustStorePassword()));
        setProtocolServletClassName(element.attributeValue("protocolServlet", getProtocolServletClassName()));
        IElement clientAuth = element.element("clientAuth");
        if (clientAuth != null) {
            setClientAuthType(ElementTools.getString(clientAuth, "type", "none"));
            setUsers(new ArrayList<>());
            for (@SuppressWarnings("unchecked")
            Iterator<IElement> i = clientAuth.elementIterator("user"); i.hasNext();) {
                IElement child = i.next();
                User user = new User(ElementTools.getString(child, "name", null),
                        deobfuscatePassword(ElementTools.getString(child, "password", null)));
                users.add(user);
            }
        }
        setCorsEnabled(ElementTools.getBoolean(element, "corsEnabled", isCorsEnabled()));
        setCorsAllowedOrigins(ElementTools.getString(element, "corsAllowedOrigins", ""));
        // The port text is only stored here and is parsed when the connector starts, so a bad
        // value fails at start rather than at configure.
        setPortDefinition(ElementTools.getString(element, "port", getPortDefinition()));
    }

    /**
     * Create the default service binding factory for handling fragments of the
     * incoming uri.
     */
    @Override
    protected IServiceBindingFactory createDefaultBindingFactory() {
        // Every binding is tied to this container, whatever container argument createBinding
        // receives. ServletServiceBinding therefore reads its servlet class name and class loader
        // from here.
        return new IServiceBindingFactory() {
            @Override
            public IServiceBinding createBinding(IServiceContainerContainer container) {
                return new ServletServiceBinding(JettyServiceContainer.this);
            }
        };
    }

    /**
     * Returns null for a null name, and createKeyStore turns that into a null store. Otherwise the
     * name goes through expand and is resolved through the container's locator factory and
     * LocatorFactory.get(), given to LookupLocatorFactory in that order.
     */
    protected ILocator createKeyStoreLocator(String filename) throws IOException {
        if (filename == null) {
            return null;
        }
        String uri = expand(filename);
        ILocatorFactory factory = new LookupLocatorFactory(
                new ILocatorFactory[] { getLocatorFactory(), LocatorFactory.get() });
        return factory.createLocator(uri);
    }

    protected SecurityHandler createSecurityHandler() {
        if (isUseBasicAuth()) {
            Constraint constraint = null;
            constraint = new Constraint.Builder().roles(new String[] { ROLE_USER }).build();
            ConstraintMapping mapping = new ConstraintMapping();
            mapping.setConstraint(constraint);
            mapping.setPathSpec("/*");
            ConstraintSecurityHandler security = new ConstraintSecurityHandler();
            security.setAuthenticationType("BASIC");
            HashLoginService loginService = new HashLoginService();
            UserStore userStore = new UserStore();
            for (Iterator<User> i = getUsers().iterator(); i.hasNext();) {
                User user = i.next();
                userStore.addUser(user.getName(), new Password(user.getPassword()), new String[] { ROLE_USER });
            }
            loginService.setUserStore(userStore);
            security.setLoginService(loginService);
            security.setConstraintMappings(new ConstraintMapping[] { mapping });
            return security;
        }
        return null;
    }

    /**
     * Builds an unstarted server with one connector, kept in the connector field, and an empty
     * Handler.Sequence as root handler. The port is not set here but in startConnector.
     */
    protected Server createServer() throws Exception {
        // TODO configure additional server options from properties?
        Server server = new Server();
        HttpConfiguration httpConfig = new HttpConfiguration();
        // Uses a 32000-byte output buffer, sends the server version in responses and applies RFC
        // 7230 parsing rules; the HTTPS configuration below copies these settings.
        httpConfig.setOutputBufferSize(32000);
        httpConfig.setSendServerVersion(true);
        httpConfig.setHttpCompliance(HttpCompliance.RFC7230);
        if (isUseSsl()) {

            SslContextFactory.Server sslContextFactory = new SslContextFactory.Server();
            sslContextFactory.setKeyStore(getOrCreateKeyStore());
            // Passwords are passed only when non-empty, so an empty secret leaves the matching
            // Jetty setting untouched.
            if (!CryptoTools.isEmpty(getKeyStorePassword())) {
                sslContextFactory.setKeyStorePassword(getKeyStorePassword().getString());
            }
            if (!CryptoTools.isEmpty(getKeyPassword())) {
                sslContextFactory.setKeyManagerPassword(getKeyPassword().getString());
            }
            // getOrCreateTrustStore returns null when neither a trust store nor a truststore name
            // is set.
            sslContextFactory.setTrustStore(getOrCreateTrustStore());
            if (!CryptoTools.isEmpty(getTrustStorePassword())) {
                sslContextFactory.setTrustStorePassword(getTrustStorePassword().getString());
            }
            sslContextFactory.setNeedClientAuth(isNeedClientAuth());
            sslContextFactory.setWantClientAuth(isWantClientAuth());
            // TLS renegotiation is refused on these connections.
            sslContextFactory.setRenegotiationAllowed(false);
            // The HTTPS configuration copies httpConfig and adds a SecureRequestCustomizer. The
            // SSL factory passes the decrypted connection to the protocol named HTTP/1.1, which
            // connectionFactory serves.
            HttpConfiguration https_config = new HttpConfiguration(httpConfig);
            SecureRequestCustomizer customizer = new SecureRequestCustomizer();
            https_config.addCustomizer(customizer);
            SslConnectionFactory ssl = new SslConnectionFactory(sslContextFactory, HttpVersion.HTTP_1_1.asString());
            HttpConnectionFactory connectionFactory = new HttpConnectionFactory(https_config);
            // ServerConnector implements LifeCycle
            connector = new ServerConnector(server, ssl, connectionFactory);

        } else {
            HttpConnectionFactory connectionFactory = new HttpConnectionFactory(httpConfig);
            // ServerConnector implements LifeCycle
            connector = new ServerConnector(server, connectionFactory);
        }

        if (isBindLocalhost()) {
            connector.setHost("127.0.0.1");
        }
        server.setConnectors(new Connector[] { connector });
        Handler.Sequence rootHandler = new Handler.Sequence();
        server.setHandler(rootHandler);
        return server;
    }

    /**
     * Returns the string form of a Jetty Password built from the value; configure applies this to
     * each user password read from the element.
     */
    protected String deobfuscatePassword(String value) {
        Password password = new Password(value);
        return password.toString();
    }

    public String getClientAuthType() {
        return clientAuthType;
    }

    public String getCorsAllowedOrigins() {
        return corsAllowedOrigins;
    }

    /**
     * While the connector runs with SSL, returns the first alias in the iteration order of the SSL
     * context factory's alias set. Otherwise, or when that set is empty, it falls back to getHost.
     */
    public String getCurrentHost() {
        if (connector == null || !connector.isStarted()) {
            return getHost();
        }
        ConnectionFactory defaultFactory = connector.getDefaultConnectionFactory();
        if (defaultFactory instanceof SslConnectionFactory) {
            SslConnectionFactory sslFactory = (SslConnectionFactory) defaultFactory;
            SslContextFactory scf = sslFactory.getSslContextFactory();
            Set<String> hosts = scf.getAliases();
            if (!hosts.isEmpty()) {
                return hosts.iterator().next();
            }
        }
        return getHost();
    }

    @Override
    public int getCurrentPort() {
        if (connector == null || !connector.isStarted()) {
            return 0;
        }
        return connector.getLocalPort();
    }

    @Override
    public String getHost() {
        if (connector == null || !connector.isStarted()) {
            return super.getHost();
        }
        return connector.getHost();
    }

    public Secret getKeyPassword() {
        return keyPassword;
    }

    public KeyStore getKeyStore() {
        return keyStore;
    }

    public String getKeyStoreName() {
        return keyStoreName;
    }

    public Secret getKeyStorePassword() {
        return keyStorePassword;
    }

    /**
     * A store given through setKeyStore wins. Otherwise each call loads a new one from
     * keyStoreName without keeping it in the field, and a null name yields null.
     */
    protected KeyStore getOrCreateKeyStore() throws Exception {
        if (getKeyStore() == null) {
            return createKeyStore(createKeyStoreLocator(getKeyStoreName()));
        }
        return getKeyStore();
    }

    /**
     * Follows the same rule as getOrCreateKeyStore, using trustStore and trustStoreName.
     */
    protected KeyStore getOrCreateTrustStore() throws Exception {
        if (getTrustStore() == null) {
            return createKeyStore(createKeyStoreLocator(getTrustStoreName()));
        }
        return getTrustStore();
    }

    /**
     * Return the size of the session pool.
     */
    public NumberWrapper getPoolSize() {
        // The default interval is created on first use and kept, so later calls and serialize see
        // the same object.
        if (poolSize == null) {
            NumberInterval pool = new NumberInterval();
            pool.setFrom(8);
            pool.setTo(254);
            poolSize = pool;
        }
        return poolSize;
    }

    /**
     * Return the HTTP portnumber it runs on. Note, this is typically not to be
     * used by clients, since a number of redirects and proxies may be in the
     * way.
     */
    public int getPort() {
        return port;
    }

    public String getPortDefinition() {
        return portDefinition;
    }

    public String getProtocolServletClassName() {
        return protocolServletClassName;
    }

    public Server getServer() {
        return server;
    }

    public KeyStore getTrustStore() {
        return trustStore;
    }

    public String getTrustStoreName() {
        return trustStoreName;
    }

    public Secret getTrustStorePassword() {
        return trustStorePassword;
    }

    public List<User> getUsers() {
        return users;
    }

    public boolean isBindLocalhost() {
        return bindLocalhost;
    }

    @Override
    protected boolean isBindToProtocolSessionDefault() {
        // use cookies per default
        return false;
    }

    public boolean isCorsEnabled() {
        return corsEnabled;
    }

    /**
     * @return Returns the needClientAuth.
     */
    public boolean isNeedClientAuth() {
        return needClientAuth;
    }

    public boolean isUseBasicAuth() {
        // The match is exact and case-sensitive, so "Basic" or "BASIC" leave authentication off.
        return "basic".equals(getClientAuthType());
    }

    /**
     * @return Returns the useSsl.
     */
    public boolean isUseSsl() {
        return useSsl;
    }

    /**
     * @return Returns the wantClientAuth.
     */
    public boolean isWantClientAuth() {
        return wantClientAuth;
    }

    protected String obfuscatePassword(String value) {
        return Password.obfuscate(value);
    }

    @Override
    protected void publishServices(IServiceContainerContext servletContext) throws ServiceException {
        // Each call appends an optional CORS handler and then the context's ServletContextHandler
        // to the root sequence, so every published context brings its own CORS handler. The
        // handler is stored under ATTR_CONTEXT, where ServletServiceBinding.bind looks for it,
        // before super.publishServices runs.
        if (isCorsEnabled()) {
            CrossOriginHandler cors = new CrossOriginHandler();
            // The whole corsAllowedOrigins text becomes a single origin pattern; it is not split.
            cors.setAllowedOriginPatterns(Set.of(getCorsAllowedOrigins()));
            addHandler(cors);
        }
        String contextPath = servletContext.getPath();
        // SESSIONS gives the context a session handler, which the expiration setup below relies
        // on.
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        // For example, an ExpireTimeout of 1800000 ms becomes 1800 s. Any other kind of expiration
        // cannot be mapped, so the interval is set to 0, which the log line calls never expiring.
        if (getSessionExpiration() instanceof ExpireTimeout) {
            // time is in millis in Expire, in seconds in Jetty
            int valueInSeconds = (int) ((ExpireTimeout) getSessionExpiration()).getValue() / 1000;
            context.getSessionHandler().setMaxInactiveInterval(valueInSeconds);
        } else {
            PACKAGE.Log.log(Level.WARN,
                    "expiration condition " + getSessionExpiration()
                    + " can't be used for Jetty, set expiration to 0 (never");
            context.getSessionHandler().setMaxInactiveInterval(0);
        }
        // The handler is added to the sequence before its path, name and security are set; the
        // remaining setup is applied to the same object.
        addHandler(context);
        // The anonymous ErrorHandler only delegates to the standard error page rendering.
        context.setErrorHandler(new ErrorHandler() {
            @Override
            protected void handleErrorPage(HttpServletRequest request, Writer writer, int originalErrorCode,
                    String originalErrorPage) throws IOException {
                super.handleErrorPage(request, writer, originalErrorCode, originalErrorPage);
            }
        });
        context.setContextPath(contextPath);
        context.setDisplayName(servletContext.getId());
        // A null result means no basic authentication, and the context keeps its default security
        // setup.
        SecurityHandler securityHandler = createSecurityHandler();
        if (securityHandler != null) {
            context.setSecurityHandler(securityHandler);
        }
        servletContext.setAttribute(ATTR_CONTEXT, context);
        super.publishServices(servletContext);
    }

    @Override
    protected void publishZeroconf(IServiceContainerContext servletContext, IServiceContainerService service,
            Map<String, Object> properties) {
        super.publishZeroconf(servletContext, service, properties);
        // The superclass fills the properties first, then the scheme the connector speaks is
        // added: https when SSL is on, otherwise http.
        properties.put("protocol", isUseSsl() ? "https" : "http");
    }

    @Override
    public void serialize(IElement xml) throws ElementSerializationException {
        // Writes the same attribute names configure reads, so the result can be configured back.
        // The port is written as its raw definition, not as the bound port. Secrets go through
        // ElementTools.putSecretTemplate rather than as plain attributes.
        xml.setAttributeValue("port", getPortDefinition());
        if (!StringTools.isEmpty(getProtocolServletClassName())) {
            xml.setAttributeValue("protocolServlet", getProtocolServletClassName());
        }
        xml.setAttributeValue("bindLocalhost", String.valueOf(isBindLocalhost()));
        xml.setAttributeValue("poolSize", String.valueOf(getPoolSize()));
        xml.setAttributeValue("useSsl", String.valueOf(isUseSsl()));
        xml.setAttributeValue("needClientAuth", String.valueOf(isNeedClientAuth()));
        xml.setAttributeValue("wantClientAuth", String.valueOf(isWantClientAuth()));
        xml.setAttributeValue("keystore", getKeyStoreName());
        ElementTools.putSecretTemplate(xml, "keystorePassword", getKeyStorePassword());
        ElementTools.putSecretTemplate(xml, "keyPassword", getKeyPassword());
        xml.setAttributeValue("truststore", getTrustStoreName());
        ElementTools.putSecretTemplate(xml, "truststorePassword", getTrustStorePassword());
        IElement xmlClientAuth = xml.newElement("clientAuth");
        xmlClientAuth.setAttributeValue("type", getClientAuthType());
        for (Iterator<User> i = getUsers().iterator(); i.hasNext();) {
            IElement xmlUser = xmlClientAuth.newElement("user");
            User user = i.next();
            xmlUser.setAttributeValue("name", user.getName());
            xmlUser.setAttributeValue("password", obfuscatePassword(user.getPassword()));
        }
        xml.setAttributeValue("corsEnabled", String.valueOf(isCorsEnabled()));
        xml.setAttributeValue("corsAllowedOrigins", getCorsAllowedOrigins());
        super.serialize(xml);
    }

    public void setBindLocalhost(boolean bindLocalhost) {
        this.bindLocalhost = bindLocalhost;
    }

    public void setClientAuthType(String clientAuthType) {
        this.clientAuthType = clientAuthType;
    }

    public void setCorsAllowedOrigins(String corsAllowedOrigins) {
        this.corsAllowedOrigins = corsAllowedOrigins;
    }

    public void setCorsEnabled(boolean corsEnabled) {
        this.corsEnabled = corsEnabled;
    }

    public void setKeyPassword(Secret keyPassword) {
        this.keyPassword = keyPassword;
    }

    public void setKeyStore(KeyStore keyStore) {
        this.keyStore = keyStore;
    }

    public void setKeyStoreName(String keyStoreName) {
        this.keyStoreName = keyStoreName;
    }

    public void setKeyStorePassword(Secret keyStorePassword) {
        this.keyStorePassword = keyStorePassword;
    }

    /**
     * @param needClientAuth
     *          The needClientAuth to set.
     */
    public void setNeedClientAuth(boolean needClientAuth) {
        this.needClientAuth = needClientAuth;
    }

    /**
     * A fixed size is wrapped as a single number and replaces the default interval.
     */
    public void setPoolSize(int poolSize) {
        setPoolSize(new NumberInstance(poolSize));
    }

    protected void setPoolSize(NumberWrapper poolSize) {
        this.poolSize = poolSize;
    }

    /**
     * A null string keeps the current value, so an absent poolSize attribute leaves the default in
     * place; surrounding blanks are trimmed before parsing.
     */
    public void setPoolSize(String poolSize) throws IOException {
        if (poolSize == null) {
            return;
        }
        setPoolSize(NumberParser.parseInteger(poolSize.trim()));
    }

    public void setPortDefinition(String portDefinition) {
        this.portDefinition = portDefinition;
    }

    public void setProtocolServletClassName(String protocolServletClassName) {
        this.protocolServletClassName = protocolServletClassName;
    }

    public void setTrustStore(KeyStore trustStore) {
        this.trustStore = trustStore;
    }

    public void setTrustStoreName(String trustStoreName) {
        this.trustStoreName = trustStoreName;
    }

    public void setTrustStorePassword(Secret trustStorePassword) {
        this.trustStorePassword = trustStorePassword;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    /**
     * @param useSsl
     *          The useSsl to set.
     */
    public void setUseSsl(boolean useSsl) {
        this.useSsl = useSsl;
    }

    /**
     * @param wantClientAuth
     *          The wantClientAuth to set.
     */
    public void setWantClientAuth(boolean wantClientAuth) {
        this.wantClientAuth = wantClientAuth;
    }

    @Override
    protected void startConnector() throws Exception {
        // Each candidate port from portDefinition is tried in order until the server starts, and
        // the bound port is recorded in port. Example: with candidates 8080 and 8081 and 8080
        // taken, the first start fails and its exception is kept, the second succeeds, and port
        // becomes 8081.
        super.startConnector();
        if (getServer() != null) {
            NumberWrapper ports = null;
            Exception ex = null;
            try {
                // A syntax error and an empty definition both become ConfigurationException, so a
                // bad port text is reported at start.
                ports = NumberParser.parse(getPortDefinition());
            } catch (Exception e) {
                throw new ConfigurationException("ports invalid syntax (" + ExceptionTools.getMessage(e) + ")", e);
            }
            if ((ports == null) || ports.isEmpty()) {
                throw new ConfigurationException("ports is required property");
            }
            for (Iterator<Number> i = ports.iterator(); i.hasNext();) {
                Number portCandidate = i.next();
                // The same connector is reused for every attempt; only its port changes.
                connector.setPort(portCandidate.intValue());
                try {
                    getServer().start();
                    // The port is read after the start so it holds the port actually bound, which
                    // matters when a candidate lets the system choose one.
                    port = connector.getLocalPort();
                    break;
                } catch (Exception e) {
                    ex = e;
                }
            }
            // After the loop, the server is still stopped only if every candidate failed, and then
            // the exception from the last attempt is thrown.
            if (!getServer().isStarted() && (ex != null)) {
                throw ex;
            }
        }
    }

    @Override
    protected void stopConnector() throws Exception {
        // Stop and destroy errors are swallowed, so a server that failed to start or is already
        // stopped does not block the rebuild in basicStartBefore. The field keeps pointing at the
        // destroyed server until createServer replaces it.
        super.stopConnector();
        if (getServer() != null) {
            try {
                getServer().stop();
            } catch (Exception e) {
                // ignore errors here
            }
            try {
                getServer().destroy();
            } catch (Exception e) {
                // ignore errors here
            }
        }
    }
}
