/*
 * Stand-in for the host platform that loads this plug-in: it builds a Spring context from the plug-in's
 * PluginConfiguration beside the host's own beans (a file manager over a folder, and the domain service
 * factory that serves it as "filemanager"), calls one handler bean with a JSON file and prints the answer.
 *
 * Usage: HostRunner <bean> <execute|create|update> <json-file> [file-manager-folder, default .]
 */
package com.valtarex.mtp.host;

import com.valtarex.mtp.core.filemanager.service.FileService;
import com.valtarex.mtp.core.generic.handlers.OnBeforeCreate;
import com.valtarex.mtp.core.generic.handlers.OnBeforeUpdate;
import com.valtarex.mtp.core.generic.handlers.OnExecuteCommand;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.model.exception.MtpRuntimeException;
import com.valtarex.taf.plugin.trellisagent.config.PluginConfiguration;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public final class HostRunner {

    private HostRunner() {
    }

    public static AnnotationConfigApplicationContext start(final Path fileManagerFolder) {
        FileService fileService = new FileService(fileManagerFolder);
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.registerBean(FileService.class, () -> fileService);
        context.registerBean(DomainServiceFactory.class, () -> new DomainServiceFactory(
                Collections.<String, DomainService> singletonMap("filemanager", fileService)));
        context.register(PluginConfiguration.class);
        context.refresh();
        return context;
    }

    public static void main(final String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: HostRunner <bean> <execute|create|update> <json-file> [file-manager-folder]");
            System.exit(2);
        }
        ObjectMapper mapper = new ObjectMapper();
        JsonNode input = mapper.readTree(new File(args[2]));
        try (AnnotationConfigApplicationContext context = start(Paths.get(args.length > 3 ? args[3] : "."))) {
            Object handler = context.getBean(args[0]);
            JsonNode result;
            switch (args[1]) {
                case "execute":
                    result = ((OnExecuteCommand) handler).onExecuteCommand(input);
                    break;
                case "create":
                    result = ((OnBeforeCreate) handler).onBeforeCreate(input);
                    break;
                case "update":
                    result = ((OnBeforeUpdate) handler).onBeforeUpdate(input);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown event " + args[1]);
            }
            System.out.println(mapper.writerWithDefaultPrettyPrinter().writeValueAsString(result));
        } catch (MtpRuntimeException e) {
            System.err.println("Rejected (" + e.getStatus() + "): " + e.getMessage());
            System.exit(1);
        }
    }
}
