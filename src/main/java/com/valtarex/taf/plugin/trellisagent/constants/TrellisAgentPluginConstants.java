/*
 * Names the JSON fields read from a job and written to its response, plus the three status values
 * a command can end with. The private constructor blocks instantiation.
 */
package com.valtarex.taf.plugin.trellisagent.constants;

public class TrellisAgentPluginConstants {

    public static final String TRELLISAGENT = "trellisagent";
    public static final String PROTOCOL_PROGRAMMATIC_NAME = "protocolProgrammaticName";
    public static final String DEVICE_NAME = "name";
    public static final String AGENT = "agent";
    public static final String ADDRESS = "address";
    public static final String ADDRESS_TYPE = "type";
    public static final String PARAMETERS = "parameters";
    public static final String COMMAND = "command";
    public static final String USER_NAME = "username";
    public static final String USER_PASSWORD = "password";
    public static final String IGNORE_CERT = "ignoreCert";
    /**
     * COMMAND_DATA and DATA share the same field name; the handler reads the command from inside
     * that data object.
     */
    public static final String COMMAND_DATA = "data";
    public static final String IDENTIFICATION = "identification";
    public static final String DATA = "data";
    public static final String STATUS_MESSAGE = "statusMessage";
    public static final String STATUS = "status";
    public static final String PARAMETER_KEY = "key";
    public static final String PARAMETER_VALUE = "value";
    public static final String SCRIPTID = "scriptId";
    /**
     * Read from the first entry of the parameters array for shutdown and reboot, and sent to the
     * agent under the same name.
     */
    public static final String IS_SCRIPT_RUNNABLE = "isScriptRun";
    public static final String PROTOCOL_CONFIGURATION = "protocolConfiguration";
    public static final String COMMUNICATION_PROPERTIES = "communicationProperties";
    public static final String PORT = "port";
    public static final String PARAMETER_DATA = "parameterData";
    public static final String COMMAND_EXECUTION_SUCCESS = "Success";
    public static final String COMMAND_EXECUTION_FAILED = "Failed";
    public static final String COMMAND_EXECUTION_TIMED_OUT = "TimedOut";
    /**
     * Given in seconds; the handler converts it to milliseconds, and a missing or negative value
     * falls back to ten seconds.
     */
    public static final String TIMEOUT_KEY = "timeout";
    /**
     * Counts extra attempts after the first one and defaults to three.
     */
    public static final String RETRIES_KEY = "retries";
    public static final String SECURE_KEY = "secure";

    private TrellisAgentPluginConstants() {
    }

}
