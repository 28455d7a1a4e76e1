/*
 * Wraps the platform default SocketFactory so that sockets leave from one fixed local address,
 * which routes traffic through the interface owning that address. byName accepts either an address
 * string or an interface name. The createSocket overloads that take no local address bind to the
 * stored one with an OS-chosen port. The overloads given an explicit local address pass it through
 * unchanged.
 */
package com.dranetix.nexxhome.apis;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.net.SocketFactory;

/**
 * Socket factory that generates sockets from a specific network interface.
 */
public class InterfaceSocketFactory extends SocketFactory {

    private InetAddress localAddress;
    /**
     * Captured at construction, and all real socket creation is delegated to it.
     */
    private SocketFactory systemFactory = SocketFactory.getDefault();

    public InterfaceSocketFactory(InetAddress localAddress) {
        this.localAddress = localAddress;
    }

    public static SocketFactory byName(String name) throws SocketException {
        InetAddress localAddressToBindTo;
        try {
          localAddressToBindTo = InetAddress.getByName(name);
        } catch (UnknownHostException e) {
          // This may be an interface name.
          localAddressToBindTo = NetworkInterface.getByName(name).getInetAddresses().nextElement();
        }
        return new InterfaceSocketFactory(localAddressToBindTo);
    }


    @Override
    public Socket createSocket() throws IOException {
        Socket socket = systemFactory.createSocket();
        // Port 0 lets the OS pick a free ephemeral port. The socket is bound here but left
        // unconnected, so the caller connects it later.
        socket.bind(new InetSocketAddress(localAddress, 0));
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return systemFactory.createSocket(host, port, localAddress, 0);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        // The caller's localHost takes precedence over the stored localAddress here.
        return systemFactory.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress address, int port) throws IOException {
        return systemFactory.createSocket(address, port, localAddress, 0);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localHost, int localPort) throws IOException {
        return systemFactory.createSocket(address, port, localHost, localPort);
    }
}
