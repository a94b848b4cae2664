/*
 * Stand-in for MarsDaemon's client (com.marswin89.marsdaemon), a process keep-alive library that no
 * package registry serves. Keeping processes alive against the system is a device matter that is not
 * rebuilt: this stand-in only logs which pair of processes the app asked to keep.
 */
package com.marswin89.marsdaemon;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DaemonClient {
    private static final Logger LOGGER = LoggerFactory.getLogger(DaemonClient.class);
    private final DaemonConfigurations configurations;

    public DaemonClient(DaemonConfigurations configurations) {
        this.configurations = configurations;
    }

    public void onAttachBaseContext(Context base) {
        LOGGER.info("keep-alive stand-in: {} and {}", configurations.persistentConfig.processName,
                configurations.daemonAssistantConfig.processName);
    }
}
