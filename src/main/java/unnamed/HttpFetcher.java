package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpFetcher {
    /**
     * Held only while a request is being set up. Each method nulls it once it has handed the
     * stream out or closed the connection.
     */
    private HttpConnection connection;

    /**
     * Body of the last successful fetchToBuffer. It stays null when the response length was not
     * positive, even though ready becomes true.
     */
    private byte[] data;

    /**
     * True only after fetchToBuffer has finished. It is cleared at the start of each fetch and by
     * clear.
     */
    private boolean ready;

    public HttpFetcher() {
        this.connection = null;
        this.ready = false;
    }

    public final boolean isReady() {
        return this.ready;
    }

    public final byte[] getData() {
        return this.data;
    }

    /**
     * Drops the buffer and the flag, so the next isReady check reflects only a later fetch.
     */
    public final void clear() {
        this.data = null;
        this.ready = false;
    }

    /**
     * The field is nulled in finally, so even a close that throws IOException leaves no stale
     * connection behind.
     */
    public final void closeConnection() {
        try {
            if (this.connection != null)
                this.connection.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            this.connection = null;
        }
    }

    /**
     * Accepts a 200 or 206 whose Content-Type is missing or is neither WML nor HTML. The buffer is
     * sized from getLength, so the full body must arrive before ready is set. Failures are not
     * thrown: they leave ready false.
     */
    public final synchronized void fetchToBuffer(String url, int mode) {
        url = NetUtil.normalizeUrl(url);
        int length = 0, i = 0;
        this.ready = false;
        this.data = null;
        InputStream stream = null;
        try {
            // Two attempts are made. A 302 uses up an attempt too, so a redirect is followed once
            // and a chain of redirects ends with no connection.
            for (i = 0; i < 2; i++) {
                if (this.connection != null) {
                    this.connection.close();
                    this.connection = null;
                }
                if (mode == 1) {
                    this.connection = (HttpConnection) Connector.open(url, Connector.READ);
                    if (this.connection == null)
                        return ;
                } else {
                    // Through the gateway, with the real host in the X-Online-Host header
                    int n = url.indexOf("://") + 3;
                    int n2 = url.indexOf('/', n);
                    String host = url.substring(n, n2);
                    String path = url.substring(n2 + 1);
                    this.connection = (HttpConnection) Connector.open("http://10.0.0.172/" + path, Connector.READ);
                    if (this.connection == null)
                        return ;
                    this.connection.setRequestProperty("X-Online-Host", host);
                }
                // The method and request properties must be set before getResponseCode, because
                // that call sends the request and HttpConnection rejects changes afterwards.
                this.connection.setRequestProperty("Cache-Control", "no-cache");
                this.connection.setRequestMethod("GET");
                // A server that honours Range sends at most the first 900001 bytes, which is then
                // the largest buffer this method allocates.
                this.connection.setRequestProperty("Range", "bytes=0-900000");
                this.connection.setRequestProperty("Accept", "*/*");
                this.connection.setRequestProperty("Connection", "close");
                // Any status other than 200, 206 or 302 ends the loop with no connection, so the
                // method returns without setting ready.
                if (this.connection.getResponseCode() != HttpConnection.HTTP_OK && this.connection
                        .getResponseCode() != HttpConnection.HTTP_PARTIAL) {
                    if (this.connection.getResponseCode() != HttpConnection.HTTP_MOVED_TEMP) {
                        this.connection.close();
                        this.connection = null;
                        break;
                    } else {
                        String location;
                        if ((location = this.connection.getHeaderField("location")).indexOf("http://") != -1) {
                            url = location;
                        } else {
                            url = "http://music.example" + location;
                        }
                        url = NetUtil.normalizeUrl(url);
                        // The next attempt opens the new URL. A 302 on the second attempt ends the
                        // loop with nothing to read.
                        this.connection.close();
                        this.connection = null;
                    }
                } else {
                    String contentType;
                    // A response without Content-Type is accepted as the body.
                    if ((contentType = this.connection.getHeaderField("Content-Type")) == null) {
                        break;
                    }
                    // A WML or HTML page is not taken as the body: the same URL is tried once
                    // more, and a second such page leaves no connection.
                    if (!contentType.startsWith("text/vnd.wap.wml")
                            && !contentType.startsWith("text/html"))
                        break;
                    this.connection.close();
                    this.connection = null;
                }
            }
            if (this.connection != null) {
                stream = this.connection.openInputStream();
                // The connection is handed to the stream, not closed: closing it would close the
                // stream too. Closing the stream ends it.
                length = (int) this.connection.getLength();
                this.connection = null;
            }
            if (stream == null) {
                return ;
            }
            // An unknown length (-1) or a length of zero skips reading, so data stays null even
            // though ready becomes true at the end.
            if (length > 0) {
                int n = 0;
                i = 0;
                // The read loop stops once length bytes are filled or read returns -1.
                this.data = new byte[length];
                // For length 10 with reads of 6 and then 4, i goes 0, 6, 10 and the loop stops.
                while (i != length && n != -1) {
                    n = stream.read(this.data, i, length - i);
                    i += n;
                }
                // A stream that ends before length bytes is a failed fetch, not short data.
                if (n == -1)
                    return ;
            }
            stream.close();
        } catch (ConnectionNotFoundException connectionNotFoundException) {
            // Each handler returns before ready is set, so callers see only isReady() returning
            // false. The finally block still closes the stream and any connection.
            new StringBuffer().append(url).append("\u041d\u0435 \u0443\u0434\u0430\u0435\u0442\u0441\u044f \u0441\u0432\u044f\u0437\u0430\u0442\u044c\u0441\u044f \u0441 \u0441\u0435\u0440\u0432\u0435\u0440\u043e\u043c!").append(connectionNotFoundException.toString()).toString();
            return;
        } catch (NullPointerException nullPointerException) {
            new StringBuffer().append("\u0418\u0441\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435").append(nullPointerException.toString()).toString();
            return;
        } catch (SecurityException se) {
            new StringBuffer().append("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c").append(se.toString()).toString();
            return;
        } catch (Throwable t) {
            new StringBuffer().append(url).append("\u0421\u0431\u043e\u0439 \u0441\u0435\u0442\u0438!").append(t.toString()).toString();
            return;
        } finally {
            // An IOException from either close is ignored, so a close failure after a complete
            // read still lets ready be set.
            try {
                if (stream != null)
                    stream.close();
                if (this.connection != null) {
                    this.connection.close();
                    this.connection = null;
                }
            } catch (IOException e) {
            }
        }
        this.ready = true;
    }

    /**
     * Uses the same attempt loop as fetchToBuffer, but sends no Range and does not call
     * setRequestMethod, relying on GET as the HttpConnection default. Returns the open input
     * stream for the caller to read and close. Only a WML Content-Type triggers another attempt
     * here; HTML is accepted.
     */
    public final synchronized InputStream openStream(String url, int[] values, int mode) {
        int i = 0;
        url = NetUtil.normalizeUrl(url);
        InputStream stream = null;
        try {
            for (i = 0; i < 2; i++) {
                if (this.connection != null) {
                    this.connection.close();
                    this.connection = null;
                }
                if (mode == 1) {
                    this.connection = (HttpConnection) Connector.open(url, Connector.READ);
                    if (this.connection == null) {
                        return null;
                    }
                } else {
                    int n = url.indexOf("://") + 3;
                    int n2 = url.indexOf('/', n);
                    String host = url.substring(n, n2);
                    String path = url.substring(n2 + 1);
                    this.connection = (HttpConnection) Connector.open("http://10.0.0.172/" + path);
                    if (this.connection == null)
                        return null;
                    this.connection.setRequestProperty("X-Online-Host", host);
                }
                this.connection.setRequestProperty("Cache-Control", "no-cache");
                this.connection.setRequestProperty("Accept", "*/*");
                this.connection.setRequestProperty("Connection", "close");
                // Status handling matches fetchToBuffer: other codes give null, and a 302 follows
                // Location once.
                if (this.connection.getResponseCode() != HttpConnection.HTTP_OK && this.connection
                        .getResponseCode() != HttpConnection.HTTP_PARTIAL) {
                    if (this.connection.getResponseCode() != HttpConnection.HTTP_MOVED_TEMP) {
                        this.connection.close();
                        this.connection = null;
                        break;
                    } else {
                        String location;
                        if ((location = this.connection.getHeaderField("location")).indexOf("http://") != -1) {
                            url = location;
                        } else {
                            url = "http://music.example" + location;
                        }
                        url = NetUtil.normalizeUrl(url);
                        this.connection.close();
                        this.connection = null;
                    }
                } else {
                    String contentType;
                    if ((contentType = this.connection.getHeaderField("Content-Type")) == null) {
                        break;
                    }
                    // A WML page closes the connection and tries the same URL once more; a second
                    // WML page leaves no connection, so null is returned.
                    if (!contentType.startsWith("text/vnd.wap.wml"))
                        break;
                    this.connection.close();
                    this.connection = null;
                }
            }
            if (this.connection != null) {
                // Because the field is nulled, the finally block leaves this connection open for
                // the returned stream.
                stream = this.connection.openInputStream();
                this.connection = null;
            }
        } catch (ConnectionNotFoundException connectionNotFoundException) {
            // Failures are swallowed and stream stays null, so callers must check the result for
            // null.
            new StringBuffer().append(url).append("\u041d\u0435 \u0443\u0434\u0430\u0435\u0442\u0441\u044f \u0441\u0432\u044f\u0437\u0430\u0442\u044c\u0441\u044f \u0441 \u0441\u0435\u0440\u0432\u0435\u0440\u043e\u043c!").append(connectionNotFoundException.toString()).toString();
        } catch (NullPointerException nullPointerException) {
            new StringBuffer().append("\u0418\u0441\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435").append(nullPointerException.toString()).toString();
        } catch (SecurityException se) {
            new StringBuffer().append("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c").append(se.toString()).toString();
        } catch (Throwable t) {
            new StringBuffer().append(url).append("\u0421\u0431\u043e\u0439 \u0441\u0435\u0442\u0438!").append(t.toString()).toString();
        } finally {
            try {
                if (this.connection != null) {
                    this.connection.close();
                    this.connection = null;
                }
            } catch (IOException e) {
            }
        }
        return stream;
    }

    /**
     * Same request as openStream except for the WML rule. On the second attempt (i == 1), any 200
     * or 206 is accepted whatever its Content-Type. So a repeated WML page, or a redirect that
     * leads to one, still returns a stream.
     */
    public final synchronized InputStream openAudioStream(String url, int mode) {
        int i = 0;
        url = NetUtil.normalizeUrl(url);
        InputStream result = null;
        try {
            for (i = 0; i < 2; i++) {
                if (this.connection != null) {
                    this.connection.close();
                    this.connection = null;
                }
                if (mode == 1) {
                    this.connection = (HttpConnection) Connector.open(url, Connector.READ);
                    if (this.connection == null) {
                        return null;
                    }
                } else {
                    int n = url.indexOf("://") + 3;
                    int n2 = url.indexOf('/', n);
                    String host = url.substring(n, n2);
                    String path = url.substring(n2 + 1);
                    this.connection = (HttpConnection) Connector.open("http://10.0.0.172/" + path);
                    if (this.connection == null)
                        return null;
                    this.connection.setRequestProperty("X-Online-Host", host);
                }
                this.connection.setRequestProperty("Cache-Control", "no-cache");
                this.connection.setRequestProperty("Accept", "*/*");
                this.connection.setRequestProperty("Connection", "close");
                if (this.connection.getResponseCode() != HttpConnection.HTTP_OK && this.connection
                        .getResponseCode() != HttpConnection.HTTP_PARTIAL) {
                    if (this.connection.getResponseCode() != HttpConnection.HTTP_MOVED_TEMP) {
                        this.connection.close();
                        this.connection = null;
                        break;
                    } else {
                        String location;
                        if ((location = this.connection.getHeaderField("location")).indexOf("http://") != -1) {
                            url = location;
                        } else {
                            url = "http://music.example" + location;
                        }
                        url = NetUtil.normalizeUrl(url);
                        this.connection.close();
                        this.connection = null;
                    }
                } else {
                    String contentType;
                    if ((contentType = this.connection.getHeaderField("Content-Type")) == null) {
                        break;
                    }
                    // For example, WML on both attempts returns the stream of the second page.
                    if (!contentType.startsWith("text/vnd.wap.wml") || i == 1)
                        break;
                    this.connection.close();
                    this.connection = null;
                }
            }
            if (this.connection != null) {
                result = this.connection.openInputStream();
                this.connection = null;
            }
        } catch (ConnectionNotFoundException connectionNotFoundException) {
            new StringBuffer().append(url).append("\u041d\u0435 \u0443\u0434\u0430\u0435\u0442\u0441\u044f \u0441\u0432\u044f\u0437\u0430\u0442\u044c\u0441\u044f \u0441 \u0441\u0435\u0440\u0432\u0435\u0440\u043e\u043c!").append(connectionNotFoundException.toString()).toString();
        } catch (NullPointerException nullPointerException) {
            new StringBuffer().append("\u0418\u0441\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435").append(nullPointerException.toString()).toString();
        } catch (SecurityException se) {
            new StringBuffer().append("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c").append(se.toString()).toString();
        } catch (Throwable t) {
            new StringBuffer().append(url).append("\u0421\u0431\u043e\u0439 \u0441\u0435\u0442\u0438!").append(t.toString()).toString();
        } finally {
            try {
                if (this.connection != null) {
                    this.connection.close();
                    this.connection = null;
                }
            } catch (IOException e) {
            }
        }
        return result;
    }

}
