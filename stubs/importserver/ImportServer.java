/*
 * STAND-IN for the import server that the app posts its schede to (the real one can't be had
 * here). It serves both paths the app uses, /import/retrieveJSON and /api/import/retrieveJSON,
 * on this machine; the app reaches it unchanged when its JVM runs with
 * -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT.
 *
 * A post whose body is a JSON array of schede (objects, each with a codiceFiscale) is stored, one
 * scheda a line, in the file named at start, and answered "OK". Any other body is answered
 * 400 "KO" and nothing is stored.
 *
 * Run: java importserver.ImportServer PORT FILE (see README.md).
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

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

public class ImportServer implements HttpHandler
{
    private final HttpServer server;
    private final Path archivio;

    private ImportServer(int port, Path archivio) throws IOException
    {
        this.archivio = archivio;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/import/retrieveJSON", this);
        server.createContext("/api/import/retrieveJSON", this);
        server.start();
    }

    /** Starts the server on port (0 picks a free one), storing what arrives in archivio. */
    public static ImportServer start(int port, Path archivio) throws IOException
    {
        return new ImportServer(port, archivio);
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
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

    public static void main(String[] args) throws IOException
    {
        ImportServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("import server stand-in on localhost:" + server.getPort() + ", storing in " + args[1]);
    }
}
