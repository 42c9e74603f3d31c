// Stand-in for a Teltonika cellular router (a device that cannot be had here): a small HTTPS server
// that answers the API calls this module makes, from the state its options set.
package router;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeltonikaRouter
{
  public volatile String username = "admin";
  public volatile String password = "password";
  public volatile int tokenSeconds = 299;
  public volatile String modemId = "1-1";
  public volatile String connState = "Connected";
  public volatile String simState = "Inserted";
  public volatile String signal = "4G (LTE)";

  /** Each SMS accepted for sending: number, modem, message. */
  public final List<String[]> sent = new CopyOnWriteArrayList<>();

  private final Map<String, Long> tokens = new ConcurrentHashMap<>();
  private HttpsServer server;

  public void start(int port, String keyStore, String storePassword) throws Exception
  {
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(keyStore))
    {
      ks.load(in, storePassword.toCharArray());
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, storePassword.toCharArray());
    SSLContext tls = SSLContext.getInstance("TLS");
    tls.init(kmf.getKeyManagers(), null, null);

    // The server binds to the loopback address only, so only programs on this machine can reach
    // it, whereas a real router answers on its network interfaces.
    server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(tls));
    server.createContext("/api/", this::handle);
    server.start();
  }

  public void stop()
  {
    server.stop(0);
  }

  private void handle(HttpExchange ex) throws IOException
  {
    String path = ex.getRequestURI().getPath();
    String method = ex.getRequestMethod();
    try
    {
      if (method.equals("POST") && path.equals("/api/login"))
      {
        login(ex, body(ex));
      }
      else if (!authorized(ex))
      {
        error(ex, 401, "Unauthorized access", 120);
      }
      else if (method.equals("GET") && path.equals("/api/firmware/modem/status"))
      {
        // Exactly one modem, with a fixed model, is ever listed here, while a real router lists
        // the modems it actually has.
        JSONObject modem = new JSONObject().put("id", modemId).put("model", "RUT241");
        answer(ex, 200, new JSONObject().put("modems", new JSONArray().put(modem)));
      }
      else if (method.equals("GET") && path.startsWith("/api/modems/status/"))
      {
        modemStatus(ex, path.substring("/api/modems/status/".length()));
      }
      else if (method.equals("POST") && path.equals("/api/messages/actions/send"))
      {
        send(ex, body(ex).getJSONObject("data"));
      }
      else
      {
        error(ex, 404, "Not found", 404);
      }
    }
    catch (RuntimeException e)
    {
      error(ex, 400, "Bad request: " + e.getMessage(), 100);
    }
  }

  private void login(HttpExchange ex, JSONObject body) throws IOException
  {
    if (!username.equals(body.optString("username")) || !password.equals(body.optString("password")))
    {
      error(ex, 401, "Authentication failed", 121);
      return;
    }
    String token = UUID.randomUUID().toString().replace("-", "");
    int seconds = tokenSeconds;
    tokens.put(token, System.currentTimeMillis() + seconds * 1000L);
    answer(ex, 200, new JSONObject().put("username", username).put("token", token).put("expires", seconds));
  }

  private boolean authorized(HttpExchange ex)
  {
    String auth = ex.getRequestHeaders().getFirst("Authorization");
    if (auth == null || !auth.startsWith("Bearer ")) return false;
    Long expires = tokens.get(auth.substring(7));
    return expires != null && expires > System.currentTimeMillis();
  }

  private void modemStatus(HttpExchange ex, String id) throws IOException
  {
    if (!id.equals(modemId))
    {
      error(ex, 404, "Modem not found", 404);
      return;
    }
    // Registration comes from the --sim and --signal options. For example, SIM "Inserted" with
    // signal "4G (LTE)" gives "Registered, home", and "No service" gives "Not registered". A real
    // router reports what the mobile network tells it.
    boolean registered = simState.equalsIgnoreCase("Inserted") && !signal.equalsIgnoreCase("No service");
    // Model, serial and firmware version are always the same fixed values here, while a real
    // router reports its own.
    answer(ex, 200, new JSONObject()
        .put("id", modemId)
        .put("data_conn_state", connState)
        .put("operator_state", registered ? "Registered, home" : "Not registered")
        .put("simstate", simState)
        .put("ntype", signal)
        .put("state", connState.equalsIgnoreCase("Connected") ? "Online" : "Offline")
        .put("model", "RUT241")
        .put("serial", "1100123456")
        .put("version", "RUT2M_R_00.07.10"));
  }

  private void send(HttpExchange ex, JSONObject data) throws IOException
  {
    String number = data.getString("number");
    String modem = data.getString("modem");
    String message = data.getString("message");
    if (!modem.equals(modemId))
    {
      error(ex, 400, "Modem not found", 150);
    }
    else if (!simState.equalsIgnoreCase("Inserted"))
    {
      error(ex, 400, "SIM card not inserted", 151);
    }
    else if (connState.equalsIgnoreCase("Disconnected"))
    {
      error(ex, 400, "Modem disconnected", 152);
    }
    else
    {
      // The message is only recorded in sent and printed, whereas a real router hands it to its
      // modem to go out over the mobile network.
      sent.add(new String[] { number, modem, message });
      System.out.println("[router] SMS to " + number + " via modem " + modem + ":\n" + message);
      answer(ex, 200, new JSONObject().put("sms_used", sent.size()));
    }
  }

  private static JSONObject body(HttpExchange ex) throws IOException
  {
    return new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
  }

  private static void answer(HttpExchange ex, int code, JSONObject data) throws IOException
  {
    reply(ex, code, new JSONObject().put("success", true).put("data", data));
  }

  private static void error(HttpExchange ex, int code, String error, int errorCode) throws IOException
  {
    JSONObject err = new JSONObject().put("error", error).put("code", errorCode);
    reply(ex, code, new JSONObject().put("success", false).put("errors", new JSONArray().put(err)));
  }

  private static void reply(HttpExchange ex, int code, JSONObject json) throws IOException
  {
    byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "application/json");
    ex.sendResponseHeaders(code, bytes.length);
    try (OutputStream out = ex.getResponseBody())
    {
      out.write(bytes);
    }
  }

  /**
   * Options: --port 443 --user admin --password password --expires 299 --modem 1-1
   * --conn Connected|Disconnected --sim Inserted|"Not inserted" --signal "4G (LTE)"|"No service"
   * --keystore stubs/router.p12 --storepass changeit
   */
  public static void main(String[] args) throws Exception
  {
    TeltonikaRouter router = new TeltonikaRouter();
    int port = 443;
    String keyStore = "stubs/router.p12";
    String storePassword = "changeit";
    for (int i = 0; i + 1 < args.length; i += 2)
    {
      String v = args[i + 1];
      switch (args[i])
      {
        case "--port": port = Integer.parseInt(v); break;
        case "--user": router.username = v; break;
        case "--password": router.password = v; break;
        case "--expires": router.tokenSeconds = Integer.parseInt(v); break;
        case "--modem": router.modemId = v; break;
        case "--conn": router.connState = v; break;
        case "--sim": router.simState = v; break;
        case "--signal": router.signal = v; break;
        case "--keystore": keyStore = v; break;
        case "--storepass": storePassword = v; break;
        default: throw new IllegalArgumentException("Unknown option " + args[i]);
      }
    }
    router.start(port, keyStore, storePassword);
    System.out.println("[router] listening on https://127.0.0.1:" + port + " (modem " + router.modemId + ", "
        + router.connState + ", SIM " + router.simState + ", " + router.signal + ")");
  }
}
