package com.prirator.tm.components.oneway.util;

import com.prirator.tm.components.oneway.Configuration;
import com.prirator.tm.components.oneway.net.Connector;
import com.prirator.tm.components.oneway.net.Server;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * One shared Connector per server address, for Sender's one-off sends.
 */
public final class ConnectorFactory {

    private static final ConcurrentMap<String, Connector> CONNECTORS = new ConcurrentHashMap<String, Connector>();

    private ConnectorFactory() {
    }

    /**
     * The configuration is used only when the connector is first made. With tryConnect a
     * connector that is not connected connects first.
     */
    public static synchronized Connector getConnector(String ip, int port, Configuration configuration, boolean tryConnect) {
        // Same ip:port form as Server.toString. Connectors are never removed.
        String key = ip + ":" + port;
        // Get and put run under the class lock, so one address never gets two connectors.
        Connector connector = CONNECTORS.get(key);
        if (connector == null) {
            connector = new Connector(configuration, new Server(ip, port));
            CONNECTORS.put(key, connector);
        }
        // connect() runs while the class lock is held.
        if (tryConnect && !connector.isConnected()) {
            connector.connect();
        }
        return connector;
    }
}
