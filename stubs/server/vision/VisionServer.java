/*
 * Stand-in for Google Cloud Vision's images:annotate (TEXT_DETECTION), which cannot be reached
 * here. It reads the posted base64 image with Debian's tesseract (one line of text, as an
 * equation is) and answers in Vision's JSON shape. Listens on 127.0.0.1 only.
 * Run alone: java stubs/server/vision/VisionServer.java PORT
 */
package vision;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VisionServer
{
    private static final Pattern CONTENT = Pattern.compile("\"content\"\\s*:\\s*\"([A-Za-z0-9+/=\\\\]*)\"");

    public static HttpServer start(int port) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Only the path is matched, so the key query parameter is ignored and any key, "unset"
        // included, gets an answer. Cloud Vision rejects a request without a valid key.
        server.createContext("/v1/images:annotate", VisionServer::annotate);
        server.start();
        return server;
    }

    private static void annotate(HttpExchange exchange) throws IOException
    {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // Only the first content value is read and the features are ignored, so one-line OCR
        // always runs. Cloud Vision answers every request in the batch with the features each asks
        // for.
        Matcher m = CONTENT.matcher(body);
        if (!"POST".equals(exchange.getRequestMethod()) || !m.find())
        {
            send(exchange, 400, "{\"error\":{\"code\":400,\"message\":\"image content missing\"}}");
            return;
        }
        Path image = Files.createTempFile("vision", ".img");
        try
        {
            Files.write(image, Base64.getDecoder().decode(m.group(1).replace("\\/", "/")));
            Process p = new ProcessBuilder("tesseract", image.toString(), "stdout", "--psm", "7")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String text = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (p.waitFor() != 0) throw new IOException("tesseract failed");
            send(exchange, 200, text.isEmpty() ? "{\"responses\":[{}]}"
                    : "{\"responses\":[{\"fullTextAnnotation\":{\"text\":\"" + escape(text) + "\\n\"}}]}");
        }
        catch (IOException | InterruptedException | IllegalArgumentException e)
        {
            send(exchange, 500, "{\"error\":{\"code\":500,\"message\":\"" + escape(String.valueOf(e.getMessage())) + "\"}}");
        }
        finally
        {
            Files.deleteIfExists(image);
        }
    }

    private static String escape(String s)
    {
        StringBuilder out = new StringBuilder();
        for (char c : s.toCharArray())
        {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.toString();
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException
    {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException
    {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Vision stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/v1/images:annotate");
    }
}
