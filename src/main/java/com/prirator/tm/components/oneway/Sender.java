/*
 * Offers one-call sending of a message to a server. Every overload turns its address form into a
 * Server and ends in the last method, with tryConnect defaulting to true. That method gets a
 * Connector from ConnectorFactory for the server's ip and port, and passes the message to its
 * sender only when the connector is connected.
 */
package com.prirator.tm.components.oneway;

import com.prirator.tm.components.oneway.net.Connector;
import com.prirator.tm.components.oneway.net.Server;
import com.prirator.tm.components.oneway.util.ConnectorFactory;

public final class Sender {

    private Sender() {

    }

    public static boolean sendTo(String server, Configuration configuration, Object message) {
        return sendTo(server, configuration, message, true);
    }

    public static boolean sendTo(String server, Configuration configuration, Object message, boolean tryConnect) {
        return sendTo(new Server(server), configuration, message, tryConnect);
    }

    public static boolean sendTo(String[] server, Configuration configuration, Object message) {
        return sendTo(server, configuration, message, true);
    }

    public static boolean sendTo(String[] server, Configuration configuration, Object message, boolean tryConnect) {
        return sendTo(new Server(server), configuration, message, tryConnect);
    }

    public static boolean sendTo(Server server, Configuration configuration, Object message) {
        return sendTo(server, configuration, message, true);
    }

    public static boolean sendTo(Server server, Configuration configuration, Object message, boolean tryConnect) {
        Connector connector = ConnectorFactory.getConnector(server.getIp(), server.getPort(), configuration, tryConnect);
        // True means the message was handed to the connector's sender; the boolean that send
        // returns is not checked.
        if(connector != null && connector.isConnected()) {
            connector.getSender().send(message);
            return true;
        }
        return false;
    }
}
