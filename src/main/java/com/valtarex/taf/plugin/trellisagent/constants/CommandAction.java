/*
 * Maps the command text sent in a job to one of six agent actions, and each action carries the
 * path segment used for its request. The static block indexes every constant by its lowercased
 * command string, so lookup ignores case. Both lookup methods throw a bad-request
 * MtpRuntimeException when nothing matches.
 */
package com.valtarex.taf.plugin.trellisagent.constants;

import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpStatus;

public enum CommandAction {

    DEPLOY("deployScript"),
    DELETE("deleteScript"),
    EXECUTE("executeScript"),
    SHUTDOWN("shutdown"),
    REBOOT("reboot"),
    TEST("test");

    @Override
    public String toString() {
        return command;
    }

    /**
     * Matches on the command string, not on the constant name: "ExecuteScript" becomes
     * "executescript" and yields EXECUTE, while "EXECUTE" finds no entry and throws.
     */
    public static CommandAction getCommandAction(final String command) {
        final CommandAction commandAction = commandsMap.get(command.toLowerCase());
        if (commandAction == null) {
            throw new MtpRuntimeException(null, HttpStatus.BAD_REQUEST, ErrorMessages.UNSUPPORTED_COMMAND,
                    new Object[] {command});
        }
        return commandAction;
    }

    /**
     * Only a null node is rejected here; any other node is looked up through its text form.
     */
    public static CommandAction getCommandAction(final JsonNode command) {
        if (command == null) {
            throw new MtpRuntimeException(null, HttpStatus.BAD_REQUEST, ErrorMessages.UNSUPPORTED_COMMAND,
                    new Object[] {command});
        }
        return getCommandAction(command.asText());
    }

    private String command;
    private static final Map<String, CommandAction> commandsMap = new HashMap<String, CommandAction>();

    static {
        for (CommandAction action : CommandAction.values()) {
            commandsMap.put(action.toString().toLowerCase(), action);
        }
    }

    private CommandAction(String command) {
        this.command = command;
    }
}
