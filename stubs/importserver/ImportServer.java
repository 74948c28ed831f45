/*
 * STAND-IN for the import server that the app posts its schede to (the real one can't be had
 * here). It serves both paths the app uses, /import/retrieveJSON and /api/import/retrieveJSON,
 * over HTTPS on this machine; the app reaches it unchanged when its JVM runs with
 * -Dhttps.proxyHost=localhost -Dhttps.proxyPort=PORT and trusts the stand-in's certificate: PORT
 * takes the CONNECT that the JVM sends for api.payments.example or service.example and joins the
 * tunnel to the HTTPS server, whose certificate, for those two names, is in the PKCS12 key store
 * named at start (made with the JDK's keytool when the file is missing; password "importserver").
 *
 * A post whose body is a JSON array of schede (objects, each with a codiceFiscale) is stored, one
 * scheda a line, in the file named at start, and answered "OK". Any other body is answered
 * 400 "KO" and nothing is stored.
 *
 * Run: java importserver.ImportServer PORT FILE KEYSTORE (see README.md).
 */
package importserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ImportServer implements HttpHandler
{
    public static final String PASSWORD = "importserver";
    private final HttpServer server;
    private final ServerSocket proxy;
    private final Path archivio;

    private ImportServer(int port, Path archivio, Path chiavi) throws IOException, GeneralSecurityException
    {
        this.archivio = archivio;
        HttpsServer https = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(contesto(chiavi)));
        server = https;
        server.createContext("/import/retrieveJSON", this);
        server.createContext("/api/import/retrieveJSON", this);
        server.start();
        proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        avvia(this::tunnel);
    }

    /**
     * Starts the server, taking CONNECTs on port (0 picks a free one), with the certificate in
     * the key store chiavi, storing what arrives in archivio.
     */
    public static ImportServer start(int port, Path archivio, Path chiavi) throws IOException, GeneralSecurityException
    {
        return new ImportServer(port, archivio, chiavi);
    }

    public int getPort()
    {
        return proxy.getLocalPort();
    }

    public void stop() throws IOException
    {
        proxy.close();
        server.stop(0);
    }

    /** The server's TLS context, from the key store chiavi, which keytool makes first if missing. */
    static SSLContext contesto(Path chiavi) throws IOException, GeneralSecurityException
    {
        if (!Files.exists(chiavi))
        {
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-keystore", chiavi.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD,
                    "-alias", "importserver", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=import server stand-in", "-ext", "SAN=dns:api.payments.example,dns:service.example")
                    .inheritIO().start();
            try
            {
                keytool.waitFor();
            }
            catch (InterruptedException e)
            {
                throw new IOException(e);
            }
        }
        KeyManagerFactory chiave = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        chiave.init(KeyStore.getInstance(chiavi.toFile(), PASSWORD.toCharArray()), PASSWORD.toCharArray());
        SSLContext contesto = SSLContext.getInstance("TLS");
        contesto.init(chiave.getKeyManagers(), null, null);
        return contesto;
    }

    /**
     * Answers each CONNECT that comes to the proxy port, and joins the tunnel to the HTTPS server;
     * any other request is closed.
     */
    private void tunnel()
    {
        while (!proxy.isClosed())
        {
            try
            {
                Socket app = proxy.accept();
                InputStream in = app.getInputStream();
                StringBuilder testa = new StringBuilder();
                for (int b; !testa.toString().endsWith("\r\n\r\n") && (b = in.read()) != -1; )
                {
                    testa.append((char) b);
                }
                if (!testa.toString().startsWith("CONNECT "))
                {
                    app.close();
                    continue;
                }
                app.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                Socket https = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
                avvia(() -> passa(app, https));
                avvia(() -> passa(https, app));
            }
            catch (IOException e)
            {
                // the proxy port was closed by stop(), or one connection failed
            }
        }
    }

    /** Copies what da sends to a, until da ends; then both are closed. */
    private static void passa(Socket da, Socket a)
    {
        try (Socket uno = da; Socket altro = a)
        {
            da.getInputStream().transferTo(a.getOutputStream());
        }
        catch (IOException e)
        {
            // the other direction closed the pair first
        }
    }

    private static void avvia(Runnable lavoro)
    {
        Thread filo = new Thread(lavoro);
        filo.setDaemon(true);
        filo.start();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        List<String> schede = "POST".equals(exchange.getRequestMethod()) ? schede(body) : null;
        String risposta = "KO";
        if (schede != null)
        {
            synchronized (this)
            {
                Files.write(archivio, schede, StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            risposta = "OK";
        }
        System.out.println(exchange.getRequestURI() + " -> " + risposta);
        byte[] bytes = risposta.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(schede != null ? 200 : 400, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    /** The schede of a body that is one strict JSON array of them, each as a line; else null. */
    static List<String> schede(String body)
    {
        try
        {
            JsonReader reader = new JsonReader(new StringReader(body));
            reader.setStrictness(Strictness.STRICT);
            JsonElement letto = JsonParser.parseReader(reader);
            if (!letto.isJsonArray() || reader.peek() != JsonToken.END_DOCUMENT)
            {
                return null;
            }
            List<String> schede = new ArrayList<>();
            for (JsonElement scheda : (JsonArray) letto)
            {
                if (!scheda.isJsonObject() || !scheda.getAsJsonObject().has("codiceFiscale"))
                {
                    return null;
                }
                schede.add(scheda.toString());
            }
            return schede;
        }
        catch (JsonParseException | IOException e)
        {
            return null;
        }
    }

    public static void main(String[] args) throws IOException, GeneralSecurityException
    {
        ImportServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]), Paths.get(args[2]));
        System.out.println("import server stand-in on localhost:" + server.getPort() + ", storing in " + args[1]);
    }
}
