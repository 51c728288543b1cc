package com.valtarex.taf.plugin.trellisagent.handlers;

import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.valtarex.mtp.core.generic.handlers.OnBeforeUpdate;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.IntNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import org.springframework.http.HttpStatus;

/**
 * Fills defaults then requires credentials on both create and update; the same credential check
 * backs command validation.
 */
public class TrellisAgentProtocolConfigurationHandler implements OnBeforeCreate, OnBeforeUpdate {

	private static final int DEFAULT_HTTPS_PORT = 3029;

	@Override
	public JsonNode onBeforeUpdate(JsonNode configuration) {
		// The cast fails with ClassCastException if the configuration is not a JSON object.
		setDefaultsForConfigurationIfMissing((ObjectNode) configuration);
		validateTrellisAgentConfig(configuration);
		return configuration;
	}

	@Override
	public JsonNode onBeforeCreate(JsonNode configuration) {
		setDefaultsForConfigurationIfMissing((ObjectNode) configuration);
		validateTrellisAgentConfig(configuration);
		return configuration;
	}

	private void setDefaultsForConfigurationIfMissing(ObjectNode configuration) {
		// Always overwrites, so any caller-supplied protocol name becomes "trellisagent".
		configuration.set("protocolProgrammaticName", new TextNode("trellisagent"));

		// findValue searches the whole tree, so a "port" anywhere, not only under
		// communicationProperties, suppresses the default.
		if (configuration.findValue("port") == null) {
			// with() creates communicationProperties when absent before setting the port.
			configuration.with("communicationProperties").set("port", new IntNode(DEFAULT_HTTPS_PORT));
		}
	}

	public void validateProtocolConfigurationForCommand(JsonNode configuration) {
		// A null configuration or any other protocol name is rejected as invalid.
		if ((configuration != null) && (configuration.path("protocolProgrammaticName").asText().equals("trellisagent"))) {
			if (configuration.findValue("port") != null) {
				validateTrellisAgentConfig(configuration);
			}
			else {
				throw new MtpRuntimeException(null, HttpStatus.BAD_REQUEST, "taf-plugin-trellisagent.error.protocol.missing.port");
			}
		}
		else {
			throw new MtpRuntimeException(null, HttpStatus.BAD_REQUEST, "taf-plugin-trellisagent.error.invalid.protocol.configuration");
		}

	}

	private void validateTrellisAgentConfig(JsonNode configuration) {
		JsonNode trellisAgentConfig = configuration.get("trellisagent");
		// Only presence is checked; an empty or JSON null username or password still passes.
		if ((trellisAgentConfig != null) &&
				(trellisAgentConfig.get("username") != null) &&
				(trellisAgentConfig.get("password") != null)) {
			return;
		}

		throw new MtpRuntimeException(null, HttpStatus.BAD_REQUEST, "taf-plugin-trellisagent.error.missing.credentials");
	}
}
