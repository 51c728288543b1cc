/*
 * Runs one command job against a remote agent over HTTPS and reports the outcome in the job's data
 * node. onExecuteCommand validates the agent's protocol configuration, resolves the command to a
 * CommandAction, and reads the timeout, retries and credentials. It then builds a RestTemplate
 * whose client, basic-auth header and error handling come from restTemplate and its helpers.
 * executeAction sends the request to the URL built by generateURL, fetching the script from the
 * file manager first for a deploy. Timeouts and refused connections are retried, and any other
 * failure inside the try block becomes a Failed status with a message instead of an exception.
 */
package com.valtarex.taf.plugin.trellisagent.handlers;

import static com.valtarex.taf.plugin.trellisagent.constants.TrellisAgentPluginConstants.*;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.filemanager.model.File;
import com.valtarex.mtp.core.filemanager.service.FileService;
import com.valtarex.mtp.core.generic.handlers.OnExecuteCommand;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.taf.plugin.trellisagent.constants.CommandAction;
import com.valtarex.taf.plugin.trellisagent.constants.ErrorMessages;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;

import org.apache.commons.lang3.text.StrSubstitutor;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.config.SocketConfig;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.ssl.TrustStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.Assert;
import org.springframework.util.Base64Utils;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

public class ExecuteCommandHandler implements OnExecuteCommand {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExecuteCommandHandler.class);
    private static final String TRELLIS_AGENT_TEST_RESPONSE_OPERATING_SYSTEM_NAME = "name";
    private static final String TRELLIS_AGENT_TEST_RESPONSE_OPERATING_SYSTEM = "operatingSystem";
    private static final String TRELLIS_AGENT_DEPLOY_REQUEST_CONTENT = "scriptContent";
    private static final String TRELLIS_AGENT_SCRIPT_RUN_REQUEST_CONTENT = "isScriptRun";
    private static final String TRELLIS_AGENT_RESPONSE_MESSAGE = "message";
    private static final String TRELLIS_AGENT_TEST_PATH = "test";
    private static final String TRELLIS_AGENT_REBOOT_PATH = "reboot";
    private static final String TRELLIS_AGENT_SHUTDOWN_PATH = "shutdown";
    private static final String TRELLIS_AGENT_DEPLOY_PATH = "deployScript";
    private static final String TRELLIS_AGENT_EXECUTE_PATH = "executeScript";
    private static final String TRELLIS_AGENT_DELETE_PATH = "deleteScript";
    private static final String FILE_MANAGER_SERVICE = "filemanager";
    private static final String API_URL_FORMAT = "https://${host}:${port}/api/commands/${action}";
    private static final String IPV6_URL_FORMAT = "https://[${host}]:${port}/api/commands/${action}";
    /**
     * Compared without case against the agent's identification type to pick the bracketed
     * template.
     */
    private static final String IPV6_TAG = "IPv6";

    @Autowired
    private DomainServiceFactory factory;

    @Autowired
    private FileService fileService;

    @Autowired
    private TrellisAgentProtocolConfigurationHandler configurationHandler;

    /**
     * Ten seconds in milliseconds, used when the configuration gives no timeout or a negative one.
     */
    private static final int DEFAULT_TIMEOUT = 10 * 1000;

    /**
     * Attempts allowed after the first when no retries value is configured, so four tries in all.
     */
    private static final int DEFAULT_RETRIES = 3;

    /**
     * Validation and command lookup run before the try block, so their exceptions leave this
     * method. Failures after that point come back as a response holding the agent node and a data
     * node with status and statusMessage.
     */
    @Override
    public ObjectNode onExecuteCommand(final JsonNode job) {
        LOGGER.debug("Started Job with data : {}", maskPassword(job));
        // The cast expects parameterData to be a JSON object; the later path calls yield missing
        // nodes rather than null when fields are absent.
        ObjectNode parameterData = (ObjectNode) job.get(PARAMETER_DATA);
        ObjectNode response = JsonNodeFactory.instance.objectNode();
        ObjectNode dataNode = JsonNodeFactory.instance.objectNode();
        JsonNode agent = parameterData.path(AGENT);
        JsonNode protocolConfiguration = agent.path(PROTOCOL_CONFIGURATION);
        configurationHandler.validateProtocolConfigurationForCommand(protocolConfiguration);
        JsonNode data = parameterData.path(DATA);
        JsonNode command = parameterData.path(DATA).path(COMMAND);
        // An unknown or absent command throws a bad-request exception here, before any network
        // call.
        CommandAction action = CommandAction.getCommandAction(command);
        try {
            // The configured value is in seconds, so 5 becomes 5000 ms. A missing or non-numeric
            // field reads as -1 and falls back to DEFAULT_TIMEOUT.
            int timeout = protocolConfiguration.path(COMMUNICATION_PROPERTIES).path(TIMEOUT_KEY).asInt(-1);
            if (timeout < 0) {
                timeout = DEFAULT_TIMEOUT;
            } else {
                timeout = (int) TimeUnit.MILLISECONDS.convert(timeout, TimeUnit.SECONDS);
            }
            // Counts extra attempts; a configured 0 allows exactly one try.
            int retries = protocolConfiguration.path(COMMUNICATION_PROPERTIES).path(RETRIES_KEY)
                    .asInt(DEFAULT_RETRIES);
            String username = protocolConfiguration.path(TRELLISAGENT).path(USER_NAME).asText();
            String password = protocolConfiguration.path(TRELLISAGENT).path(USER_PASSWORD).asText();
            boolean ignoreCert = protocolConfiguration.path(TRELLISAGENT).path(IGNORE_CERT).asBoolean(false);
            String address = agent.path(IDENTIFICATION).path(ADDRESS).asText();
            // Built once, so every retry reuses the same client, timeouts and credentials.
            RestTemplate template = restTemplate(address, username, password, timeout, ignoreCert);
            ResourceAccessException connectException = null;
            // Retry only on timeouts and refused connections
            do {
                connectException = null;
                try {
                    executeAction(dataNode, agent, data, action, template);
                } catch (ResourceAccessException e) {
                    // Only a ResourceAccessException caused by a timeout or a refused connection
                    // is retried; one with any other cause is rethrown to the outer catch.
                    if (e.getCause() instanceof InterruptedIOException || e.getCause() instanceof ConnectException) {
                        connectException = e;
                        retries--;
                    } else {
                        throw e;
                    }
                }
            } while (retries >= 0 && connectException != null);

            // Reached only when the last attempt also failed, so the catch below reports it as a
            // connection failure.
            if (connectException != null) {
                throw connectException;
            }

        } catch (Exception e) {
            // The status message starts as the exception text. It is then replaced by a fixed key
            // when the cause is a handshake, timeout or connection failure.
            LOGGER.error("Command request failed.", e);
            dataNode.set(STATUS, new TextNode(COMMAND_EXECUTION_FAILED));
            if (e.getMessage() != null) {
                dataNode.set(STATUS_MESSAGE, new TextNode(e.getMessage()));
            }
            if (e.getCause() instanceof SSLHandshakeException) {
                dataNode.set(STATUS_MESSAGE, new TextNode(ErrorMessages.SSL_ERROR));
            } else if (e.getCause() instanceof InterruptedIOException || e.getCause() instanceof ConnectException) {
                dataNode.set(STATUS, new TextNode(COMMAND_EXECUTION_FAILED));
                dataNode.set(STATUS_MESSAGE, new TextNode(ErrorMessages.CONNECT_FAILED));
            }
        }
        // The agent node goes back as received; only the logged copy below is masked.
        response.set(AGENT, parameterData.get(AGENT));
        response.set(DATA, dataNode);
        LOGGER.debug("About to finish with result data {}", maskPassword(response));
        return response;
    }

    // Copy of the node with every password field masked, for logging
    private static JsonNode maskPassword(final JsonNode node) {
        // Works on a deep copy so the job and response that are returned keep their real values.
        JsonNode copy = node.deepCopy();
        // findParents returns every object, at any depth, that has a password field, so nested
        // credentials are masked too.
        for (JsonNode credentials : copy.findParents(USER_PASSWORD)) {
            ((ObjectNode) credentials).put(USER_PASSWORD, "****");
        }
        return copy;
    }

    private void executeAction(final ObjectNode dataNode, final JsonNode agent, final JsonNode data,
            final CommandAction action, final RestTemplate template) throws URISyntaxException, MalformedURLException {
        // Sends one request per action and sets status Success only after the call returns, since
        // a non-200 reply throws from the template's error handler first.
        JsonNode command = data.path(COMMAND);
        switch (action) {

            case DEPLOY:
                JsonNode params = data.path(PARAMETERS);
                // The script id is taken from the first entry of the parameters array.
                JsonNode scriptId = params.get(0).path(SCRIPTID);
                String scriptContent;
                if (getFileByFileId(scriptId.asText()).isPresent()) {
                    File script = getFileByFileId(scriptId.asText()).get();
                    InputStream scriptInputStream = script.getInputStream();
                    try (Scanner scanner = new Scanner(scriptInputStream)) {
                        // The \\Z delimiter makes next read the stream as one token up to the end
                        // of input, using the platform default charset. An empty script makes next
                        // throw NoSuchElementException, which the caller's catch reports as
                        // Failed.
                        scriptContent = scanner.useDelimiter("\\Z").next();
                    }
                } else {
                    // A missing file id or missing file data stops the deploy before any request
                    // is sent.
                    throw new MtpRuntimeException(null, HttpStatus.BAD_REQUEST, ErrorMessages.MISSING_SCRIPT_FILE,
                            new Object[0]);
                }

                // The agent receives the script text in a JSON body under scriptContent.
                HttpHeaders deployRequestHeaders = new HttpHeaders();
                deployRequestHeaders.setContentType(MediaType.APPLICATION_JSON);
                Map<Object, Object> deployRequestBody = new HashMap<Object, Object>();
                deployRequestBody.put(TRELLIS_AGENT_DEPLOY_REQUEST_CONTENT, scriptContent);
                HttpEntity<Map<Object, Object>> deployRequestEntity = new HttpEntity<Map<Object, Object>>(
                        deployRequestBody, deployRequestHeaders);
                template.postForEntity(generateURL(agent, TRELLIS_AGENT_DEPLOY_PATH).toURI(), deployRequestEntity,
                        JsonNode.class);
                dataNode.set(STATUS, new TextNode(COMMAND_EXECUTION_SUCCESS));
                break;

            case EXECUTE:
                // Execute and delete post an empty JSON object, so the agent learns the action
                // only from the URL path.
                ObjectNode executeRequest = JsonNodeFactory.instance.objectNode();
                template.postForEntity(generateURL(agent, TRELLIS_AGENT_EXECUTE_PATH).toURI(), executeRequest,
                        JsonNode.class);
                dataNode.set(STATUS, new TextNode(COMMAND_EXECUTION_SUCCESS));
                break;

            case DELETE:
                ObjectNode deleteRequest = JsonNodeFactory.instance.objectNode();
                template.postForEntity(generateURL(agent, TRELLIS_AGENT_DELETE_PATH).toURI(), deleteRequest,
                        JsonNode.class);
                dataNode.set(STATUS, new TextNode(COMMAND_EXECUTION_SUCCESS));
                break;

            case SHUTDOWN:
                // isScriptRun from the first parameter is sent as text, so a boolean true goes out
                // as the string "true".
                JsonNode isShutdownRun = data.path(PARAMETERS).get(0).path(IS_SCRIPT_RUNNABLE);
                HttpHeaders shutdownRequestHeaders = new HttpHeaders();
                shutdownRequestHeaders.setContentType(MediaType.APPLICATION_JSON);
                Map<Object, Object> shutdownRequestBody = new HashMap<Object, Object>();
                shutdownRequestBody.put(TRELLIS_AGENT_SCRIPT_RUN_REQUEST_CONTENT, isShutdownRun.asText());
                HttpEntity<Map<Object, Object>> shutdownRequestEntity = new HttpEntity<Map<Object, Object>>(
                        shutdownRequestBody, shutdownRequestHeaders);
                template.postForEntity(generateURL(agent, TRELLIS_AGENT_SHUTDOWN_PATH).toURI(), shutdownRequestEntity,
                        JsonNode.class);
                dataNode.set(STATUS, new TextNode(COMMAND_EXECUTION_SUCCESS));
                break;

            case REBOOT:
                // Same body as shutdown, posted to the reboot path.
                JsonNode isRebootRun = data.path(PARAMETERS).get(0).path(IS_SCRIPT_RUNNABLE);
                HttpHeaders rebootRequestHeaders = new HttpHeaders();
                rebootRequestHeaders.setContentType(MediaType.APPLICATION_JSON);
                Map<Object, Object> rebootRequestBody = new HashMap<Object, Object>();
                rebootRequestBody.put(TRELLIS_AGENT_SCRIPT_RUN_REQUEST_CONTENT, isRebootRun.asText());
                HttpEntity<Map<Object, Object>> rebootRequestEntity = new HttpEntity<Map<Object, Object>>(
                        rebootRequestBody, rebootRequestHeaders);
                template.postForEntity(generateURL(agent, TRELLIS_AGENT_REBOOT_PATH).toURI(), rebootRequestEntity,
                        JsonNode.class);
                dataNode.set(STATUS, new TextNode(COMMAND_EXECUTION_SUCCESS));
                break;

            case TEST:
                // The only GET request; the reply is read as a JSON tree.
                JsonNode testResponse = template.getForObject(generateURL(agent, TRELLIS_AGENT_TEST_PATH).toURI(),
                        JsonNode.class);
                dataNode.set(STATUS, new TextNode(COMMAND_EXECUTION_SUCCESS));
                // The agent's operatingSystem.name becomes the status message, so a successful
                // test reports which system the agent runs on.
                dataNode.set(STATUS_MESSAGE,
                        new TextNode(testResponse.path(TRELLIS_AGENT_TEST_RESPONSE_OPERATING_SYSTEM)
                                .path(TRELLIS_AGENT_TEST_RESPONSE_OPERATING_SYSTEM_NAME).asText()));
                break;

            // Any constant without a case above ends here with the same bad-request error as an
            // unknown command.
            default:
                throw new MtpRuntimeException(null, HttpStatus.BAD_REQUEST, ErrorMessages.UNSUPPORTED_COMMAND,
                        new Object[] {command});
        }
    }

    /**
     * Host, address type and port all come from the agent node; a missing port reads as 0 and
     * still lands in the URL.
     */
    URL generateURL(JsonNode agent, String action) throws MalformedURLException {
        String address = agent.path(IDENTIFICATION).path(ADDRESS).asText();
        String type = agent.path(IDENTIFICATION).path(ADDRESS_TYPE).asText();
        int port = agent.path(PROTOCOL_CONFIGURATION).path(COMMUNICATION_PROPERTIES).path(PORT).asInt();
        Map<String, String> values = new HashMap<String, String>();
        values.put("host", address);
        values.put("port", String.valueOf(port));
        values.put("action", action);

        StrSubstitutor substitute = new StrSubstitutor(values);
        if (IPV6_TAG.equalsIgnoreCase(type)) {
            return new URL(substitute.replace(IPV6_URL_FORMAT));
        } else {
            return new URL(substitute.replace(API_URL_FORMAT));
        }
    }

    /**
     * Builds a template with only the Jackson JSON converter, a basic-auth interceptor and an
     * error handler. An empty or null username makes the interceptor's constructor throw
     * IllegalArgumentException, which onExecuteCommand's catch reports as Failed.
     */
    public RestTemplate restTemplate(final String address, final String username, final String password,
            final int timeout, final boolean ignoreCert) {
        RestTemplate result = new RestTemplate(clientHttpRequestFactory(address, timeout, ignoreCert));
        result.setMessageConverters(Collections.singletonList(new MappingJackson2HttpMessageConverter()));
        result.getInterceptors().add(new BasicAuthorizationInterceptor(username, password));
        result.setErrorHandler(new ResponseErrorHandler() {

            @Override
            public boolean hasError(final ClientHttpResponse httpResponse)
                    throws IOException {
                // Any status other than 200, including other 2xx codes, counts as an error and
                // goes to handleError.
                return httpResponse.getStatusCode() != HttpStatus.OK;
            }

            @Override
            public void handleError(final ClientHttpResponse httpResponse)
                    throws IOException {
                // Each branch throws a bad-request, unauthorized, agent-message or unknown-error
                // MtpRuntimeException carrying the reply's own status code. This runs inside the
                // template call, so the exception leaves executeAction.
                if (httpResponse.getStatusCode() == HttpStatus.BAD_REQUEST) {
                    LOGGER.error("BAD REQUEST");
                    throw new MtpRuntimeException(null, httpResponse.getStatusCode(),
                            ErrorMessages.UNABLE_TO_MAKE_REQUEST, new Object[0]);

                } else if (httpResponse.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                    LOGGER.error("UNAUTHORIZED ");
                    throw new MtpRuntimeException(null, httpResponse.getStatusCode(), ErrorMessages.UNAUTHORIZED,
                            new Object[0]);

                } else if (httpResponse.getStatusCode() == HttpStatus.INTERNAL_SERVER_ERROR) {
                    // For a 500 the body is parsed as JSON, and the agent's message field becomes
                    // the exception message.
                    JsonNode jsonNode = JsonUtil.loadJson(httpResponse.getBody());
                    LOGGER.error("INTERNAL_SERVER_ERROR" + jsonNode.path(TRELLIS_AGENT_RESPONSE_MESSAGE).toString());
                    throw new MtpRuntimeException(null, httpResponse.getStatusCode(),
                            jsonNode.path(TRELLIS_AGENT_RESPONSE_MESSAGE).asText(), new Object[0]);
                } else {
                    throw new MtpRuntimeException(null, httpResponse.getStatusCode(), ErrorMessages.UNKNOWN_HTTPS_ERROR,
                            new Object[0]);
                }
            }
        });
        return result;
    }

    /**
     * Applies one timeout value to both connecting and reading.
     */
    private ClientHttpRequestFactory clientHttpRequestFactory(final String address, final int timeout,
            final boolean ignoreCert) {
        HttpComponentsClientHttpRequestFactory factory = new HttpComponentsClientHttpRequestFactory();
        factory.setHttpClient(getTrellisAgentHttpClient(address, timeout, ignoreCert));
        factory.setReadTimeout(timeout);
        factory.setConnectTimeout(timeout);
        return factory;
    }

    /**
     * Builds an HTTPS-only client with the same timeout for socket reads; ignoreCert chooses both
     * the trust material and the hostname verifier.
     */
    private CloseableHttpClient getTrellisAgentHttpClient(final String address, final int timeout,
            final boolean ignoreCert) {
        SSLContext sslContext = null;
        if (ignoreCert) {
            SSLContextBuilder builder = SSLContexts.custom();
            try {
                builder.loadTrustMaterial(null, new TrustStrategy() {
                    @Override
                    public boolean isTrusted(final X509Certificate[] chain, final String authType)
                            throws CertificateException {
                        return true;
                    }
                });
                sslContext = builder.build();
            } catch (KeyManagementException e) {
                LOGGER.error("Unable to create the dummy trust ssl context", e);
            } catch (NoSuchAlgorithmException e) {
                LOGGER.error("Unable to create the dummy trust ssl context", e);
            } catch (KeyStoreException e) {
                LOGGER.error("Unable to create the dummy trust ssl context", e);
            }
        }
        // Also reached when building the custom context failed, so a build error falls back to the
        // system default context instead of stopping the request.
        if (sslContext == null) {
            sslContext = SSLContexts.createSystemDefault();
        }

        // With ignoreCert, the configured address is accepted as a hostname and any other name
        // goes to the default verifier. Without it, only the default verifier is used.
        HostnameVerifier hostnameVerifier = ignoreCert
                ? new WhitelistHostnameVerifier(Collections.singleton(address))
                : SSLConnectionSocketFactory.getDefaultHostnameVerifier();
        SSLConnectionSocketFactory sslFactory = new SSLConnectionSocketFactory(sslContext, hostnameVerifier);
        // Only https is registered, matching both URL templates.
        Registry<ConnectionSocketFactory> schemeRegistry = RegistryBuilder.<ConnectionSocketFactory> create()
                .register("https", sslFactory).build();

        // A basic connection manager keeps a single connection at a time.
        BasicHttpClientConnectionManager connectionManager = new BasicHttpClientConnectionManager(schemeRegistry);

        // Copies the default socket settings so that only the read timeout changes.
        SocketConfig.Builder socketConfigBuilder = SocketConfig.copy(SocketConfig.DEFAULT);
        socketConfigBuilder.setSoTimeout(timeout);
        connectionManager.setSocketConfig(socketConfigBuilder.build());

        return HttpClientBuilder.create().setConnectionManager(connectionManager).build();
    }

    /**
     * Adds a Basic Authorization header to each request the template sends.
     */
    private static class BasicAuthorizationInterceptor
            implements ClientHttpRequestInterceptor {

        private static final Charset UTF_8 = Charset.forName("UTF-8");

        private final String username;

        private final String password;

        public BasicAuthorizationInterceptor(final String username, final String password) {
            Assert.hasLength(username, "Username must not be empty");
            this.username = username;
            // A null password is sent as an empty one rather than failing.
            this.password = (password != null ? password : "");
        }

        @Override
        public ClientHttpResponse intercept(final HttpRequest request, final byte[] body,
                final ClientHttpRequestExecution execution)
                throws IOException {
            // The header value is base64 of username:password in UTF-8; username u and password p
            // give Basic dTpw.
            String token = Base64Utils.encodeToString(
                    (this.username + ":" + this.password).getBytes(UTF_8));
            request.getHeaders().add("Authorization", "Basic " + token);
            return execution.execute(request, body);
        }

    }

    /**
     * Accepts a hostname from its set without further checks and hands every other name to the
     * default verifier.
     */
    public static class WhitelistHostnameVerifier implements HostnameVerifier {

        private static final HostnameVerifier defaultHostnameVerifier = SSLConnectionSocketFactory
                .getDefaultHostnameVerifier();

        private Set<String> trustedHosts;

        public WhitelistHostnameVerifier(Set<String> trustedHosts) {
            this.trustedHosts = trustedHosts;
        }

        @Override
        public boolean verify(String hostname, SSLSession session) {
            if (trustedHosts.contains(hostname)) {
                return true;
            }
            return defaultHostnameVerifier.verify(hostname, session);
        }

    }

    /**
     * Looks up metadata through the filemanager domain service, then asks FileService for the
     * file; null at either step gives an empty Optional.
     */
    public Optional<File> getFileByFileId(final String fileId) {
        JsonNode fileMetadata = factory.get(FILE_MANAGER_SERVICE).getById(fileId, null);
        if (fileMetadata == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(fileService.getFile(fileMetadata));
    }

}
