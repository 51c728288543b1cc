/*
 * Registers the plugin's two handlers as Spring beans under the names executeCommand and
 * trellisagentProtocolConfigurationHandler. Because Spring creates these objects, the fields
 * marked for autowiring in ExecuteCommandHandler get injected.
 */
package com.valtarex.taf.plugin.trellisagent.config;

import com.valtarex.taf.plugin.trellisagent.handlers.ExecuteCommandHandler;
import com.valtarex.taf.plugin.trellisagent.handlers.TrellisAgentProtocolConfigurationHandler;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class PluginConfiguration {

    /**
     * Create beans for plugin handlers.
     */
    
    @Bean(name = "executeCommand")
    public ExecuteCommandHandler getExecuteCommandHandler() {
        return new ExecuteCommandHandler();
    }
    
    @Bean(name = "trellisagentProtocolConfigurationHandler")
    public TrellisAgentProtocolConfigurationHandler getProtocolConfigurationHandler() {
        return new TrellisAgentProtocolConfigurationHandler();
    }
  
}
