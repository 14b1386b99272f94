/*
 * Downloads a URL's whole response body into memory and decodes it as UTF-8. It uses a 10-second
 * connect timeout and a 20-second read timeout.
 */
package com.talbevel.teevee.communication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Reads the body of a GET request as a String.
 */
public class URLReader {

    private static final int READ_TIMEOUT = 20000;
    private static final int CONNECTION_TIMEOUT = 10000;

    /**
     * @param url the address to fetch
     * @return the body, decoded as UTF-8
     * @throws IOException when the address can't be reached or answers with an error
     */
    public String fetchContent(String url) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setConnectTimeout(CONNECTION_TIMEOUT);

        // The connection is made here, so both timeouts apply from this call onward.
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int read;
            while ((read = in.read(chunk)) != -1) {
                out.write(chunk, 0, read);
            }
            // Decoding only after all bytes are read avoids splitting a multi-byte character
            // across two 4096-byte chunks.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
