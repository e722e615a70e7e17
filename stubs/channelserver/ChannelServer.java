package channelserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the outside channel server. GET /reyun/getChannel?value=V decodes V (Base64 of a
 * device IMEI) and looks the IMEI up in the table it was started with: a known device gets
 * {"code":200,"data":{"channel":"..."}}, an unknown one {"code":404,"msg":"unknown device"}.
 */
public class ChannelServer
{
    private final HttpServer mServer;

    private ChannelServer(HttpServer server)
    {
        mServer = server;
    }

    /**
     * Starts on a free port of 127.0.0.1.
     */
    public static ChannelServer start(Map<String, String> channelsByImei) throws IOException
    {
        final Map<String, String> channels = new HashMap<>(channelsByImei);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/reyun/getChannel", new HttpHandler()
        {
            @Override
            public void handle(HttpExchange exchange) throws IOException
            {
                String channel = null;
                String query = exchange.getRequestURI().getRawQuery();
                if (query != null && query.startsWith("value="))
                {
                    try
                    {
                        String imei = new String(Base64.getDecoder().decode(query.substring(6)), StandardCharsets.UTF_8);
                        channel = channels.get(imei);
                    } catch (IllegalArgumentException e)
                    {
                    }
                }
                String body = channel == null ? "{\"code\":404,\"msg\":\"unknown device\"}"
                        : "{\"code\":200,\"data\":{\"channel\":\"" + channel.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}}";
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody())
                {
                    out.write(bytes);
                }
            }
        });
        server.start();
        return new ChannelServer(server);
    }

    public String getBaseUrl()
    {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop()
    {
        mServer.stop(0);
    }
}
