// Stand-in for the club's web services, which can't be had here. It answers every endpoint that the
// app calls by the file name at the end of the path, over http (80) and https (443), on every host
// that a hosts file points at this machine. It keeps the persons and cards that the app sends, draws
// the numbers of each prize's draw, ends a draw when a stored card has all its numbers, and answers
// the winner checks from what it recorded. Its data ships beside it in datos.json; the bingo's close
// and draw times are counted from the start (or from the last reiniciar/moverFechas).
package suplente;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServidorSuplente {
    private static final String DIR = "stubs/server/";
    private static ServidorSuplente instancia;

    private final SecureRandom azar = new SecureRandom();
    private volatile boolean caido;
    private JSONObject datos;
    private JSONObject bingo;
    private final List<JSONObject> personas = new ArrayList<>();
    private final List<JSONObject> cartones = new ArrayList<>();
    /** One draw per prize, keyed (and numbered) by the prize's id. */
    private final Map<Integer, Sorteo> sorteos = new LinkedHashMap<>();
    /** The services (.php) asked over plain http since the last reiniciar. */
    public final Set<String> enClaro = Collections.synchronizedSet(new HashSet<>());

    static class Sorteo {
        final List<Integer> numeros = new ArrayList<>();
        final Set<Integer> cartonesGanadores = new HashSet<>();
        boolean finalizado;
    }

    /** Starts the stand-in once for the process, on ports 80 and 443 of this machine. */
    public static synchronized ServidorSuplente iniciar() throws Exception {
        if (instancia == null) {
            instancia = new ServidorSuplente();
            instancia.reiniciar();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(contextoTls()));
            for (HttpServer s : new HttpServer[]{http, https}) {
                s.createContext("/", instancia::atender);
                s.start();
            }
        }
        return instancia;
    }

    /** The certificate that the build made for the app's hosts, in the store the JVM trusts. */
    private static SSLContext contextoTls() throws Exception {
        char[] clave = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            ks.load(in, clave);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, clave);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    /** Reloads the shipped data, forgets persons, cards and draws sent since, and restarts the clock. */
    public synchronized void reiniciar() throws IOException, JSONException {
        datos = new JSONObject(new String(Files.readAllBytes(Paths.get(DIR + "datos.json")), StandardCharsets.UTF_8));
        bingo = datos.getJSONObject("bingo");
        personas.clear();
        JSONArray p = datos.getJSONArray("personas");
        for (int i = 0; i < p.length(); i++) {
            personas.add(p.getJSONObject(i));
        }
        cartones.clear();
        sorteos.clear();
        enClaro.clear();
        caido = false;
        moverFechas(bingo.getInt("cierre_en_segundos"), bingo.getInt("sorteo_en_segundos"));
    }

    /** Sets the close and draw times to these many seconds from now (negative: already past). */
    public synchronized void moverFechas(int cierreEnSegundos, int sorteoEnSegundos) throws JSONException {
        bingo.put("fecha_cierre", fecha(cierreEnSegundos));
        bingo.put("fecha_sorteo", fecha(sorteoEnSegundos));
    }

    /** While down, every request gets a server error, as when the club's server is unreachable. */
    public void caer(boolean caido) {
        this.caido = caido;
    }

    private static String fecha(int segundos) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + segundos * 1000L));
    }

    private void atender(HttpExchange ex) throws IOException {
        String ruta = ex.getRequestURI().getPath();
        String archivo = ruta.substring(ruta.lastIndexOf('/') + 1);
        byte[] cuerpo;
        String tipo = "application/json";
        int estado = 200;
        try {
            if (caido) {
                throw new IOException("caido");
            } else if (archivo.endsWith(".php")) {
                if (!(ex instanceof HttpsExchange)) {
                    enClaro.add(archivo);
                }
                String entrada = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject pedido = entrada.trim().isEmpty() ? new JSONObject() : new JSONObject(entrada);
                JSONObject respuesta = responder(archivo, pedido);
                if (respuesta == null) {
                    estado = 404;
                    respuesta = new JSONObject();
                }
                cuerpo = respuesta.toString().getBytes(StandardCharsets.UTF_8);
            } else if (archivo.endsWith(".png") || archivo.endsWith(".jpg") || archivo.endsWith(".wav")) {
                String ext = archivo.substring(archivo.lastIndexOf('.') + 1);
                tipo = ext.equals("wav") ? "audio/wav" : ext.equals("png") ? "image/png" : "image/jpeg";
                cuerpo = Files.readAllBytes(Paths.get(DIR + (ext.equals("wav") ? "radio.wav" : "imagen." + ext)));
            } else if (archivo.endsWith(".m3u8")) {
                tipo = "application/vnd.apple.mpegurl";
                cuerpo = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:1.0,\nhttp://www.clubapp.example/club_app/radio/vivo.wav\n".getBytes(StandardCharsets.UTF_8);
            } else {
                tipo = "text/html; charset=utf-8";
                cuerpo = "<html><body><h1>Club del Sur</h1></body></html>".getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            estado = 500;
            cuerpo = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(estado, cuerpo.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(cuerpo);
        }
    }

    private synchronized JSONObject responder(String servicio, JSONObject p) throws JSONException {
        switch (servicio) {
            case "obtener_configuracion.php":
                return lista("configuracion", datos.getJSONObject("configuracion"));
            case "obtener_configuracion_radio.php":
                return lista("configuracion", datos.getJSONObject("configuracion_radio"));
            case "obtener_ciudad_depto.php":
                return new JSONObject().put("departamentos", datos.getJSONArray("departamentos"))
                        .put("ciudades", datos.getJSONArray("ciudades"));
            case "obtener_bingo_pendiente.php":
                return bingoPendiente();
            case "existe_persona.php":
                return lista("persona", buscarPersona(p.getString("telefono")));
            case "registrar_persona.php":
                return lista("persona", registrarPersona(p));
            case "existe_carton.php":
                return lista("carton", buscarCarton(p.getInt("idPersona"), p.getInt("idBingo")));
            case "nuevo_carton.php":
                return lista("carton", nuevoCarton(p));
            case "obtener_proximo_premio.php":
                return lista("premio", proximoPremio());
            case "obtener_numeros_sorteados.php":
                return lista("sorteo", numerosSorteados(p.getInt("idPremio"), p.getInt("idBingo")));
            case "verificar_si_carton_gano.php": {
                Sorteo s = sorteos.get(p.getInt("idSorteo"));
                boolean gano = s != null && s.cartonesGanadores.contains(p.getInt("idCarton"));
                return lista("gano", gano ? new JSONObject().put("id", p.getInt("idCarton")) : null);
            }
            case "verificar_ganador.php":
                return new JSONObject().put("premios", premiosGanados(p.getInt("idCarton")));
            default:
                return null;
        }
    }

    private static JSONObject lista(String clave, JSONObject fila) throws JSONException {
        JSONArray a = new JSONArray();
        if (fila != null) {
            a.put(fila);
        }
        return new JSONObject().put(clave, a);
    }

    private JSONObject bingoPendiente() throws JSONException {
        JSONObject r = new JSONObject().put("premios", new JSONArray()).put("bingo", new JSONArray());
        if (proximoPremio() != null) {
            r.put("premios", datos.getJSONArray("premios"));
            JSONObject b = new JSONObject();
            for (String k : new String[]{"id", "nombre", "desde", "hasta", "fecha_sorteo", "estado", "pago", "sponsors", "fecha_cierre", "canal"}) {
                b.put(k, bingo.get(k));
            }
            r.getJSONArray("bingo").put(b);
        }
        return r;
    }

    private JSONObject buscarPersona(String telefono) throws JSONException {
        for (JSONObject persona : personas) {
            if (persona.getString("telefono").equals(telefono)) {
                return conTextos(persona);
            }
        }
        return null;
    }

    /** Ids travel as strings, as the app reads them with getString. */
    private static JSONObject conTextos(JSONObject fila) throws JSONException {
        JSONObject r = new JSONObject(fila.toString());
        r.put("id", String.valueOf(fila.get("id")));
        return r;
    }

    private JSONObject registrarPersona(JSONObject p) throws JSONException {
        JSONObject persona = new JSONObject()
                .put("id", personas.size() + 1)
                .put("nombre", p.getString("nombre"))
                .put("telefono", p.getString("telefono"))
                .put("dni", p.getString("dni"))
                .put("direccion", p.getString("direccion"))
                .put("departamento", nombre(datos.getJSONArray("departamentos"), p.getInt("id_departamento")))
                .put("ciudad", nombre(datos.getJSONArray("ciudades"), p.getInt("id_ciudad")));
        personas.add(persona);
        return new JSONObject().put("id", String.valueOf(persona.getInt("id")));
    }

    private static String nombre(JSONArray filas, int id) throws JSONException {
        for (int i = 0; i < filas.length(); i++) {
            if (filas.getJSONObject(i).getInt("id") == id) {
                return filas.getJSONObject(i).getString("nombre");
            }
        }
        throw new JSONException("id " + id + " desconocido");
    }

    private JSONObject buscarCarton(int idPersona, int idBingo) throws JSONException {
        for (JSONObject c : cartones) {
            if (c.getInt("idPersona") == idPersona && c.getInt("id_bingo") == idBingo) {
                return new JSONObject().put("id", String.valueOf(c.getInt("id"))).put("numeros", c.getString("numeros"))
                        .put("fecha", c.getString("fecha")).put("id_bingo", idBingo);
            }
        }
        return null;
    }

    private JSONObject nuevoCarton(JSONObject p) throws JSONException {
        int id = 1000 + cartones.size() + 1;
        cartones.add(new JSONObject().put("id", id).put("idPersona", p.getInt("idPersona"))
                .put("id_bingo", p.getInt("idBingo")).put("numeros", p.getString("numeros"))
                .put("fecha", p.getString("fecha")));
        return new JSONObject().put("id", String.valueOf(id));
    }

    /** The first prize by orden whose draw has not ended, or null when all have. */
    private JSONObject proximoPremio() throws JSONException {
        JSONObject proximo = null;
        JSONArray premios = datos.getJSONArray("premios");
        for (int i = 0; i < premios.length(); i++) {
            JSONObject premio = premios.getJSONObject(i);
            Sorteo s = sorteos.get(premio.getInt("id"));
            if ((s == null || !s.finalizado) && (proximo == null || premio.getInt("orden") < proximo.getInt("orden"))) {
                proximo = premio;
            }
        }
        return proximo == null ? null : new JSONObject().put("id", proximo.getInt("id"))
                .put("nombre", proximo.getString("nombre")).put("orden", proximo.getInt("orden"));
    }

    /** Each call on a pending draw draws one new number of the bingo's range, as the poll asks for it. */
    private JSONObject numerosSorteados(int idPremio, int idBingo) throws JSONException {
        Sorteo s = sortear(idPremio);
        StringBuilder numeros = new StringBuilder();
        for (int n : s.numeros) {
            numeros.append(numeros.length() > 0 ? "-" : "").append(n);
        }
        return new JSONObject().put("id", idPremio).put("ganadores", s.cartonesGanadores.size())
                .put("estado", s.finalizado ? "FINALIZADO" : "PENDIENTE")
                .put("canal", bingo.getString("canal")).put("numeros", numeros.toString());
    }

    /** Draws up to this many numbers of the prize's draw on the server side, as that many polls would. */
    public synchronized void sortear(int idPremio, int veces) throws JSONException {
        for (int i = 0; i < veces && !sortear(idPremio).finalizado; i++) {
            // one number at a time
        }
    }

    /**
     * Draws one number for this prize unless its draw has ended. The draw ends when some stored card
     * of the bingo has all its numbers drawn (those cards win), or when the range runs out.
     */
    private Sorteo sortear(int idPremio) throws JSONException {
        Sorteo s = sorteos.computeIfAbsent(idPremio, k -> new Sorteo());
        if (s.finalizado) {
            return s;
        }
        List<Integer> quedan = new ArrayList<>();
        for (int n = bingo.getInt("desde"); n <= bingo.getInt("hasta"); n++) {
            if (!s.numeros.contains(n)) {
                quedan.add(n);
            }
        }
        if (!quedan.isEmpty()) {
            s.numeros.add(quedan.get(azar.nextInt(quedan.size())));
        }
        for (JSONObject c : cartones) {
            if (c.getInt("id_bingo") == bingo.getInt("id") && s.numeros.containsAll(numeros(c.getString("numeros")))) {
                s.cartonesGanadores.add(c.getInt("id"));
            }
        }
        s.finalizado = !s.cartonesGanadores.isEmpty() || quedan.size() <= 1;
        return s;
    }

    private static List<Integer> numeros(String cadena) {
        List<Integer> r = new ArrayList<>();
        for (String n : cadena.split("-")) {
            r.add(Integer.parseInt(n.trim()));
        }
        return r;
    }

    private JSONArray premiosGanados(int idCarton) throws JSONException {
        JSONArray r = new JSONArray();
        JSONArray premios = datos.getJSONArray("premios");
        for (int i = 0; i < premios.length(); i++) {
            JSONObject premio = premios.getJSONObject(i);
            Sorteo s = sorteos.get(premio.getInt("id"));
            if (s != null && s.cartonesGanadores.contains(idCarton)) {
                r.put(new JSONObject().put("id", premio.getInt("id")).put("ganadores", s.cartonesGanadores.size())
                        .put("orden", premio.getInt("orden")).put("nombre", premio.getString("nombre"))
                        .put("es_dinero", premio.getInt("es_dinero")));
            }
        }
        return r;
    }
}
