// Stands in for the online translation web service that app.translate.Translator calls (setting
// "vocalcalc.translate.url", default http://127.0.0.1:5000): POST /translate with the form fields
// q, source and target, answered by {"translatedText": ...}. It translates word by word, longest
// phrase first, with a list of the calculator's spoken-command words in en, es, fr and tr; other
// words, such as digits, pass through. By hand: java -cp target/classes translate.TranslationServer [port]
package translate;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TranslationServer {

    static final String[] LANGUAGES = {"en", "es", "fr", "tr"};

    static final String WORDS =
            "zero|cero|zéro|sıfır\n"
            + "one|uno|un|bir\n"
            + "two|dos|deux|iki\n"
            + "three|tres|trois|üç\n"
            + "four|cuatro|quatre|dört\n"
            + "five|cinco|cinq|beş\n"
            + "six|seis|six|altı\n"
            + "seven|siete|sept|yedi\n"
            + "eight|ocho|huit|sekiz\n"
            + "nine|nueve|neuf|dokuz\n"
            + "ten|diez|dix|on\n"
            + "hundred|cien|cent|yüz\n"
            + "thousand|mil|mille|bin\n"
            + "million|millón|million|milyon\n"
            + "minus|menos|moins|eksi\n"
            + "plus|más|plus|artı\n"
            + "divided by|dividido por|divisé par|bölü\n"
            + "multiplied by|multiplicado por|multiplié par|çarpı\n"
            + "times|por|fois|kere\n"
            + "square root of|raíz cuadrada de|racine carrée de|karekök\n"
            + "left parenthesis|abrir paréntesis|ouvrir parenthèse|aç parantez\n"
            + "right parenthesis|cerrar paréntesis|fermer parenthèse|kapa parantez\n"
            + "to the power of|elevado a|puissance|üssü\n"
            + "squared|al cuadrado|au carré|kare\n"
            + "cubed|al cubo|au cube|küp\n"
            + "point|punto|point|nokta\n"
            + "dot|coma|virgule|virgül\n"
            + "factorial|factorial|factorielle|faktöriyel\n"
            + "degrees|grados|degrés|derece\n"
            + "radians|radianes|radians|radyan\n"
            + "sine|seno|sinus|sinüs\n"
            + "cosine|coseno|cosinus|kosinüs\n"
            + "tangent|tangente|tangente|tanjant\n"
            + "natural log|logaritmo natural|logarithme népérien|doğal logaritma\n"
            + "logarithm|logaritmo|logarithme|logaritma\n"
            + "arc sine|arcoseno|arc sinus|arksinüs\n"
            + "arc cosine|arcocoseno|arc cosinus|arkkosinüs\n"
            + "arc tangent|arcotangente|arc tangente|arktanjant\n"
            + "pi|pi|pi|pi\n"
            + "answer|respuesta|réponse|sonuç\n"
            + "solve|resolver|résoudre|çöz\n"
            + "clear all|borrar todo|tout effacer|hepsini sil\n"
            + "clear line|borrar línea|effacer la ligne|satırı sil\n"
            + "delete|borrar|supprimer|karakteri sil\n";

    private final HttpServer server;
    /** Per language, the folded word or phrase to its row of WORDS. */
    private final List<Map<String, String[]>> index = new ArrayList<>();
    private int longestPhrase = 1;

    private TranslationServer(int port) throws IOException {
        for (int lang = 0; lang < LANGUAGES.length; lang++)
            index.add(new HashMap<>());
        for (String line : WORDS.split("\n")) {
            String[] row = line.split("\\|");
            for (int lang = 0; lang < LANGUAGES.length; lang++) {
                // Folding keys here and again on lookup lets "más", "mas" and "MAS" all find the
                // same row.
                index.get(lang).put(fold(row[lang]), row);
                longestPhrase = Math.max(longestPhrase, row[lang].split(" ").length);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/translate", this::handle);
    }

    /** Starts on the loopback address; port 0 takes a free one. */
    public static TranslationServer start(int port) throws IOException {
        TranslationServer s = new TranslationServer(port);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        TranslationServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 5000);
        System.out.println("Translation stand-in at " + s.getUrl()
                + " (set -Dvocalcalc.translate.url=" + s.getUrl() + ")");
    }

    private static String fold(String word) {
        return Normalizer.normalize(word.toLowerCase(Locale.ROOT), Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "");
    }

    String translate(String text, String source, String target) {
        int from = Arrays.asList(LANGUAGES).indexOf(source);
        int to = Arrays.asList(LANGUAGES).indexOf(target);
        // A missing or unknown code, such as auto, gives null and so the 400 error reply.
        if (from < 0 || to < 0)
            return null;
        // Any run of whitespace splits words and the output rejoins them with single spaces, so
        // the input's spacing and line breaks are not kept.
        String[] words = text.trim().split("\\s+");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < words.length; ) {
            int taken = 1;
            String translated = words[i];
            for (int n = Math.min(longestPhrase, words.length - i); n > 0; n--) {
                String[] row = index.get(from).get(fold(String.join(" ", Arrays.copyOfRange(words, i, i + n))));
                if (row != null) {
                    translated = row[to];
                    taken = n;
                    break;
                }
            }
            if (out.length() > 0)
                out.append(' ');
            out.append(translated);
            i += taken;
        }
        return out.toString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String form = exchange.getRequestURI().getRawQuery();
        // POST reads the form from the body; other methods use the query string, so a GET with q,
        // source and target also works.
        if ("POST".equals(exchange.getRequestMethod())) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            form = body.toString(StandardCharsets.UTF_8);
        }
        Map<String, String> fields = new HashMap<>();
        for (String pair : form == null ? new String[0] : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String q = fields.get("q");
        // An empty q is not an error here: it gives an empty translatedText with status 200.
        String result = q == null ? null : translate(q, fields.get("source"), fields.get("target"));
        String json = result == null
                ? "{\"error\":\"unsupported language pair or missing q\"}"
                : "{\"translatedText\":\"" + result.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(result == null ? 400 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
