/*
 * Holds a fixed ip and port, given either as "ip:port", as an {ip, port} pair, or directly. equals
 * and hashCode let it serve as a map key, and toString gives back the "ip:port" form.
 */
package com.prirator.tm.components.oneway.net;

/**
 * 服务器地址
 */
public class Server {
    private final String ip;
    private final int port;

    /** address："ip:port" */
    public Server(String address) {
        int colon = address.lastIndexOf(':');
        this.ip = address.substring(0, colon).trim();
        this.port = Integer.parseInt(address.substring(colon + 1).trim());
    }

    /** address：{ip, port} */
    public Server(String[] address) {
        this(address[0], Integer.parseInt(address[1].trim()));
    }

    public Server(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Server)) {
            return false;
        }
        Server other = (Server) o;
        return port == other.port && ip.equals(other.ip);
    }

    @Override
    public int hashCode() {
        return ip.hashCode() * 31 + port;
    }

    @Override
    public String toString() {
        return ip + ":" + port;
    }
}
