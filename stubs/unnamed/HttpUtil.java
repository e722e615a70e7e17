package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the SDK's HTTP helper: a plain GET. When the system property BASE_URL_PROPERTY is
 * set (e.g. http://127.0.0.1:8080), the request goes to that base with the URL's own path and
 * query, so a server on this machine answers instead of the URL's host.
 */
public class HttpUtil
{
    public static final String BASE_URL_PROPERTY = "httputil.baseUrl";

    /**
     * The body of a 2xx answer, or null when the request fails.
     */
    public static String get(String url)
    {
        HttpURLConnection connection = null;
        try
        {
            String base = System.getProperty(BASE_URL_PROPERTY);
            if (base != null && !base.isEmpty())
            {
                url = base + new URL(url).getFile();
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (connection.getResponseCode() / 100 != 2)
            {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream())
            {
                in.transferTo(body);
            }
            return body.toString("UTF-8");
        } catch (Exception e)
        {
            return null;
        } finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }
}
