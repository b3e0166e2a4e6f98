/* Stand-in for the two servers that the app reaches over plain HTTP and that are not here: the file
 * host of SplashScreen's download, which serves the dictionary zip, and the speech service of the
 * native GetSound, which answers /translate_tts?tl=<language>&q=<word> with a WAV of tones computed
 * from the word's letters. It listens on this machine as the HTTP proxy that http.proxyHost and
 * http.proxyPort point the app at, so it takes the absolute addresses that the app asks for. */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

public class StandInServer implements HttpHandler {
    private static final int RATE = 8000;
    private final File zip;

    private StandInServer(File zip) {
        this.zip = zip;
    }

    // serves on the port that http.proxyPort names; zip is the dictionary data of the file host
    public static HttpServer start(File zip) throws IOException {
        int port = Integer.parseInt(System.getProperty("http.proxyPort", "18089"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new StandInServer(zip));
        server.start();
        return server;
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.equals("/translate_tts"))
            body = speak(exchange.getRequestURI().getRawQuery());
        else if (path.endsWith("/" + zip.getName()) && zip.isFile())
            body = Files.readAllBytes(zip.toPath());
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    // one tone a letter, its pitch from the letter and the language; silence for anything else
    private static byte[] speak(String query) {
        String word = "", lang = "";
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), java.nio.charset.StandardCharsets.UTF_8);
            if (pair.startsWith("q="))
                word = value;
            else if (pair.startsWith("tl="))
                lang = value;
        }
        if (word.isEmpty())
            return null;
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        int base = lang.equals("en") ? 300 : 360;
        for (int cp : word.codePoints().toArray()) {
            double freq = Character.isLetter(cp) ? base + (Character.toLowerCase(cp) % 32) * 25 : 0;
            for (int i = 0; i < RATE / 8; i++)
                pcm.write(128 + (int) (100 * Math.sin(2 * Math.PI * freq * i / RATE)));
        }
        ByteBuffer wav = ByteBuffer.allocate(44 + pcm.size()).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + pcm.size()).put("WAVEfmt ".getBytes()).putInt(16)
           .putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE).putShort((short) 1)
           .putShort((short) 8).put("data".getBytes()).putInt(pcm.size()).put(pcm.toByteArray());
        return wav.array();
    }
}
