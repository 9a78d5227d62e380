/*
 * Fetches text by HTTP GET with the Apache HttpClient in two independent ways. httpGet appends a
 * query from buildQueryString and runs executeRequest, which uses 20-second timeouts, retries once
 * after an SSL failure and reads the body with readStream, keeping line breaks. getUrlContent
 * decodes the body in the Content-Type charset, joins lines without separators and turns any
 * failure into an empty string. Each call builds its own client, and no state is shared.
 */
package unnamed;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import javax.net.ssl.SSLException;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class HttpClient2 {

    /**
     * With null params the path is sent unchanged; I/O errors reach the caller as IOException.
     */
    public static String httpGet(String path, List<NameValuePair> params) throws IOException {
        if (params != null) {
            path += buildQueryString(params);
        }

        HttpGet httpGet = new HttpGet(path);
        return executeRequest(path, httpGet);
    }

    /**
     * An empty list gives an empty string. Only values are URL-encoded, so q="a b" and n="5" give
     * ?q=a+b&n=5.
     */
    public static String buildQueryString(List<NameValuePair> params) {
        String query = "";
        if (!params.isEmpty()) {
            query += "?";
            for (NameValuePair p : params) {
                String s = "";
                try {
                    s = p.getName() + "=" + URLEncoder.encode(p.getValue(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // A length of 1 means only "?" is present, so the first pair gets no leading "&".
                if (query.length() > 1) {
                    query += "&" + s;
                } else {
                    query += s;
                }
            }
        }
        return query;
    }

    private static String executeRequest(String path, HttpRequestBase httpRequest)
            throws IOException {
        InputStream inputStream = null;
        String results = "";
        HttpResponse response;

        BasicHttpParams httpParameters = new BasicHttpParams();
        int timeoutMillis = 20000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutMillis);
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutMillis);
        DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);

        try {
            response = httpclient.execute(httpRequest);
        } catch (SSLException e) {
            e.printStackTrace();
            // fall back to a client with its own SSL scheme registry
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

            // The retry client uses empty parameters, so it drops the 20-second timeouts and
            // registers only https on port 443.
            HttpParams params = new BasicHttpParams();
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("https", sf, 443));

            ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, registry);
            httpclient = new DefaultHttpClient(ccm, params);

            // retry again
            response = httpclient.execute(httpRequest);
        }

        // The body is read whatever the status code, so error pages come back as text.
        inputStream = response.getEntity().getContent();
        results = readStream(inputStream);
        inputStream.close();
        return results;
    }

    /**
     * Decodes as UTF-8 and appends "\n" after every line, including the last. On a read error it
     * returns the text read so far, and it always closes the stream.
     */
    private static String readStream(InputStream is) {
        StringBuilder sb = new StringBuilder();

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * body is assigned only after a full read, so any exception returns "".
     */
    public static String getUrlContent(String url) {
        String body = "";
        HttpParams httpParams = new BasicHttpParams();
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
        httpParams.setBooleanParameter("http.protocol.expect-continue", false);

        HttpClient httpclient = new DefaultHttpClient(httpParams);
        HttpGet httpget = new HttpGet(url);
        try {
            HttpResponse response = httpclient.execute(httpget);
            body = readResponseBody(response);
            return body;
        } catch (Exception e) {
            return body;
        }
    }

    /**
     * Line terminators are dropped, so a multi-line body comes back as one line.
     */
    private static final String readResponseBody(final HttpResponse response) throws Exception {
        String charset = getCharset(response.getEntity());
        InputStream is = response.getEntity().getContent();
        BufferedReader r = new BufferedReader(new InputStreamReader(is, charset));
        StringBuilder total = new StringBuilder();
        String line;
        while ((line = r.readLine()) != null) {
            total.append(line);
        }
        is.close();
        return total.toString();
    }

    /**
     * Uses the charset of the first Content-Type element, so "text/html; charset=ISO-8859-1" gives
     * ISO-8859-1. A missing header or parameter falls back to UTF-8.
     */
    private static String getCharset(final HttpEntity entity) throws ParseException {
        String charset = null;

        if (entity == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }

        if (entity.getContentType() != null) {
            final HeaderElement values[] = entity.getContentType().getElements();
            if (values.length > 0) {
                final NameValuePair param = values[0].getParameterByName("charset");
                if (param != null) {
                    charset = param.getValue();
                }
            }
        }

        if (TextUtils.isEmpty(charset)) {
            charset = HTTP.UTF_8;
        }

        return charset;
    }
}
