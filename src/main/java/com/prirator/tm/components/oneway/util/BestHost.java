package com.prirator.tm.components.oneway.util;

import com.prirator.tm.components.oneway.net.Server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks the server to connect to: with several candidates, the one that accepted a probing TCP
 * connection fastest. Probe results are kept for PROBE_TTL; an unreachable server counts as
 * slowest, and when none answers the first is used.
 */
public final class BestHost {

    private static final BestHost INSTANCE = new BestHost();

    private static final long PROBE_TTL = 60 * 1000L;
    private static final int PROBE_TIMEOUT = 2000;

    private final Map<Server, Long> costs = new HashMap<Server, Long>();
    private long probedAt;

    private BestHost() {
    }

    public static BestHost getInstance() {
        return INSTANCE;
    }

    /**
     * Probing runs under the lock, so concurrent callers wait, up to PROBE_TIMEOUT for each
     * unreachable server.
     */
    public synchronized Server getBestServer(List<Server> servers) {
        // A single candidate is returned without probing; an empty list throws.
        if (servers.size() == 1) {
            return servers.get(0);
        }
        // probedAt starts at 0, so the first call probes. One unknown candidate clears the whole
        // cache and every server is probed again.
        if (System.currentTimeMillis() - probedAt > PROBE_TTL || !costs.keySet().containsAll(servers)) {
            costs.clear();
            for (Server server : servers) {
                costs.put(server, probe(server));
            }
            probedAt = System.currentTimeMillis();
        }
        // Strict < keeps the earlier server on ties, so when none answers the first one wins.
        Server best = servers.get(0);
        for (Server server : servers) {
            if (costs.get(server) < costs.get(best)) {
                best = server;
            }
        }
        return best;
    }

    private static long probe(Server server) {
        long start = System.nanoTime();
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(server.getIp(), server.getPort()), PROBE_TIMEOUT);
            return System.nanoTime() - start;
        } catch (IOException e) {
            return Long.MAX_VALUE;
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }
}
