// Stand-in for the weather providers' and the geocoding HTTP APIs (OpenWeatherMap one-call, Dark
// Sky forecast, APIXU forecast, Google geocoding), which can't be reached here: one small local
// HTTP server on 127.0.0.1 that answers in each API's own JSON shape, computed from a data file of
// places (places.json beside this file): a weather request gets the place nearest to its
// coordinates, a geocoding request the places whose name contains the address.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves canned weather and geocoding JSON from one local HTTP server: handle routes each request
 * by path, nearest picks the place with the smallest squared latitude and longitude difference,
 * and one builder per API reshapes that place's current and forecast values, with times counted
 * from today's UTC midnight.
 */
public class WeatherServer implements HttpHandler {
    private static final long DAY_S = 86400;
    private final JSONArray places;
    private final HttpServer server;

    public WeatherServer(File placesFile) throws IOException, JSONException {
        places = new JSONArray(new String(Files.readAllBytes(placesFile.toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** The server's base URL, such as http://127.0.0.1:40123 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        return query;
    }

    private JSONObject nearest(double lat, double lon) throws JSONException {
        JSONObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            double distance = Math.pow(place.getDouble("lat") - lat, 2) + Math.pow(place.getDouble("lon") - lon, 2);
            if (distance < bestDistance) {
                best = place;
                bestDistance = distance;
            }
        }
        return best;
    }

    private static long todayUtc() {
        return System.currentTimeMillis() / 1000 / DAY_S * DAY_S;
    }

    /** Today's epoch second of a "HH:mm" UTC time. */
    private static long todayAt(String utc) {
        String[] parts = utc.split(":");
        return todayUtc() + Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60;
    }

    private static double kelvin(double celsius) {
        return celsius + 273.15;
    }

    private static JSONObject openWeatherMap(JSONObject place) throws JSONException {
        JSONObject c = place.getJSONObject("current");
        JSONObject current = new JSONObject().put("dt", System.currentTimeMillis() / 1000)
                .put("sunrise", todayAt(c.getString("sunrise_utc"))).put("sunset", todayAt(c.getString("sunset_utc")))
                .put("temp", kelvin(c.getDouble("temp_c"))).put("dew_point", kelvin(c.getDouble("dew_point_c")))
                .put("pressure", c.getDouble("pressure")).put("humidity", c.getDouble("humidity"))
                .put("clouds", c.getDouble("clouds")).put("visibility", c.getDouble("visibility_km") * 1000)
                .put("wind_speed", c.getDouble("wind_speed")).put("wind_deg", c.getDouble("wind_deg"))
                .put("weather", new JSONArray().put(new JSONObject().put("id", c.getInt("owm_id")).put("description", c.getString("description"))));
        JSONArray daily = new JSONArray();
        JSONArray forecast = place.getJSONArray("forecast");
        for (int i = 0; i < forecast.length(); i++) {
            JSONObject f = forecast.getJSONObject(i);
            daily.put(new JSONObject().put("dt", todayUtc() + 12 * 3600 + i * DAY_S)
                    .put("temp", new JSONObject().put("min", kelvin(f.getDouble("min_c"))).put("max", kelvin(f.getDouble("max_c"))))
                    .put("weather", new JSONArray().put(new JSONObject().put("id", f.getInt("owm_id"))))
                    .put("pop", i == 0 ? c.getDouble("pop") : 0).put("moon_phase", c.getDouble("moon_phase")));
        }
        return new JSONObject().put("lat", place.getDouble("lat")).put("lon", place.getDouble("lon")).put("current", current).put("daily", daily);
    }

    private static JSONObject darkSky(JSONObject place) throws JSONException {
        JSONObject c = place.getJSONObject("current");
        JSONObject currently = new JSONObject().put("time", System.currentTimeMillis() / 1000)
                .put("summary", c.getString("description")).put("icon", c.getString("darksky_icon"))
                .put("temperature", c.getDouble("temp_c")).put("dewPoint", c.getDouble("dew_point_c"))
                .put("humidity", c.getDouble("humidity") / 100).put("pressure", c.getDouble("pressure"))
                .put("windSpeed", c.getDouble("wind_speed")).put("windBearing", c.getDouble("wind_deg"))
                .put("cloudCover", c.getDouble("clouds") / 100).put("visibility", c.getDouble("visibility_km"))
                .put("ozone", c.getDouble("ozone")).put("precipProbability", c.getDouble("pop"));
        JSONArray data = new JSONArray();
        JSONArray forecast = place.getJSONArray("forecast");
        for (int i = 0; i < forecast.length(); i++) {
            JSONObject f = forecast.getJSONObject(i);
            data.put(new JSONObject().put("time", todayUtc() + i * DAY_S).put("icon", f.getString("darksky_icon"))
                    .put("temperatureLow", f.getDouble("min_c")).put("temperatureHigh", f.getDouble("max_c"))
                    .put("sunriseTime", todayAt(c.getString("sunrise_utc")) + i * DAY_S)
                    .put("sunsetTime", todayAt(c.getString("sunset_utc")) + i * DAY_S).put("moonPhase", c.getDouble("moon_phase")));
        }
        return new JSONObject().put("latitude", place.getDouble("lat")).put("longitude", place.getDouble("lon"))
                .put("currently", currently).put("daily", new JSONObject().put("data", data));
    }

    private static JSONObject apixu(JSONObject place) throws JSONException {
        JSONObject c = place.getJSONObject("current");
        JSONObject current = new JSONObject().put("temp_c", c.getDouble("temp_c"))
                .put("condition", new JSONObject().put("text", c.getString("description")).put("code", c.getInt("apixu_code")))
                .put("wind_kph", c.getDouble("wind_speed") * 3.6).put("wind_degree", c.getDouble("wind_deg"))
                .put("pressure_mb", c.getDouble("pressure")).put("humidity", c.getDouble("humidity"))
                .put("cloud", c.getDouble("clouds")).put("vis_km", c.getDouble("visibility_km"));
        JSONArray days = new JSONArray();
        JSONArray forecast = place.getJSONArray("forecast");
        for (int i = 0; i < forecast.length(); i++) {
            JSONObject f = forecast.getJSONObject(i);
            days.put(new JSONObject().put("date_epoch", todayUtc() + i * DAY_S).put("day", new JSONObject()
                    .put("mintemp_c", f.getDouble("min_c")).put("maxtemp_c", f.getDouble("max_c"))
                    .put("daily_chance_of_rain", i == 0 ? Math.round(c.getDouble("pop") * 100) : 0)
                    .put("condition", new JSONObject().put("code", f.getInt("apixu_code")))));
        }
        return new JSONObject().put("location", new JSONObject().put("name", place.getString("name"))
                .put("lat", place.getDouble("lat")).put("lon", place.getDouble("lon")))
                .put("current", current).put("forecast", new JSONObject().put("forecastday", days));
    }

    private JSONObject geocode(String address) throws JSONException {
        JSONArray results = new JSONArray();
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            // Matches a case-insensitive substring of a place name, not a resolved free-form
            // address as the real geocoder does.
            if (!address.trim().isEmpty() && place.getString("name").toLowerCase().contains(address.trim().toLowerCase()))
                results.put(new JSONObject().put("formatted_address", place.getString("name")).put("geometry", new JSONObject()
                        .put("location", new JSONObject().put("lat", place.getDouble("lat")).put("lng", place.getDouble("lon")))));
        }
        return new JSONObject().put("results", results).put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        JSONObject answer;
        try {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (path.equals("/data/2.5/onecall")) {
                // Reads only lat and lon, so no API key is checked and the units parameter is
                // ignored: temperatures are always in kelvin, which the real one-call API gives
                // only when no units are asked for.
                answer = openWeatherMap(nearest(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon"))));
            } else if (path.startsWith("/forecast/")) {
                String[] coordinates = path.substring(path.lastIndexOf('/') + 1).split(",");
                // Takes only the last path segment, so the key segment of the real
                // /forecast/key/lat,lon path is never checked and units is ignored: values come in
                // Celsius and km, whereas Dark Sky defaults to US units.
                answer = darkSky(nearest(Double.parseDouble(coordinates[0]), Double.parseDouble(coordinates[1])));
            } else if (path.equals("/v1/forecast.json")) {
                String[] coordinates = query.get("q").split(",");
                // q is read only as "lat,lon", so a place name, which the real APIXU q accepts,
                // fails to parse and gives 400.
                answer = apixu(nearest(Double.parseDouble(coordinates[0]), Double.parseDouble(coordinates[1])));
            } else if (path.equals("/maps/api/geocode/json")) {
                answer = geocode(query.containsKey("address") ? query.get("address") : "");
            } else {
                status = 404;
                answer = new JSONObject().put("error", "Not found: " + path);
            }
        } catch (JSONException | RuntimeException e) {
            status = 400;
            answer = new JSONObject();
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
