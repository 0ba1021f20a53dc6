/*
 * Wraps the platform's default SSLContext socket factory so that every socket it creates, when it
 * is an SSLSocket, has SSLv3 removed from its enabled protocols. One lazily built instance is
 * shared through getSingleton. Each createSocket overload delegates to the default factory, then
 * passes the new socket through modifyDefaultSocket, which calls setEnabledProtocols and then
 * removeInsecureProtocols. Cipher suite queries pass straight through unchanged.
 */
package epic.mychart.android.library.customobjects;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A socket factory that filters out SSLv3 protocols
 */
public class CustomSslSocketFactory extends SSLSocketFactory {

    private static final String PROTOCOL_SSLV3 = "SSLv3";
    /**
     * Protocol names stripped from each socket; a name added here is removed from every SSL socket
     * this factory creates.
     */
    private static final List<String> INSECURE_PROTOCOLS = Arrays.asList(PROTOCOL_SSLV3);
    /**
     * Set on the first successful call to getSingleton, under that method's class-level lock.
     */
    private static CustomSslSocketFactory singleton = null;

    /**
     * Creates the factory on the first call and returns it. If SSLContext.getDefault throws
     * NoSuchAlgorithmException, this returns null and the next call tries again, so callers must
     * handle null.
     */
    public static synchronized CustomSslSocketFactory getSingleton() {
        if (singleton == null) {
            try
            {
                singleton = new CustomSslSocketFactory();
            }
            catch (NoSuchAlgorithmException e)
            {
                // do nothing
            }
        }

        return singleton;
    }

    /**
     * The default SSLContext, captured once at construction; each call asks it for its socket
     * factory again.
     */
    private final SSLContext context;

    private CustomSslSocketFactory() throws NoSuchAlgorithmException
    {
        context = SSLContext.getDefault();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException
    {
        Socket socket = context.getSocketFactory().createSocket(host, port);
        modifyDefaultSocket(socket);
        return socket;
    }
    @Override
    public Socket createSocket(String host, int port, InetAddress clientHost, int clientPort) throws IOException
    {
        Socket socket = context.getSocketFactory().createSocket(host, port, clientHost, clientPort);
        modifyDefaultSocket(socket);
        return socket;
    }
    /**
     * Layers SSL over an already connected socket. autoClose decides whether closing the new
     * socket also closes the one passed in.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
    {
        Socket newSocket = context.getSocketFactory().createSocket(socket, host, port, autoClose);
        modifyDefaultSocket(newSocket);
        return newSocket;
    }
    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException
    {
        Socket socket = context.getSocketFactory().createSocket(host, port);
        modifyDefaultSocket(socket);
        return socket;
    }
    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress clientAddress, int clientPort) throws IOException
    {
        Socket socket = context.getSocketFactory().createSocket(address, port, clientAddress, clientPort);
        modifyDefaultSocket(socket);
        return socket;
    }
    @Override
    public String[] getDefaultCipherSuites()
    {
        return context.getSocketFactory().getDefaultCipherSuites();
    }
    @Override
    public String[] getSupportedCipherSuites()
    {
        return context.getSocketFactory().getSupportedCipherSuites();
    }

    /**
     * Plain non-SSL sockets pass through untouched.
     */
    private void modifyDefaultSocket(Socket socket)
    {
        if(socket instanceof SSLSocket)
        {
            setEnabledProtocols((SSLSocket)socket);
        }
    }

    private void setEnabledProtocols(SSLSocket socket)
    {
        // Keeps every protocol enabled by default except SSLv3.
        // HashSet does not keep the original order.
        HashSet<String> protocols = new HashSet<>(Arrays.asList(socket.getEnabledProtocols()));
        removeInsecureProtocols(protocols);
        // If SSLv3 was the only enabled protocol, this array is empty and the socket ends up with
        // no enabled protocols.
        String[] protocolArray = new String[protocols.size()];
        protocols.toArray(protocolArray);
        socket.setEnabledProtocols(protocolArray);
    }

    private void removeInsecureProtocols(HashSet<String> protocols)
    {
        // removeAll drops each matching name; listed names that are not in the set are ignored.
        protocols.removeAll(INSECURE_PROTOCOLS);
    }
}
