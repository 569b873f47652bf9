/*
 * Stand-in for the Google Sheets list feed (SERVER/feeds/list/BOOK/SHEET/private/full), which
 * cannot be had here. JDK only; start it as
 *     java stubs/SheetsServer.java PORT DIR
 * and point the app's "sheetsserver" preference at http://127.0.0.1:PORT.
 *
 * Sheet SHEET of book BOOK is the tab-separated file DIR/BOOK/SHEET.tsv, first line the column
 * names. GET answers, as an Atom feed, the rows that match the structured query sq: conditions
 * col=value and col<>value joined by "and" (any case), values bare or in double quotes. POST takes
 * one Atom entry and appends its gsx cells under the file's columns. A book or sheet with no file
 * answers 404. Tabs, new lines and backslashes in cells are kept in the file as \t, \n and \\.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SheetsServer {

    private static final Pattern FEED_PATH = Pattern.compile("/feeds/list/([^/]+)/([^/]+)/private/full/?");
    /**
     * Only = and <> are parsed in this stub. The Google Sheets list feed's structured query also
     * takes comparisons such as > and <, which here fail to match and give 400. "or" is not split
     * here, so it becomes part of the compared value.
     */
    private static final Pattern CONDITION = Pattern.compile("\\s*(\\w+)\\s*(<>|=)\\s*(.*?)\\s*");
    private static final Pattern CELL = Pattern.compile("<gsx:(\\w+)>(.*?)</gsx:\\1>|<gsx:(\\w+)\\s*/>", Pattern.DOTALL);

    private static Path gDir;

    public static void main(String[] args) throws IOException {
        gDir = Paths.get(args[1]);
        HttpServer lServer = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        lServer.createContext("/", SheetsServer::handle);
        lServer.start();
        System.out.println("Sheets stand-in on port " + args[0] + ", sheets in " + gDir.toAbsolutePath());
    }

    /**
     * The real private list feed requires an authorized request. This stub never reads request
     * headers and serves any request.
     */
    private static synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            Matcher lPath = FEED_PATH.matcher(exchange.getRequestURI().getPath());
            Path lSheet = lPath.matches() ? gDir.resolve(lPath.group(1)).resolve(lPath.group(2) + ".tsv") : null;
            if (lSheet == null || !Files.isRegularFile(lSheet)) {
                answer(exchange, 404, "No such sheet");
                return;
            }
            List<String> lLines = Files.readAllLines(lSheet, StandardCharsets.UTF_8);
            List<String> lColumns = Arrays.asList(lLines.get(0).split("\t", -1));
            if ("POST".equals(exchange.getRequestMethod())) {
                String lEntry = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Map<String, String> lCells = new HashMap<>();
                Matcher lCell = CELL.matcher(lEntry);
                while (lCell.find()) {
                    if (lCell.group(1) != null) lCells.put(lCell.group(1), unescapeXml(lCell.group(2)));
                    else lCells.put(lCell.group(3), "");
                }
                List<String> lRow = new ArrayList<>();
                for (String lColumn : lColumns) {
                    lRow.add(escapeTsv(lCells.getOrDefault(lColumn, "")));
                }
                String lLine = String.join("\t", lRow) + "\n";
                String lFile = Files.readString(lSheet, StandardCharsets.UTF_8);
                if (!lFile.isEmpty() && !lFile.endsWith("\n")) lLine = "\n" + lLine;
                Files.write(lSheet, lLine.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
                // The real feed answers a successful insert with the created entry itself, while
                // this stub answers with a whole feed holding that one row.
                answer(exchange, 201, feed(lColumns, List.of(lRow)));
                return;
            }
            String lQuery = parameter(exchange.getRequestURI().getRawQuery(), "sq");
            List<List<String>> lRows = new ArrayList<>();
            for (String lLine : lLines.subList(1, lLines.size())) {
                if (lLine.isEmpty()) continue;
                List<String> lRow = new ArrayList<>(Arrays.asList(lLine.split("\t", -1)));
                while (lRow.size() < lColumns.size()) lRow.add("");
                if (matches(lQuery, lColumns, lRow)) lRows.add(lRow);
            }
            answer(exchange, 200, feed(lColumns, lRows));
        } catch (RuntimeException e) {
            answer(exchange, 400, "Bad request: " + e.getMessage());
        }
    }

    private static boolean matches(String query, List<String> columns, List<String> row) {
        if (query.trim().isEmpty()) return true;
        for (String lPart : query.split("(?i)\\s+and\\s+")) {
            Matcher lCondition = CONDITION.matcher(lPart);
            if (!lCondition.matches()) throw new IllegalArgumentException("sq: " + lPart);
            String lValue = lCondition.group(3);
            if (lValue.length() >= 2 && lValue.startsWith("\"") && lValue.endsWith("\"")) {
                lValue = lValue.substring(1, lValue.length() - 1);
            }
            int lIndex = columns.indexOf(lCondition.group(1).toLowerCase());
            String lCell = lIndex < 0 ? "" : unescapeTsv(row.get(lIndex));
            if (lCell.equals(lValue) != lCondition.group(2).equals("=")) return false;
        }
        return true;
    }

    private static String feed(List<String> columns, List<List<String>> rows) {
        StringBuilder lFeed = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<feed xmlns=\"http://www.w3.org/2005/Atom\" "
                + "xmlns:gsx=\"http://schemas.google.com/spreadsheets/2006/extended\">\n");
        for (List<String> lRow : rows) {
            // Entries here carry only gsx cells, without the id, updated, title, content and link
            // elements that the real list feed gives each row.
            lFeed.append("<entry>");
            for (int i = 0; i < columns.size(); i++) {
                lFeed.append("<gsx:").append(columns.get(i)).append('>')
                        .append(escapeXml(unescapeTsv(lRow.get(i))))
                        .append("</gsx:").append(columns.get(i)).append('>');
            }
            lFeed.append("</entry>\n");
        }
        return lFeed.append("</feed>\n").toString();
    }

    private static String parameter(String rawQuery, String name) {
        if (rawQuery != null) {
            for (String lPair : rawQuery.split("&")) {
                if (lPair.startsWith(name + "=")) {
                    return URLDecoder.decode(lPair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] lBytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", code < 300 ? "application/atom+xml; charset=UTF-8" : "text/plain");
        exchange.sendResponseHeaders(code, lBytes.length);
        try (OutputStream lStream = exchange.getResponseBody()) {
            lStream.write(lBytes);
        }
    }

    private static String escapeXml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String unescapeXml(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    private static String escapeTsv(String text) {
        return text.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "");
    }

    private static String unescapeTsv(String text) {
        StringBuilder lText = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                char n = text.charAt(++i);
                lText.append(n == 't' ? '\t' : n == 'n' ? '\n' : n);
            } else {
                lText.append(c);
            }
        }
        return lText.toString();
    }
}
