/*
 * Holds message keys rather than display text. They are passed to MtpRuntimeException or written
 * straight into a job's status message, and the private constructor keeps the class from being
 * instantiated.
 */
package com.valtarex.taf.plugin.trellisagent.constants;

public class ErrorMessages {

    public static final String UNSUPPORTED_COMMAND = "taf-plugin-trellisagent.error.invalid.command";
    public static final String UNABLE_TO_MAKE_REQUEST = "taf-plugin-trellisagent.error.request.failed";
    public static final String INVALID_PROTOCOL_CONFIGURATION = "taf-plugin-trellisagent.error.invalid.protocol.configuration";
    public static final String INVALID_PROTOCOL_MISSING_PORT = "taf-plugin-trellisagent.error.protocol.missing.port";
    public static final String MISSING_CREDENTIALS = "taf-plugin-trellisagent.error.missing.credentials";
    public static final String REQUEST_INTERRUPTED = "taf-plugin-trellisagent.error.request.interrupted";
    public static final String UNAUTHORIZED = "taf-plugin-trellisagent.error.agent.unauthorized";
    /**
     * onExecuteCommand puts this key, or SSL_ERROR, directly into the status message in place of
     * the exception text. This happens when the cause is a timeout, a refused connection or a
     * failed handshake.
     */
    public static final String CONNECT_FAILED = "taf-plugin-trellisagent.error.agent.connect.failed";
    public static final String SSL_ERROR = "taf-plugin-trellisagent.error.agent.ssl.error";
    public static final String MISSING_SCRIPT_FILE = "taf-plugin-trellisagent.error.missing.script";
    public static final String UNKNOWN_HTTPS_ERROR = "taf-plugin-trellisagent.error.https.unknown";

    private ErrorMessages() {
    }
}
