/*
 * Builds a multipart/form-data POST request by hand over one HttpURLConnection. The constructor
 * opens the connection and its output stream. Each addFormField or addFilePart call writes one
 * boundary-delimited part, and finish writes the closing boundary, reads the reply and
 * disconnects. Part headers go through the PrintWriter in the given charset, while file bytes go
 * straight to the underlying stream, so the writer is flushed before raw bytes are written to keep
 * them in order. finish must be the last call, because it closes the writer.
 */
package com.albeto.app.vinters;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/** Posts form fields and files as multipart/form-data; finish() gives the reply's lines. */
public class MultipartUtility {
    /**
     * Multipart lines end in CRLF, whatever the platform's own line separator is.
     */
    private static final String LINE_FEED = "\r\n";
    private final String boundary;
    private final String charset;
    private final HttpURLConnection httpConn;
    private final OutputStream outputStream;
    private final PrintWriter writer;

    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        // The boundary is built from the current time in milliseconds; the same value goes into
        // the Content-Type header and before every part.
        boundary = "===" + System.currentTimeMillis() + "===";
        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setUseCaches(false);
        // With output enabled, HttpURLConnection sends the request as a POST with a body.
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Opening the output stream connects, so every request property has to be set before this
        // line.
        outputStream = httpConn.getOutputStream();
        // Autoflush only acts on println, printf and format, not on append, which is why every
        // method flushes explicitly.
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    public void addFormField(String name, String value) {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.append(value).append(LINE_FEED);
        // Flushing pushes the part out of the writer's buffer before anything is written directly
        // on outputStream.
        writer.flush();
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
        writer.append("Content-Type: ").append(contentType(fileName)).append(LINE_FEED);
        writer.append(LINE_FEED);
        // Without this flush, the headers would stay buffered in the writer and reach the stream
        // after the file bytes written below.
        writer.flush();
        try (FileInputStream inputStream = new FileInputStream(uploadFile)) {
            // Copies in 4 KB chunks until read returns -1, writing only bytesRead bytes so the
            // last, shorter chunk carries no stale data.
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        }
        outputStream.flush();
        // The CRLF after the raw content ends the part before the next boundary line.
        writer.append(LINE_FEED);
        writer.flush();
    }

    public List<String> finish() throws IOException {
        List<String> response = new ArrayList<>();
        // The closing boundary carries a trailing "--", which marks the end of the whole body.
        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        // Closing the writer also closes the output stream and ends the request body; the response
        // can only be read after that.
        writer.close();
        try {
            int status = httpConn.getResponseCode();
            // Any status other than 200 is thrown as an IOException, and the finally block still
            // disconnects.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Server returned non-OK status: " + status);
            }
            // The reply is decoded with the platform default charset, not with the charset field.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    response.add(line);
                }
            }
        } finally {
            httpConn.disconnect();
        }
        return response;
    }

    /**
     * Guesses the MIME type from the file name's extension and falls back to
     * application/octet-stream when no type is known.
     */
    private static String contentType(String fileName) {
        String type = URLConnection.guessContentTypeFromName(fileName);
        return type == null ? "application/octet-stream" : type;
    }
}
