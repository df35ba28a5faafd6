// Stand-in for the exchange-rate service the exchange-rate page calls (Yahoo's YQL
// yahoo.finance.xchange table at query.yahooapis.com/v1/public/yql, which is gone): a local HTTP
// server on 127.0.0.1 at an ephemeral port. The app reaches it unchanged through the JVM's
// standard proxy setting (http.proxyHost=127.0.0.1, http.proxyPort=getPort()). For each pair
// "XXXYYY" in the query's `pair in (...)` it answers a rate row (Name, Rate, Ask, Bid, Date)
// computed from the given table; a pair with a currency missing from the table gets N/A values.
package xchange;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExchangeRateServer {
    private static final Pattern PAIR = Pattern.compile("\"([A-Za-z]{3})([A-Za-z]{3})\"");

    private final HttpServer server;
    // Units of each currency for one unit of a common base currency.
    private final Map<String, Double> unitsPerBase;

    public ExchangeRateServer(Map<String, Double> unitsPerBase) throws IOException {
        this.unitsPerBase = new HashMap<String, Double>(unitsPerBase);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        int status = 404;
        StringBuilder xml = new StringBuilder();
        String query = exchange.getRequestURI().getQuery();
        if (exchange.getRequestURI().getPath().equals("/v1/public/yql") && query != null
                && query.contains("yahoo.finance.xchange")) {
            status = 200;
            String date = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
            xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><query><results>");
            Matcher pair = PAIR.matcher(query);
            while (pair.find()) {
                String from = pair.group(1).toUpperCase();
                String to = pair.group(2).toUpperCase();
                Double fromUnits = unitsPerBase.get(from);
                Double toUnits = unitsPerBase.get(to);
                String rate = fromUnits == null || toUnits == null ? "N/A" : String.valueOf(toUnits / fromUnits);
                // Ask and Bid both repeat Rate here, so no spread is ever quoted.
                xml.append("<rate id=\"").append(from).append(to).append("\">")
                        .append("<Name>").append(from).append('/').append(to).append("</Name>")
                        .append("<Rate>").append(rate).append("</Rate>")
                        .append("<Ask>").append(rate).append("</Ask>")
                        .append("<Bid>").append(rate).append("</Bid>")
                        .append("<Date>").append(rate.equals("N/A") ? "N/A" : date).append("</Date>")
                        .append("</rate>");
            }
            xml.append("</results></query>");
        }
        byte[] body = xml.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
