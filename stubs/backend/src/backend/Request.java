// Stand-in for the app's backend, which can't be had here: one parsed HTTP request.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Method, host, path, query and body of a request. Parameters come from the query string and from a
 * form body ("&a=1&b=2") or a multipart/form-data body. Only %XX escapes are decoded, since the app
 * sends '+' as is (e.g. "+60..."); encoded(name) is for the fields the app passes through URLEncoder,
 * where '+' stands for a space.
 */
public final class Request {
    /** A file part of a multipart body. */
    public static final class Part {
        public final String name, filename, contentType;
        public final byte[] bytes;

        Part(String name, String filename, String contentType, byte[] bytes) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public final String method, host, path, query, contentType;
    public final byte[] body;
    private final HttpExchange exchange;
    // {key, value with %XX decoded, value with '+' as space too}; query pairs first, then the body's
    private final List<String[]> pairs = new ArrayList<>();
    private final List<Part> files = new ArrayList<>();

    Request(HttpExchange ex) throws IOException {
        exchange = ex;
        method = ex.getRequestMethod();
        String h = ex.getRequestHeaders().getFirst("Host");
        host = h == null ? "" : h.replaceAll(":\\d+$", "").toLowerCase();
        path = ex.getRequestURI().getRawPath() == null ? "/" : decode(ex.getRequestURI().getRawPath(), false);
        query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        contentType = ct == null ? "" : ct;
        body = ex.getRequestBody().readAllBytes();
        addPairs(query);
        if (contentType.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart();
        } else if (!contentType.toLowerCase().contains("json")) {
            addPairs(body());
        }
    }

    /** The first non-empty value of name, from the query string first, then the body; "" if none. */
    public String param(String name) {
        for (String[] p : pairs) {
            if (p[0].equals(name) && !p[1].isEmpty()) return p[1];
        }
        return "";
    }

    /** Like param, but for a value the app URL-encoded with URLEncoder: '+' is read as a space. */
    public String encoded(String name) {
        for (String[] p : pairs) {
            if (p[0].equals(name) && !p[2].isEmpty()) return p[2];
        }
        return "";
    }

    public boolean has(String name) {
        for (String[] p : pairs) {
            if (p[0].equals(name)) return true;
        }
        return false;
    }

    /** All values of a repeated key, sent as "name[]=a&name[]=b" (or "name[0]=", or plain "name="). */
    public List<String> params(String name) {
        List<String> out = new ArrayList<>();
        for (String[] p : pairs) {
            if (p[0].equals(name) || p[0].startsWith(name + "[") && p[0].endsWith("]")) out.add(p[1]);
        }
        return out;
    }

    /** The file part called name (or name[]), or null. */
    public Part file(String name) {
        List<Part> all = files(name);
        return all.isEmpty() ? null : all.get(0);
    }

    public List<Part> files(String name) {
        List<Part> out = new ArrayList<>();
        for (Part p : files) {
            if (p.name.equals(name) || p.name.startsWith(name + "[") && p.name.endsWith("]")) out.add(p);
        }
        return out;
    }

    public String header(String name) {
        String v = exchange.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    /** The raw body as text: UTF-8, or ISO-8859-1 when it is not valid UTF-8 (DataOutputStream.writeBytes). */
    public String body() {
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(body)).toString();
        } catch (CharacterCodingException e) {
            return new String(body, StandardCharsets.ISO_8859_1);
        }
    }

    private void addPairs(String s) {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : kv.substring(eq + 1);
            pairs.add(new String[] {decode(k, false), decode(v, false), decode(v, true)});
        }
    }

    /** Decodes %XX escapes (as UTF-8 bytes); '+' becomes a space only when plusIsSpace. */
    static String decode(String s, boolean plusIsSpace) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int hi, lo;
            if (c == '%' && i + 2 < s.length()
                    && (hi = Character.digit(s.charAt(i + 1), 16)) >= 0 && (lo = Character.digit(s.charAt(i + 2), 16)) >= 0) {
                out.write(hi * 16 + lo);
                i += 2;
            } else if (c == '+' && plusIsSpace) {
                out.write(' ');
            } else {
                int cp = s.codePointAt(i);
                out.writeBytes(new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8));
                i += Character.charCount(cp) - 1;
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern TYPE = Pattern.compile("(?im)^content-type:\\s*(\\S+)");

    private void parseMultipart() {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!b.find()) return;
        String delim = "--" + b.group(1);
        String all = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        int pos = all.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (all.startsWith("--", start)) break;
            if (all.startsWith("\r\n", start)) start += 2;
            int next = all.indexOf(delim, start);
            if (next < 0) break;
            String part = all.substring(start, next);
            if (part.endsWith("\r\n")) part = part.substring(0, part.length() - 2);
            int sep = part.indexOf("\r\n\r\n");
            if (sep >= 0) {
                String head = part.substring(0, sep);
                byte[] content = part.substring(sep + 4).getBytes(StandardCharsets.ISO_8859_1);
                Matcher n = NAME.matcher(head), f = FILENAME.matcher(head), t = TYPE.matcher(head);
                String name = n.find() ? n.group(1) : "";
                if (f.find()) {
                    files.add(new Part(name, f.group(1), t.find() ? t.group(1) : "application/octet-stream", content));
                } else {
                    String v = new String(content, StandardCharsets.UTF_8);
                    pairs.add(new String[] {name, v, v});
                }
            }
            pos = next;
        }
    }
}
