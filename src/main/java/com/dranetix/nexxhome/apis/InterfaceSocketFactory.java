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
    private SocketFactory systemFactory = SocketFactory.getDefault();

    public InterfaceSocketFactory(InetAddress localAddress) {
        this.localAddress = localAddress;
    }

    /**
     * Treats name as a host or address literal first, then as an interface name, taking that
     * interface's first address. An unknown interface throws NullPointerException, and one with no
     * addresses throws NoSuchElementException.
     */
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
        // Port 0 lets the system pick a free local port.
        socket.bind(new InetSocketAddress(localAddress, 0));
        return socket;
    }

    @Override
    public Socket createSocket(String s, int i) throws IOException {
        return systemFactory.createSocket(s, i, localAddress, 0);
    }

    @Override
    public Socket createSocket(String s, int i, InetAddress inetAddress, int i2) throws IOException {
        return systemFactory.createSocket(s, i, inetAddress, i2);
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int i) throws IOException {
        return systemFactory.createSocket(inetAddress, i, localAddress, 0);
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int i, InetAddress inetAddress2, int i2) throws IOException {
        return systemFactory.createSocket(inetAddress, i, inetAddress2, i2);
    }
}
