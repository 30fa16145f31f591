/*
 * Sends HTTP GET and POST requests and returns the response body as a string or a byte array. Each
 * request records its outcome in responseCode, which holds either the HTTP status or one of the
 * negative ERROR_* values. It also updates lastResponseCode, which keeps the most recent real HTTP
 * status. GET requests and the older POST path go through a freshly built Apache HttpClient that
 * asks for gzip and unwraps gzip bodies. The newer POST path uses HttpURLConnection. cancel()
 * works across threads through the shared cancelled flag and the live urlConnection or httpClient
 * fields, which each POST clears in its finally block.
 */
package cn.uc.gamesdk.core.download2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.common.ToastUtil;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.global.GlobalVars;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Holds per-request state in instance fields, so a single instance is meant to run one request at
 * a time; concurrent calls would overwrite each other's responseCode, cancelled flag and
 * connection references.
 */
public class HttpConnection
{
    // CHECKSTYLE:OFF

    public static final int ERROR_NO_NETWORK = -1;
    /**
     * The ERROR_* codes are negative so they can never collide with a real HTTP status in
     * responseCode; for example, 200 means success and -2 means no status line arrived.
     */
    public static final int ERROR_NO_RESPONSE = -2;
    public static final int ERROR_UNKNOWN = -3;
    public static final int ERROR_CANCELLED = -4;

    /**
     * Checked by the request interceptor in createHttpClient, which adds gzip only when a request
     * has not already set this header.
     */
    protected static final String ACCEPT_ENCODING_HEADER = "Accept-Encoding";
    protected static final String CONTENT_TYPE_HEADER = "content-type";
    protected static final String GZIP_ENCODING = "gzip";
    protected static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";

    private static final String LOG_TAG = "HttpConnectionCommon";
    /** 直连网络超时时间. */
    private static final int CONNECT_TIMEOUT_MS = 20000;
    /** 代理网络超时时间. */
    private static final int PROXY_TIMEOUT_MS = 40000;

    private static final String ENCODING_UTF8 = "UTF-8";
    private static final String LOCATION_HEADER = "location";

    /**
     * 返回Http请求的超时时间.
     */
    public static int getTimeout(Context ctx)
    {
        // A proxied network gets 40000 ms and a direct one 20000 ms; the same value is used both
        // as the connect timeout and as the socket read timeout by both HTTP stacks.
        if (NetworkUtil.isProxyNetwork(ctx))
        {
            return PROXY_TIMEOUT_MS;
        }
        else
        {
            return CONNECT_TIMEOUT_MS;
        }
    }

    /**
     * Rewritten by every request method: an HTTP status on success, or ERROR_NO_NETWORK,
     * ERROR_NO_RESPONSE or ERROR_CANCELLED otherwise.
     */
    protected int responseCode;
    /**
     * Captured once in the constructor, so the GET methods keep using the proxy of the network
     * that was active when this instance was created.
     */
    protected HttpHost proxyHost = null;
    protected Context context = null;
    /**
     * Only getBodyWithRedirect writes this field, when it follows a 3xx Location header; the GET
     * methods declare a local of the same name that shadows it.
     */
    private String redirectUrl = null;
    /**
     * Only updated when a real status line was received, so failures and cancellations leave the
     * previous HTTP status here; it starts at -1 before any response.
     */
    private int lastResponseCode = -1;
    /**
     * Published while a POST runs so that cancel() on another thread can disconnect or shut down
     * the transfer; both fields are nulled in each POST's finally block.
     */
    private HttpURLConnection urlConnection = null;
    private HttpClient httpClient = null;

    // 是否中断http请求
    private boolean cancelled = false;

    // CHECKSTYLE:ON
    public HttpConnection()
    {
        super();

        // The context drives every network check in this class, so ToastUtil must already hold a
        // context when an instance is created.
        this.context = ToastUtil.getContext();
        this.proxyHost = NetworkUtil.getProxyHttpHost(context);

    }

    /**
     * 获取cookie
     */
    private String getCookie(String url)
    {
        // Reads from the process-wide WebView cookie store, which getBodyByGet uses to send the
        // same cookies that the WebView holds for that URL.
        CookieManager cookieManager = CookieManager.getInstance();
        return cookieManager.getCookie(url);
    }

    private static void setProxy(DefaultHttpClient client, Context ctx)
    {
        // Leaves the client's default route unchanged unless the network is proxied and a proxy
        // host is known, so a null host falls back to a direct connection.
        if (NetworkUtil.isProxyNetwork(ctx))
        {

            String host = NetworkUtil.getProxyHost(ctx);
            if (host != null)
            {
                HttpHost proxyHost = new HttpHost(host,
                    NetworkUtil.getProxyPort(ctx));

                HttpParams params = client.getParams();
                params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxyHost);
            }

        }

    }

    /**
     * Copies the stream to memory in 1024-byte chunks until read returns -1; an empty stream
     * yields a zero-length array, and the stream is left open for the caller.
     */
    private static byte[] readStream(InputStream is)
        throws IOException
    {
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count;
        while ((count = is.read(buffer, 0, 1024)) != -1)
        {
            bytestream.write(buffer, 0, count);
        }
        return bytestream.toByteArray();
    }

    /**
     * 获取http client.
     * 
     * @param context 应用上下文
     * @return HTTP连接
     */
    protected static DefaultHttpClient createHttpClient(Context context)
    {

        // Plain http on port 80 is always registered; https on port 443 is registered only when
        // the TLS factory below can be built, and if it cannot, https URLs fail when the request
        // is executed.
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http",
            PlainSocketFactory.getSocketFactory(), 80));

        try
        {
            KeyStore keyStore = KeyStore.getInstance(KeyStore
                .getDefaultType());
            // Loading with null creates an empty key store, which satisfies the superclass
            // constructor; actual certificate trust comes from the platform default trust managers
            // set up inside TlsSocketFactory.
            keyStore.load(null, null);
            SSLSocketFactory sf = new TlsSocketFactory(keyStore);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            schemeRegistry.register(new Scheme("https", sf, 443));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        HttpParams params = new BasicHttpParams();

        // The thread-safe manager lets cancel() shut the pool down from another thread while
        // execute() is blocked on it.
        ClientConnectionManager cm = new ThreadSafeClientConnManager(
            params, schemeRegistry);

        // The timeout follows the current network type at the moment the client is built, not the
        // proxy captured by the constructor.
        HttpConnectionParams
            .setConnectionTimeout(params, getTimeout(context));
        HttpConnectionParams.setSoTimeout(params, getTimeout(context));

        DefaultHttpClient result = new DefaultHttpClient(cm, params);
        setProxy(result, context);

        result.addRequestInterceptor(new HttpRequestInterceptor()
        {
            public void process(HttpRequest request, HttpContext context)
                throws HttpException, IOException
            {
                // getBodyByGet and getBodyWithRedirect set their own Accept-Encoding header, so
                // this interceptor only adds gzip to requests that have not set it, such as the
                // POST.
                if (!request.containsHeader(ACCEPT_ENCODING_HEADER))
                {
                    request.addHeader(ACCEPT_ENCODING_HEADER,
                        GZIP_ENCODING);
                }
            }
        });

        result.addResponseInterceptor(new HttpResponseInterceptor()
        {
            public void process(HttpResponse response, HttpContext context)
                throws HttpException, IOException
            {
                HttpEntity entity = response.getEntity();
                if (entity == null)
                {
                    return;
                }
                Header ceheader = entity.getContentEncoding();
                if (ceheader == null)
                {
                    return;
                }

                // Content-Encoding may list several codings; the first element whose name equals
                // gzip, ignoring case, causes the entity to be replaced with a decompressing
                // wrapper, and the loop stops there.
                HeaderElement[] headers = ceheader.getElements();
                for (HeaderElement header : headers)
                {
                    String name = header.getName();
                    if (name.equalsIgnoreCase(GZIP_ENCODING))
                    {
                        response.setEntity(new GzipEntity(
                            response.getEntity()));
                        return;
                    }
                }
            }
        });

        return result;
    }

    /**
     * 用HttpClient以POST方式请求数据.
     * 
     * @param urlAddr
     *            URL 网络连接地址
     * @param formData
     *            请求体
     * @return body全文
     * @throws ClientProtocolException
     *             协议异常
     * @throws IOException
     *             读写异常
     */
    private byte[] postByHttpClient(String urlAddr, byte[] formData)
        throws ClientProtocolException, IOException
    {
        // Returns null when there is no network, when the request was cancelled, or when the
        // response is missing; HTTP error statuses still return their body bytes.
        byte[] resultData = null;
        if (!NetworkUtil.isNetworkAvailable(context))
        {
            this.responseCode = ERROR_NO_NETWORK;
        }
        else
        {
            HttpResponse response = null;
            try
            {
                // Stored in the field rather than a local so that cancel() can shut down this
                // client's connection manager mid-request.
                httpClient = createHttpClient(context);
                HttpPost httpRequest = new HttpPost(urlAddr);
                httpRequest.setHeader(CONTENT_TYPE_HEADER,
                    FORM_CONTENT_TYPE);
                ByteArrayEntity entity = new ByteArrayEntity(formData);
                httpRequest.setEntity(entity);
                // A cancel() that arrives before this point skips the request entirely; the
                // finally block then reports ERROR_CANCELLED and a null result.
                if (!this.cancelled)
                {
                    response = httpClient.execute(httpRequest);
                    HttpEntity resEntity = response.getEntity();
                    resultData = EntityUtils.toByteArray(resEntity);
                    // The body is fully read into resultData before the connection manager shuts
                    // down, because shutting down first would close the stream that EntityUtils is
                    // reading.
                    httpClient.getConnectionManager().shutdown();
                }
            }
            catch (ClientProtocolException e)
            {
                // An exception caused by cancel() shutting down the connection is expected, so it
                // is logged and swallowed; any other failure reaches the caller.
                if (!this.cancelled)
                {
                    throw e;
                }
                else
                {
                    Logger.debug(LOG_TAG, "getBodyStrByPostHttpClient",
                        "主动断开HTTP连接");
                    this.responseCode = ERROR_CANCELLED;
                }

            }
            catch (IOException e)
            {
                if (!this.cancelled)
                {
                    throw e;
                }
                else
                {
                    Logger.debug(LOG_TAG, "getBodyStrByPostHttpClient",
                        "主动断开HTTP连接");
                    this.responseCode = ERROR_CANCELLED;
                }
            }
            finally
            {
                // Runs after the catch blocks, so a missing response overrides the ERROR_CANCELLED
                // set there with ERROR_NO_RESPONSE, and the cancelled check below then restores
                // ERROR_CANCELLED.
                if (response != null)
                {
                    this.responseCode = response.getStatusLine()
                        .getStatusCode();
                    this.lastResponseCode = this.responseCode;
                }
                else
                {
                    this.responseCode = ERROR_NO_RESPONSE;
                }
                if (this.cancelled)
                {
                    this.responseCode = ERROR_CANCELLED;
                    resultData = null;
                }
                // Resetting the flag lets the next request on this instance run normally even if
                // cancel() was called during this one.
                this.cancelled = false;
                urlConnection = null;
                httpClient = null;
            }

        }

        return resultData;
    }

    /**
     * 用java.net.HttpUrlConnection方式请求数据.
     */
    private byte[] postByUrlConnection(String urlAddr, byte[] formData)
        throws ClientProtocolException, IOException
    {

        // Unlike the HttpClient path, responseCode is only written here when a status is read or a
        // cancellation is detected, so a failure before getResponseCode() propagates and leaves
        // the previous value in place.
        byte[] resultData = null;
        Context ctx = this.context;
        if (!NetworkUtil.isNetworkAvailable(ctx))
        {
            this.responseCode = ERROR_NO_NETWORK;
        }
        else
        {
            try
            {
                // 建立连接
                URL url = new URL(urlAddr);
                // Assigned to the field before connecting so that cancel() can call disconnect()
                // while connect, write or read is blocked.
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(getTimeout(ctx));
                urlConnection.setReadTimeout(getTimeout(ctx));
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setUseCaches(false);
                urlConnection.setInstanceFollowRedirects(true);
                urlConnection.setRequestProperty("Content-Type",
                    FORM_CONTENT_TYPE);
                // 设置不用keep-alive
                System.setProperty("http.keepAlive", "false");
                // These System properties are process-wide and change the proxy for every later
                // HttpURLConnection in the app; they are cleared when no proxy applies, so an
                // earlier proxy setting does not carry over.
                if (NetworkUtil.isProxyNetwork(this.context))
                {
                    String proxyHost = NetworkUtil.getProxyHost(this.context);
                    if (proxyHost != null)
                    {
                        // setSystemProxy
                        System.setProperty("http.proxyHost",
                            proxyHost);
                        System.setProperty("http.proxyPort", String
                            .valueOf(NetworkUtil.getProxyPort(this.context)));
                    }
                    else
                    {
                        System.clearProperty("http.proxyHost");
                        System.clearProperty("http.proxyPort");
                    }
                }
                else
                {
                    System.clearProperty("http.proxyHost");
                    System.clearProperty("http.proxyPort");
                }

                urlConnection.connect();
                if (!this.cancelled)
                {
                    DataOutputStream outStream = new DataOutputStream(
                        urlConnection.getOutputStream());
                    outStream.write(formData);
                    outStream.flush();
                    // The status is recorded before the body is read, because
                    // HttpURLConnection.getInputStream() throws IOException for error statuses
                    // such as 404, and that exception is then rethrown with responseCode already
                    // holding 404.
                    this.responseCode = urlConnection.getResponseCode();
                    this.lastResponseCode = this.responseCode;
                    outStream.close();
                    resultData = readStream(urlConnection
                        .getInputStream());
                    urlConnection.disconnect();
                }
            }
            catch (ClientProtocolException e)
            {
                if (!this.cancelled)
                {
                    throw e;
                }
                else
                {
                    Logger.debug(LOG_TAG, "getBodyStrByPostHttpUrlConnection",
                        "主动断开HTTP连接");
                    this.responseCode = ERROR_CANCELLED;
                }

            }
            catch (IOException e)
            {
                if (!this.cancelled)
                {
                    throw e;
                }
                else
                {
                    Logger.debug(LOG_TAG, "getBodyStrByPostHttpUrlConnection",
                        "主动断开HTTP连接");
                    this.responseCode = ERROR_CANCELLED;
                }
            }
            finally
            {
                // There is no ERROR_NO_RESPONSE fallback on this path; only a cancellation
                // overrides the status recorded above.
                if (this.cancelled)
                {
                    this.responseCode = ERROR_CANCELLED;
                    resultData = null;
                }
                this.cancelled = false;
                urlConnection = null;
                httpClient = null;
            }
        }

        return resultData;
    }

    public int getResponseCode()
    {
        return this.responseCode;
    }

    /**
     * Returns "" with ERROR_NO_NETWORK when offline; on a request failure it logs the error and
     * returns whatever body text was read before the failure, which is often "".
     */
    public String getBodyByGet(String urlAddr, HashMap<String, String> urlParams)
    {
        String urlWithParams = null;
        Context ctx = this.context;
        if (!NetworkUtil.isNetworkAvailable(ctx))
        {
            this.responseCode = ERROR_NO_NETWORK;
            return "";

        }
        StringBuilder sb = new StringBuilder();
        HttpResponse response = null;
        DefaultHttpClient httpclient = null;
        BufferedReader in = null;
        String redirectUrl = "";
        // Appends the encoded query, for example a URL plus {id: "a b"} becomes url?id=a+b.
        urlWithParams = buildUrlWithParams(urlAddr, urlParams);
        Logger.debug(LOG_TAG, "getBodyStrByGet", urlWithParams);
        String logInfo = "Http Request Get UrlAddr:" + urlWithParams + "\n";
        try
        {
            httpclient = createHttpClient(this.context);
            // 设置设定代理

            HttpParams params = httpclient.getParams();
            // When a proxy was captured at construction, it replaces any default proxy that
            // createHttpClient set for the current network.
            if (this.proxyHost != null)
            {
                params.setParameter(ConnRoutePNames.DEFAULT_PROXY,
                    this.proxyHost);
                Logger.debug(LOG_TAG, "getBodyStrByGet",
                    this.proxyHost.getHostName() + ","
                        + this.proxyHost.getPort());

            }
            else
            {
                Logger.debug(LOG_TAG, "getBodyStrByGet", "proxy is null");

            }

            // 建立HttpGet对象
            HttpGet httpget = new HttpGet(urlWithParams);
            httpget.addHeader("Accept", "*/*");
            // 设置请求头信息
            httpget.setHeader("Accept-Encoding", FORM_CONTENT_TYPE);
            // Cookies are copied from the WebView store into the request, and syncCookies later
            // writes the client's cookies back, so the WebView and these GET requests share one
            // session.
            String cookies = getCookie(urlWithParams);
            if (cookies != null && cookies.length() > 0)
            {
                httpget.setHeader("Cookie", cookies);
            }
            // 发送GET请求
            response = httpclient.execute(httpget);
            // 读取请求内容
            HttpEntity entity = response.getEntity();
            InputStream content = entity.getContent();
            // 得到相应信息
            in = new BufferedReader(new InputStreamReader(content),
                1024);
            String line = "";
            // readLine drops the original line terminators, and each line is re-ended with CRLF;
            // for example a body "a\nb" becomes "a\r\nb\r\n".
            while ((line = in.readLine()) != null)
            {
                sb.append(line);
                sb.append("\r\n");
            }
            syncCookies(urlWithParams, httpclient);

            redirectUrl = WmlUtil.getWmlRedirectUrl(sb.toString(), response,
                urlWithParams);

        }
        catch (ClientProtocolException e)
        {
            // Only the first line of the exception text is logged, because split on CR or LF keeps
            // element 0.
            Logger.log(LOG_TAG, "getBodyStrByGet", "network", logInfo
                + e.toString().split("\n|\r")[0], null, 2,
                AppConfig.moduleVersion);
        }
        catch (IOException e)
        {
            Logger.log(LOG_TAG, "getBodyStrByGet", "network", logInfo
                + e.toString().split("\n|\r")[0], null, 2,
                AppConfig.moduleVersion);
        }
        catch (IllegalStateException e)
        {
            Logger.log(LOG_TAG, "getBodyStrByGet", "network", logInfo
                + e.toString().split("\n|\r")[0], null, 2,
                AppConfig.moduleVersion);
        }
        catch (Exception e)
        {
            Logger.log(LOG_TAG, "getBodyStrByGet", "network", logInfo
                + e.toString().split("\n|\r")[0], null, 2,
                AppConfig.moduleVersion);
        }
        finally
        {
            // Runs before the redirect check below, so responseCode holds this hop's status even
            // when a follow-up request is made.
            if (response != null)
            {
                this.responseCode = response.getStatusLine().getStatusCode();
                this.lastResponseCode = this.responseCode;
            }
            else
            {
                this.responseCode = ERROR_NO_RESPONSE;
            }
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (httpclient != null)
            {
                httpclient.getConnectionManager().shutdown();
            }
        }
        Logger.debug(LOG_TAG, "getBodyStrByGet", sb.toString());
        if (redirectUrl != null && redirectUrl.length() > 0)
        {
            // A non-empty URL from WmlUtil triggers a recursive fetch with no extra parameters,
            // and that request's body and status replace this one's.
            return getBodyByGet(redirectUrl, new HashMap<String, String>());
        }
        else
        {
            return sb.toString();
        }

    }

    /**
     * Copies each cookie from the HttpClient store into the WebView CookieManager under the
     * request URL, rebuilding a Set-Cookie style string with Domain, Path and Expires when
     * present.
     */
    public void syncCookies(String url, DefaultHttpClient httpclient)
    {
        CookieSyncManager.createInstance(GlobalVars.context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String mycookies = "";
        List<Cookie> cookies = httpclient.getCookieStore().getCookies();
        for (Cookie ck : cookies)
        {
            // The string is reset for each cookie, so each cookie is stored by its own setCookie
            // call rather than concatenated with the others.
            mycookies = ck.getName() + "=" + ck.getValue();
            if (ck.getDomain() != null)
            {
                mycookies += "; Domain=" + ck.getDomain();
            }
            if (ck.getPath() != null)
            {
                mycookies += "; Path=" + ck.getPath();
            }
            if (ck.getExpiryDate() != null)
            {
                mycookies += "; Expires=" + ck.getExpiryDate().toGMTString();
            }
            // Appending ";" and then removing the last character leaves the string ending at its
            // last attribute, for example "a=1; Path=/".
            mycookies += ";";
            if (mycookies.length() > 0)
            {
                mycookies = mycookies.substring(0, mycookies.length() - 1);
            }

            // The store is synced once per cookie, so a client holding no cookies leads to no
            // CookieManager writes at all.
            cookieManager.setCookie(url, mycookies);
            cookieManager.removeExpiredCookie();
            CookieSyncManager.getInstance().sync();
        }

    }

    /**
     * Chooses the transport by API level parsed from Build.VERSION.SDK: level 9 and above always
     * use HttpURLConnection; level 8 uses HttpClient only on a proxied network; level 7 and below
     * always use HttpClient. For example, level 8 on Wi-Fi without a proxy goes to
     * postByUrlConnection.
     */
    public byte[] postBody(String urlAddr, byte[] formData)
        throws ClientProtocolException, IOException
    {
        byte[] resultData = null;

        if (Integer.parseInt(Build.VERSION.SDK) >= 9)
        {
            resultData = postByUrlConnection(urlAddr, formData);
        }
        else
        {
            if (NetworkUtil.isProxyNetwork(this.context))
            {
                resultData = postByHttpClient(urlAddr, formData);
            }
            else
            {

                if (Integer.parseInt(Build.VERSION.SDK) <= 7)
                {
                    resultData = postByHttpClient(urlAddr, formData);
                }
                else
                {
                    resultData = postByUrlConnection(urlAddr, formData);

                }

            }
        }
        return resultData;
    }

    public int getLastResponseCode()
    {
        return this.lastResponseCode;
    }

    /**
     * Follows HTTP redirects by hand, with automatic redirecting turned off, so each 3xx hop's
     * Location can be recorded in the redirectUrl field for hasRedirectUrl and getRedirectUrl.
     */
    public String getBodyWithRedirect(String urlAddr,
        HashMap<String, String> urlParams)
    {
        String urlWithParams = null;
        Context ctx = this.context;
        if (!NetworkUtil.isNetworkAvailable(ctx))
        {
            this.responseCode = ERROR_NO_NETWORK;
            return "";

        }
        StringBuilder sb = new StringBuilder();
        HttpResponse response = null;
        DefaultHttpClient httpclient = null;
        BufferedReader in = null;
        String redirectUrl = "";
        urlWithParams = buildUrlWithParams(urlAddr, urlParams);
        Logger.debug(LOG_TAG, "getBodyStrWithRedirect", urlWithParams);
        String logInfo = "Http Request Get UrlAddr:" + urlWithParams + "\n";
        try
        {
            httpclient = createHttpClient(this.context);
            // 设置不进行重定向

            HttpParams params = httpclient.getParams();
            // With automatic redirecting off, a 301, 302, 303 or 307 comes back as the response
            // itself instead of being followed inside execute().
            HttpClientParams.setRedirecting(params, false);

            // 设置设定代理
            if (this.proxyHost != null)
            {
                params.setParameter(ConnRoutePNames.DEFAULT_PROXY,
                    this.proxyHost);
                Logger.debug(LOG_TAG, "getBodyStrWithRedirect",
                    this.proxyHost.getHostName() + ","
                        + this.proxyHost.getPort());

            }
            else
            {
                Logger.debug(LOG_TAG, "getBodyStrWithRedirect", "proxy is null");

            }

            // 建立HttpGet对象
            HttpGet httpget = new HttpGet(urlWithParams);
            httpget.addHeader("Accept", "*/*");
            httpget.setHeader("Accept-Encoding", FORM_CONTENT_TYPE);
            // 发送GET请求
            response = httpclient.execute(httpget);
            Logger.debug(LOG_TAG, "getBodyStrWithRedirect", "getStatusLine = "
                + response.getStatusLine().toString());
            // 读取请求内容
            HttpEntity entity = response.getEntity();
            InputStream content = entity.getContent();
            // 得到相应信息
            in = new BufferedReader(new InputStreamReader(content),
                1024);
            String line = "";
            while ((line = in.readLine()) != null)
            {
                sb.append(line);
                sb.append("\r\n");
            }
            redirectUrl = WmlUtil.getWmlRedirectUrl(sb.toString(), response,
                urlWithParams);

        }
        catch (ClientProtocolException e)
        {
            Logger.log(LOG_TAG, "getBodyStrWithRedirect", "network",
                logInfo + e.toString().split("\n|\r")[0], null, 2,
                AppConfig.moduleVersion);
        }
        catch (IOException e)
        {
            // IOExceptions are logged under the "io" category, while every other failure here uses
            // "network".
            Logger.log(LOG_TAG, "getBodyStrWithRedirect", "io",
                logInfo + e.toString().split("\n|\r")[0], null, 63,
                AppConfig.moduleVersion);
        }
        catch (IllegalStateException e)
        {
            Logger.log(LOG_TAG, "getBodyStrWithRedirect", "network",
                logInfo + e.toString().split("\n|\r")[0], null, 2,
                AppConfig.moduleVersion);
        }
        catch (Exception e)
        {
            Logger.log(LOG_TAG, "getBodyStrWithRedirect", "network",
                logInfo + e.toString().split("\n|\r")[0], null, 2,
                AppConfig.moduleVersion);
        }
        finally
        {
            if (response != null)
            {
                this.responseCode = response.getStatusLine().getStatusCode();
                this.lastResponseCode = this.responseCode;
            }
            else
            {
                this.responseCode = ERROR_NO_RESPONSE;
            }
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        Logger.debug(LOG_TAG, "getBodyStrWithRedirect", sb.toString());

        // A redirect status implies response was non-null, because ERROR_NO_RESPONSE never matches
        // these cases, so reading its headers is guarded by the switch itself.
        switch (this.responseCode)
        {
        case HttpStatus.SC_MOVED_PERMANENTLY:
        case HttpStatus.SC_MOVED_TEMPORARILY:
        case HttpStatus.SC_SEE_OTHER:
        case HttpStatus.SC_TEMPORARY_REDIRECT:
            Header[] headers = response.getHeaders(LOCATION_HEADER);
            // If several Location headers exist, the loop keeps the last one; with no Location
            // header the field keeps its earlier value, which may still be null.
            for (Header h : headers)
            {
                this.redirectUrl = h.getValue();
                Logger.debug(LOG_TAG, "getBodyStrWithRedirect", "_redirectUrl = "
                    + this.redirectUrl);
            }
            // Recursion continues until a non-redirect status is reached; for example, a 302 to X
            // followed by a 200 from X returns X's body, and getRedirectUrl() then reports X.
            return getBodyWithRedirect(this.redirectUrl,
                new HashMap<String, String>());
        default:
            // Only this non-redirect branch shuts down the client's connection manager before
            // returning.
            if (httpclient != null)
            {
                httpclient.getConnectionManager().shutdown();
            }
            if (redirectUrl != null && redirectUrl.length() > 0)
            {
                return getBodyWithRedirect(redirectUrl,
                    new HashMap<String, String>());
            }
            else
            {
                return sb.toString();
            }

        }

    }

    /**
     * 拼装URL请求参数.
     * 
     * @param url
     *            String 请求地址
     * @param params
     *            HashMap<String, String> 请求参数
     * @return String 返回URL
     */
    public String buildUrlWithParams(String url, HashMap<String, String> params)
    {
        // With null or empty params the URL is returned unchanged; otherwise "?" and key=value
        // pairs are appended, separated by "&", in the HashMap's iteration order.
        String urlRet = url;
        StringBuilder sb = new StringBuilder("");
        if (params != null && params.size() > 0)
        {
            Set<Entry<String, String>> paramSet = params.entrySet();
            for (Entry<String, String> param : paramSet)
            {
                try
                {
                    sb.append(param.getKey()).append("=");
                    String paramValue = param.getValue();
                    // A null value is sent as an empty value, for example "k=", instead of the
                    // text "null"; only values are URL-encoded, and keys are appended as given.
                    if (param.getValue() == null)
                    {
                        paramValue = "";
                    }
                    sb.append(URLEncoder.encode(paramValue,
                        ENCODING_UTF8)).append("&");
                }
                catch (UnsupportedEncodingException e)
                {
                    Logger.error(LOG_TAG, "encodeUrlWithParams", "", e);
                }
                catch (Exception e)
                {
                    Logger.error(LOG_TAG, "encodeUrlWithParams", "", e);
                }
            }
            String paramString = sb.toString();
            if (paramString.length() > 0)
            {
                // Drops the trailing "&"; sb.length() equals paramString.length() here because
                // paramString was just copied from sb.
                paramString = paramString.substring(0, sb.length() - 1);
            }
            urlRet = url + "?" + paramString;
        }
        return urlRet;
    }

    public boolean hasRedirectUrl()
    {
        // The field is only ever assigned in getBodyWithRedirect and is never cleared in this
        // class, so once any redirect is followed this stays true for the life of the instance.
        return this.redirectUrl != null ? true : false;
    }

    public String getRedirectUrl()
    {
        return this.redirectUrl;
    }

    public boolean isNetworkConnected()
    {
        // Unlike NetworkUtil.isNetworkAvailable used elsewhere, this checks that the active
        // network's state is exactly CONNECTED; CONNECTING counts as not connected.
        ConnectivityManager conManager = (ConnectivityManager) this.context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.getState().equals(
            NetworkInfo.State.CONNECTED));
    }

    // 使用系统默认证书校验的TLS连接工厂
    private static class TlsSocketFactory extends SSLSocketFactory
    {
        /**
         * The field initializer runs after super(truststore) returns and before the rest of the
         * constructor body, so sslContext already exists when the constructor calls init on it.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public TlsSocketFactory(KeyStore truststore)
            throws NoSuchAlgorithmException,
            KeyManagementException,
            KeyStoreException,
            UnrecoverableKeyException
        {
            super(truststore);

            TrustManagerFactory tmf = TrustManagerFactory
                .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore makes the factory use the platform's default trusted
            // certificates, and these trust managers, not the empty store given to super, validate
            // the server.
            tmf.init((KeyStore) null);

            sslContext.init(null, tmf.getTrustManagers(), null);
        }

        @Override
        public Socket createSocket() throws IOException
        {
            // Returns an unconnected socket from the default-trust TLS context; HttpClient then
            // connects it itself.
            return sslContext.getSocketFactory().createSocket();
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port,
            boolean autoClose)
            throws IOException,
            UnknownHostException
        {
            // Used when TLS is layered over an already connected socket; the socket comes from
            // sslContext rather than from the superclass's own context.
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory()
                .createSocket(socket, host, port, autoClose);
            // sslContext's socket factory does no hostname check, so the verifier configured in
            // createHttpClient is run here and throws if the certificate does not match the host.
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }
    }

    /**
     * Sets the flag before disconnecting, so the IOException that disconnect() or shutdown()
     * triggers in the request thread already sees cancelled == true and turns into
     * ERROR_CANCELLED. If no request is running, the flag stays set and the next POST skips
     * sending and returns null.
     */
    public void cancel()
    {
        this.cancelled = true;
        if (this.urlConnection != null)
        {
            this.urlConnection.disconnect();
        }
        if (this.httpClient != null)
        {
            this.httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Installed by the response interceptor in createHttpClient so that callers read decompressed
     * bytes without knowing that the body was gzip encoded.
     */
    public static class GzipEntity extends HttpEntityWrapper
    {
        public GzipEntity(HttpEntity entity)
        {
            super(entity);
        }

        @Override
        public InputStream getContent() throws IOException,
            IllegalStateException
        {
            // Each call wraps a new GZIPInputStream around the wrapped entity's content, so a
            // non-repeatable entity can be read only once.
            InputStream wrappedin = wrappedEntity.getContent();
            return new GZIPInputStream(wrappedin);
        }

        @Override
        public long getContentLength()
        {
            // Reports -1 because the decompressed size is unknown, and the wrapped Content-Length
            // counts only compressed bytes; readers must read until end of stream.
            return -1;
        }
    }
}
