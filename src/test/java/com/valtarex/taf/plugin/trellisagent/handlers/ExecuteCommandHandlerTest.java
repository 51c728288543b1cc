/*
 * Tests the executeCommand handler end to end against a live HTTPS agent. The host context and
 * handler are built once for the class, over a temporary folder holding hello.sh. A new
 * TrellisAgentStandIn starts on a system-chosen port before each test. Each test builds a job
 * aimed at that agent, passes it to the handler, and checks the status and statusMessage in the
 * answer's data node. Jobs the handler rejects are checked by the error key of the thrown
 * MtpRuntimeException. job() reads the current agent's port, so it only works between startAgent
 * and stopAgent.
 */
package com.valtarex.taf.plugin.trellisagent.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtarex.mtp.core.generic.handlers.OnExecuteCommand;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.mtp.host.HostRunner;
import com.valtarex.taf.plugin.trellisagent.constants.ErrorMessages;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import trellis.agent.TrellisAgentStandIn;

class ExecuteCommandHandlerTest {

    @TempDir
    static Path files;

    private static AnnotationConfigApplicationContext context;

    private static OnExecuteCommand handler;

    private TrellisAgentStandIn agent;

    @BeforeAll
    static void startHost() throws Exception {
        // The file manager finds files by name in this folder, so "hello.sh" is the scriptId that
        // job() names, and "echo hello" is the content the agent should receive.
        Files.writeString(files.resolve("hello.sh"), "echo hello");
        context = HostRunner.start(files);
        handler = context.getBean("executeCommand", OnExecuteCommand.class);
    }

    @AfterAll
    static void stopHost() {
        context.close();
    }

    @BeforeEach
    void startAgent() throws Exception {
        // Port 0 lets the system pick a free port, which job() reads back through agent.port().
        // The credentials must match the ones job() writes, or every request is answered 401.
        agent = new TrellisAgentStandIn(0, "admin", "secret");
    }

    @AfterEach
    void stopAgent() {
        agent.stop();
    }

    @Test
    void testAnswersTheAgentsOperatingSystem() {
        // The agent reports its JVM's os.name, and it runs in this JVM, so the expected value is
        // known here.
        assertResult("Success", System.getProperty("os.name"), run(job("test")));
    }

    @Test
    void deployScriptSendsTheFileManagersFile() {
        // textValue() gives null when the answer has no textual statusMessage, so null here means
        // success without a message.
        assertResult("Success", null, run(job("deployScript")));
        assertEquals("echo hello", agent.script());

        ObjectNode missing = job("deployScript");
        ((ObjectNode) missing.at("/parameterData/data/parameters/0")).put("scriptId", "missing.sh");
        assertResult("Failed", ErrorMessages.MISSING_SCRIPT_FILE, run(missing));
    }

    @Test
    void executeScriptRunsTheDeployedScriptAndReportsTheAgentsError() {
        // Each test has a new agent, so no script is deployed yet; the agent's 500 message is
        // expected as the statusMessage.
        assertResult("Failed", "No script is deployed", run(job("executeScript")));
        run(job("deployScript"));
        assertResult("Success", null, run(job("executeScript")));
    }

    @Test
    void deleteShutdownAndRebootReachTheAgent() {
        run(job("deployScript"));
        assertResult("Success", null, run(job("deleteScript")));
        assertNull(agent.script());
        assertResult("Success", null, run(job("shutdown")));
        assertResult("Success", null, run(job("reboot")));
        // The agent logs each request as method, action and body; the body carries isScriptRun as
        // the string "true", although job() sets it as a boolean.
        assertTrue(agent.requests().contains("POST shutdown {\"isScriptRun\":\"true\"}"));
        assertTrue(agent.requests().contains("POST reboot {\"isScriptRun\":\"true\"}"));
    }

    @Test
    void failedRequestsAnswerWithTheirErrorKey() {
        ObjectNode wrongPassword = job("test");
        // The agent compares the whole Basic header, so a wrong password gets 401.
        credentials(wrongPassword).put("password", "wrong");
        assertResult("Failed", ErrorMessages.UNAUTHORIZED, run(wrongPassword));

        ObjectNode checkedCertificate = job("test");
        // The agent's certificate is self-signed at start, so checking it is expected to fail the
        // TLS handshake.
        credentials(checkedCertificate).put("ignoreCert", false);
        assertResult("Failed", ErrorMessages.SSL_ERROR, run(checkedCertificate));

        ObjectNode nothingListening = job("test");
        // The job was built while the agent was listening, so it names a port that is now closed.
        agent.stop();
        assertResult("Failed", ErrorMessages.CONNECT_FAILED, run(nothingListening));
    }

    @Test
    void invalidJobsAreRejected() {
        // These jobs are rejected by a thrown exception instead of a Failed answer.
        assertRejected(ErrorMessages.UNSUPPORTED_COMMAND, job("bogus"));

        ObjectNode otherProtocol = job("test");
        configuration(otherProtocol).put("protocolProgrammaticName", "ssh");
        assertRejected(ErrorMessages.INVALID_PROTOCOL_CONFIGURATION, otherProtocol);

        ObjectNode noPort = job("test");
        // with() returns the existing communicationProperties object, so the port is removed from
        // the job itself.
        configuration(noPort).with("communicationProperties").remove("port");
        assertRejected(ErrorMessages.INVALID_PROTOCOL_MISSING_PORT, noPort);
    }

    private ObjectNode job(final String command) {
        ObjectNode job = JsonNodeFactory.instance.objectNode();
        ObjectNode parameterData = job.putObject("parameterData");
        ObjectNode agentNode = parameterData.putObject("agent");
        agentNode.putObject("identification").put("address", "127.0.0.1").put("type", "IPv4");
        ObjectNode configuration = agentNode.putObject("protocolConfiguration")
                .put("protocolProgrammaticName", "trellisagent");
        configuration.putObject("communicationProperties").put("port", agent.port()).put("timeout", 5)
                .put("retries", 0);
        configuration.putObject("trellisagent").put("username", "admin").put("password", "secret")
                .put("ignoreCert", true);
        parameterData.putObject("data").put("command", command).putArray("parameters").addObject()
                .put("scriptId", "hello.sh").put("isScriptRun", true);
        return job;
    }

    private static ObjectNode configuration(final ObjectNode job) {
        // at() gives a MissingNode for an absent path, so this cast relies on the layout that
        // job() builds.
        return (ObjectNode) job.at("/parameterData/agent/protocolConfiguration");
    }

    private static ObjectNode credentials(final ObjectNode job) {
        return (ObjectNode) configuration(job).get("trellisagent");
    }

    private static JsonNode run(final ObjectNode job) {
        // Only the answer's data member is checked; the tests read status and statusMessage from
        // it.
        return handler.onExecuteCommand(job).get("data");
    }

    private static void assertResult(final String status, final String statusMessage, final JsonNode data) {
        // path().asText() gives an empty string when status is missing, so a missing status fails
        // against any expected status.
        assertEquals(status, data.path("status").asText());
        assertEquals(statusMessage, data.path("statusMessage").textValue());
    }

    private static void assertRejected(final String key, final ObjectNode job) {
        // assertThrows returns the exception, whose message carries the error key.
        assertEquals(key, assertThrows(MtpRuntimeException.class, () -> handler.onExecuteCommand(job)).getMessage());
    }
}
