// Stand-in for the app's API server, written from the app's calls (Api/Servicios.java, the JSON
// models under Api/ and the screens that read them). It is not the real service: a small in-memory
// store, seeded from stubs/server/datos.json, that answers the 15 GET endpoints under
// /animeApp/servicesNew/ and serves its own placeholder images, videos and pages.
package servidor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.*;

/**
 * Start with {@link #iniciar(int)}. The public fields are the store itself: tests may read and
 * change them (requests are handled one at a time while holding this object's lock, so wrap
 * compound changes in {@code synchronized (servidor) { ... }}).
 */
public class ServidorApi {
    public static final String RUTA = "/animeApp/servicesNew/";
    private static final String JSON = "application/json; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";
    private static final String TEXTO = "text/plain; charset=utf-8";

    /** One anime of the catalogue. imagen and fondo are not stored: they point at /img/<id>.png. */
    public static class Anime {
        public String id, nombre, tipo, anio, descripcion, estatus, generos, rating, url;
        public final List<Capitulo> capitulos = new ArrayList<>();

        public Capitulo capitulo(int numero) {
            for (Capitulo c : capitulos) if (c.numero == numero) return c;
            return null;
        }
    }

    /** One chapter. Sources are built from the address asked; sinFuente holds the missing ones (1..9). */
    public static class Capitulo {
        public String id;
        public int numero;
        public int vistas;
        public String fallando = "0";
        public final Set<Integer> sinFuente = new TreeSet<>();
        public boolean mp4 = true;
        public LocalDate agregado = LocalDate.now();
    }

    /** A report sent through insertarmensaje. */
    public static class Reporte {
        public final String uuid, cap, mensaje, animeid, opcion;

        public Reporte(String uuid, String cap, String mensaje, String animeid, String opcion) {
            this.uuid = uuid; this.cap = cap; this.mensaje = mensaje; this.animeid = animeid; this.opcion = opcion;
        }
    }

    // Start configuration (obtenerAnuncios1). url_politica: a path on this server or an absolute URL.
    public int estado;
    public String titulomensajeInicio, mensajeInicio, titulomensajeInicioEN, mensajeInicioEN, url_politica;

    public final List<Anime> animes = new ArrayList<>();
    /** uuid -> anime ids in the order added (LinkedHashSet). */
    public final Map<String, Set<String>> favoritos = new HashMap<>();
    public final Map<String, Set<String>> terminados = new HashMap<>();
    /** uuid -> "animeid:cap" of the chapters that device watched. */
    public final Map<String, Set<String>> vistos = new HashMap<>();
    public final List<Reporte> reportes = new ArrayList<>();
    public Random aleatorio = new Random();

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer http;

    private ServidorApi() {}

    public static void main(String[] args) throws IOException {
        ServidorApi s = iniciar(Integer.getInteger("puerto", 8080));
        System.out.println(s.urlServicios());
    }

    /** Listens on 127.0.0.1 (0 = a free port), state seeded from the data file. */
    public static ServidorApi iniciar(int puerto) throws IOException {
        ServidorApi s = new ServidorApi();
        s.sembrar(Paths.get(System.getProperty("datosServidor", "stubs/server/datos.json")));
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), puerto), 0);
        s.http.createContext("/", s::atender);
        s.http.start();
        return s;
    }

    public int puerto() { return http.getAddress().getPort(); }

    public String urlServicios() { return "http://127.0.0.1:" + puerto() + RUTA; }

    public void detener() { http.stop(0); }

    public synchronized Anime anime(String id) {
        if (id == null) return null;
        for (Anime a : animes) if (a.id.equals(id.trim())) return a;
        return null;
    }

    // ---- data file ----

    private void sembrar(Path archivo) throws IOException {
        JsonObject raiz;
        try (Reader r = Files.newBufferedReader(archivo, StandardCharsets.UTF_8)) {
            raiz = gson.fromJson(r, JsonObject.class);
        }
        JsonObject ini = raiz.getAsJsonObject("inicio");
        estado = ini.get("estado").getAsInt();
        titulomensajeInicio = texto(ini, "titulomensajeInicio");
        mensajeInicio = texto(ini, "mensajeInicio");
        titulomensajeInicioEN = texto(ini, "titulomensajeInicioEN");
        mensajeInicioEN = texto(ini, "mensajeInicioEN");
        url_politica = texto(ini, "url_politica");
        LocalDate hoy = LocalDate.now();
        int siguienteId = 1;
        for (JsonElement e : raiz.getAsJsonArray("animes")) {
            JsonObject o = e.getAsJsonObject();
            Anime a = new Anime();
            a.id = texto(o, "id"); a.nombre = texto(o, "nombre"); a.tipo = texto(o, "tipo");
            a.anio = texto(o, "a\u00f1o"); a.descripcion = texto(o, "descripcion"); a.estatus = texto(o, "estatus");
            a.generos = texto(o, "generos"); a.rating = texto(o, "rating"); a.url = texto(o, "url");
            JsonObject c = o.getAsJsonObject("capitulos");
            int total = entero(c, "total", 0), inicio = entero(c, "vistasInicio", 0), baja = entero(c, "vistasBaja", 0);
            int ultimo = entero(c, "diasUltimo", 0), entre = entero(c, "diasEntre", 7);
            boolean mp4 = !c.has("mp4") || c.get("mp4").getAsBoolean();
            JsonObject porCap = c.has("sinFuentesCap") ? c.getAsJsonObject("sinFuentesCap") : new JsonObject();
            for (int n = 1; n <= total; n++) {
                Capitulo cap = new Capitulo();
                cap.id = String.valueOf(siguienteId++);
                cap.numero = n;
                cap.vistas = Math.max(0, inicio - baja * (n - 1));
                cap.mp4 = mp4;
                cap.agregado = hoy.minusDays(ultimo + (long) entre * (total - n));
                if (c.has("sinFuentes")) for (JsonElement f : c.getAsJsonArray("sinFuentes")) cap.sinFuente.add(f.getAsInt());
                for (Map.Entry<String, JsonElement> r : porCap.entrySet()) {
                    String[] rango = r.getKey().split("-");
                    int desde = Integer.parseInt(rango[0].trim()), hasta = Integer.parseInt(rango[rango.length - 1].trim());
                    if (n >= desde && n <= hasta) for (JsonElement f : r.getValue().getAsJsonArray()) cap.sinFuente.add(f.getAsInt());
                }
                a.capitulos.add(cap);
            }
            animes.add(a);
        }
    }

    private static String texto(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static int entero(JsonObject o, String k, int porDefecto) {
        return o.has(k) ? o.get(k).getAsInt() : porDefecto;
    }

    // ---- HTTP ----

    private void atender(HttpExchange ex) throws IOException {
        try {
            String ruta = ex.getRequestURI().getPath();
            Map<String, String> q = consulta(ex.getRequestURI().getRawQuery());
            String base = base(ex);
            Object[] r;
            synchronized (this) {
                r = responder(ruta, q, base);
            }
            if (r == null) enviar(ex, 404, TEXTO, bytes("No encontrado: " + ruta));
            else enviar(ex, 200, (String) r[0], (byte[]) r[1]);
        } catch (RuntimeException e) {
            enviar(ex, 500, TEXTO, bytes("Error: " + e));
        } finally {
            ex.close();
        }
    }

    private static void enviar(HttpExchange ex, int codigo, String tipo, byte[] cuerpo) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(codigo, cuerpo.length == 0 ? -1 : cuerpo.length);
        if (cuerpo.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(cuerpo); }
    }

    private String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) host = "127.0.0.1:" + puerto();
        return "http://" + host;
    }

    private static Map<String, String> consulta(String cruda) {
        Map<String, String> m = new HashMap<>();
        if (cruda == null) return m;
        for (String par : cruda.split("&")) {
            if (par.isEmpty()) continue;
            int i = par.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? par : par.substring(0, i), StandardCharsets.UTF_8);
            m.putIfAbsent(k, i < 0 ? "" : URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static byte[] bytes(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    /** {content type, body}, or null for 404. */
    private Object[] responder(String ruta, Map<String, String> q, String base) {
        if (ruta.startsWith(RUTA) && ruta.endsWith(".php")) {
            Object json = api(ruta.substring(RUTA.length(), ruta.length() - 4), q, base);
            return json == null ? null : new Object[]{JSON, bytes(gson.toJson(json))};
        }
        if (ruta.equals("/politica.html")) return new Object[]{HTML, bytes(Recursos.politica())};
        String[] p = ruta.substring(1).split("/");
        if (p.length == 2 && p[0].equals("img") && p[1].endsWith(".png")) {
            String id = p[1].substring(0, p[1].length() - 4);
            boolean fondo = id.endsWith("-fondo");
            Anime a = anime(fondo ? id.substring(0, id.length() - 6) : id);
            if (a == null) return null;
            byte[] png = fondo ? Recursos.png(192, 108, Recursos.color(a.id, 0.45)) : Recursos.png(90, 128, Recursos.color(a.id, 0.85));
            return new Object[]{"image/png", png};
        }
        if (p.length == 3 && p[0].equals("video") && p[2].endsWith(".mp4")) {
            Anime a = anime(p[1]);
            Capitulo c = capitulo(a, p[2].substring(0, p[2].length() - 4));
            return c == null || !c.mp4 ? null : new Object[]{"video/mp4", Recursos.mp4(a.id, c.numero)};
        }
        if ((p[0].equals("fuente") || p[0].equals("embed")) && p.length >= 4) {
            Anime a = anime(p[1]);
            Capitulo c = capitulo(a, p[2]);
            Integer n = numero(p[3]);
            if (c == null || n == null || n < 1 || n > 9 || c.sinFuente.contains(n) || !ruta.equals(fuente("", a, c, n))) return null;
            String cuerpo = "<p>Fuente " + n + " del cap\u00edtulo " + c.numero + " de \u00ab" + Recursos.esc(a.nombre)
                    + "\u00bb: p\u00e1gina de muestra del servidor de prueba.</p>"
                    + (c.mp4 ? "<video controls width=\"320\" src=\"" + base + "/video/" + a.id + "/" + c.numero + ".mp4\"></video>" : "");
            return new Object[]{HTML, bytes(Recursos.pagina(a.nombre + " - " + c.numero, cuerpo))};
        }
        return null;
    }

    private Object api(String nombre, Map<String, String> q, String base) {
        switch (nombre) {
            case "obtenerAnuncios1": {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("estado", estado);
                m.put("titulomensajeInicio", s(titulomensajeInicio));
                m.put("mensajeInicio", s(mensajeInicio));
                m.put("titulomensajeInicioEN", s(titulomensajeInicioEN));
                m.put("mensajeInicioEN", s(mensajeInicioEN));
                m.put("url_politica", s(url_politica).startsWith("/") ? base + url_politica : s(url_politica));
                return m;
            }
            case "obtenerFullAnimes": return lista(animes, base);
            case "obtenerEmision": {
                List<Anime> l = new ArrayList<>();
                for (Anime a : animes) if ("1".equals(s(a.estatus).trim())) l.add(a);
                return lista(l, base);
            }
            case "obtenerAnimeAleatorio":
                return lista(animes.isEmpty() ? List.of() : List.of(animes.get(aleatorio.nextInt(animes.size()))), base);
            case "obtenerAnime": {
                Anime a = anime(q.get("animeID"));
                return lista(a == null ? List.of() : List.of(a), base);
            }
            case "obtenerFavsUuid": return lista(deDispositivo(favoritos, q.get("uuid")), base);
            case "obtenerTerminadosUuid": return lista(deDispositivo(terminados, q.get("uuid")), base);
            case "obtenerCapitulos": {
                Anime a = anime(q.get("idanime"));
                String uuid = q.get("uuid");
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> l = new ArrayList<>();
                if (a != null) {
                    Map<String, Object> aj = animeJson(a, base);
                    List<Object> caps = new ArrayList<>();
                    List<Capitulo> orden = new ArrayList<>(a.capitulos);
                    orden.sort(Comparator.comparingInt(c -> c.numero));
                    for (Capitulo c : orden) caps.add(capJson(a, c, base, uuid));
                    aj.put("Capitulos", caps);
                    l.add(aj);
                }
                m.put("Animes", l);
                m.put("aEstado", a == null ? 0 : 1);
                m.put("fEstado", a != null && tiene(favoritos, uuid, a.id) ? 1 : 0);
                m.put("tEstado", a != null && tiene(terminados, uuid, a.id) ? 1 : 0);
                return m;
            }
            case "obtenerSrc": {
                Anime a = anime(q.get("idanime"));
                Capitulo c = capitulo(a, q.get("idcap"));
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("srcs", c == null ? List.of() : List.of(capJson(a, c, base, q.get("uuid"))));
                m.put("estado", c == null ? 0 : 1);
                return m;
            }
            case "insertarFavoritos": return estado(insertarFavoritos(q));
            case "insertarVistos": return estado(insertarVistos(q));
            case "updateVistas": {
                Capitulo c = capitulo(anime(q.get("aID")), q.get("cap"));
                if (c != null) c.vistas++;
                return estado(c != null);
            }
            case "calificar": return estado(calificar(q));
            case "insertarmensaje": return estado(insertarMensaje(q));
            case "animesToday": {
                LocalDate hoy = LocalDate.now();
                List<Object> h = recientes(hoy, base), y = recientes(hoy.minusDays(1), base);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("hoy", h);
                m.put("ayer", y);
                m.put("estadoh", h.isEmpty() ? 0 : 1);
                m.put("estadoa", y.isEmpty() ? 0 : 1);
                return m;
            }
            default: return null;
        }
    }

    // ---- writes ----

    private boolean insertarFavoritos(Map<String, String> q) {
        String uuid = q.get("uuid"), op = s(q.get("opcion")).trim();
        Anime a = anime(q.get("animeid"));
        if (vacio(uuid) || a == null) return false;
        Map<String, Set<String>> destino = op.equals("0") || op.equals("1") ? favoritos
                : op.equals("2") || op.equals("3") ? terminados : null;
        if (destino == null) return false;
        if (op.equals("1") || op.equals("3")) destino.computeIfAbsent(uuid.trim(), k -> new LinkedHashSet<>()).add(a.id);
        else if (destino.containsKey(uuid.trim())) destino.get(uuid.trim()).remove(a.id);
        return true;
    }

    private boolean insertarVistos(Map<String, String> q) {
        String uuid = q.get("uuid"), op = s(q.get("opcion")).trim();
        Anime a = anime(q.get("animeid"));
        Capitulo c = capitulo(a, q.get("numerocap"));
        if (vacio(uuid) || c == null || !(op.equals("0") || op.equals("1"))) return false;
        String clave = a.id + ":" + c.numero;
        if (op.equals("1")) vistos.computeIfAbsent(uuid.trim(), k -> new LinkedHashSet<>()).add(clave);
        else if (vistos.containsKey(uuid.trim())) vistos.get(uuid.trim()).remove(clave);
        return true;
    }

    private boolean calificar(Map<String, String> q) {
        Anime a = anime(q.get("ID"));
        String p = s(q.get("PUNTAJE")).trim();
        if (a == null || p.isEmpty()) return false;
        float v;
        try {
            v = Float.parseFloat(p);
        } catch (NumberFormatException e) {
            return false;
        }
        if (!(v >= 0 && v <= 5)) return false;
        a.rating = vacio(a.rating) ? p : a.rating + "," + p;
        return true;
    }

    private boolean insertarMensaje(Map<String, String> q) {
        String uuid = q.get("uuid"), mensaje = q.get("mensaje"), opcion = q.get("opcion");
        Anime a = anime(q.get("animeid"));
        Capitulo c = capitulo(a, q.get("cap"));
        if (vacio(uuid) || vacio(mensaje) || opcion == null || c == null) return false;
        reportes.add(new Reporte(uuid.trim(), String.valueOf(c.numero), mensaje, a.id, opcion.trim()));
        return true;
    }

    // ---- answers ----

    private Map<String, Object> lista(List<Anime> l, String base) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("estado", l.isEmpty() ? 0 : 1);
        List<Object> js = new ArrayList<>();
        for (Anime a : l) js.add(animeJson(a, base));
        m.put("Animes", js);
        return m;
    }

    private Map<String, Object> animeJson(Anime a, String base) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", s(a.id));
        m.put("nombre", s(a.nombre));
        m.put("tipo", s(a.tipo));
        m.put("a\u00f1o", s(a.anio));
        m.put("descripcion", s(a.descripcion));
        m.put("fondo", base + "/img/" + a.id + "-fondo.png");
        m.put("estatus", s(a.estatus));
        m.put("rating", s(a.rating));
        m.put("generos", s(a.generos));
        m.put("imagen", base + "/img/" + a.id + ".png");
        m.put("url", s(a.url));
        return m;
    }

    private Map<String, Object> capJson(Anime a, Capitulo c, String base, String uuid) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("fallando", s(c.fallando));
        m.put("id", s(c.id));
        m.put("id_anime", a.id);
        m.put("numero_cap", String.valueOf(c.numero));
        for (int n = 1; n <= 9; n++) m.put("source" + n, c.sinFuente.contains(n) ? "---" : fuente(base, a, c, n));
        m.put("vistas", String.valueOf(c.vistas));
        m.put("sourcemp4", c.mp4 ? base + "/video/" + a.id + "/" + c.numero + ".mp4" : "");
        m.put("Visto", tiene(vistos, uuid, a.id + ":" + c.numero) ? 1 : 0);
        return m;
    }

    /** Web source n: kinds the app tells apart by substring ("html", "mega", "yourupload", "my.mail.ru", other). */
    private static String fuente(String base, Anime a, Capitulo c, int n) {
        String p = a.id + "/" + c.numero + "/" + n;
        switch (n) {
            case 1: return base + "/fuente/" + p + "/ver.html";
            case 2: return base + "/fuente/" + p + "/mega";
            case 3: return base + "/fuente/" + p + "/yourupload";
            case 4: return base + "/fuente/" + p + "/my.mail.ru";
            default: return base + "/embed/" + p;
        }
    }

    private List<Object> recientes(LocalDate dia, String base) {
        List<Object> l = new ArrayList<>();
        for (Anime a : animes) {
            List<Capitulo> caps = new ArrayList<>(a.capitulos);
            caps.sort(Comparator.comparingInt((Capitulo c) -> c.numero).reversed());
            for (Capitulo c : caps) {
                if (!dia.equals(c.agregado)) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id_anime", a.id);
                m.put("id", s(c.id));
                m.put("numero_cap", String.valueOf(c.numero));
                m.put("nombre", s(a.nombre));
                m.put("imagen", base + "/img/" + a.id + ".png");
                m.put("vistas", String.valueOf(c.vistas));
                l.add(m);
            }
        }
        return l;
    }

    private List<Anime> deDispositivo(Map<String, Set<String>> mapa, String uuid) {
        List<Anime> l = new ArrayList<>();
        if (vacio(uuid) || !mapa.containsKey(uuid.trim())) return l;
        for (String id : mapa.get(uuid.trim())) {
            Anime a = anime(id);
            if (a != null) l.add(a);
        }
        return l;
    }

    private static boolean tiene(Map<String, Set<String>> mapa, String uuid, String valor) {
        return !vacio(uuid) && mapa.containsKey(uuid.trim()) && mapa.get(uuid.trim()).contains(valor);
    }

    private static Capitulo capitulo(Anime a, String cap) {
        Integer n = numero(cap);
        return a == null || n == null ? null : a.capitulo(n);
    }

    private static Integer numero(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Map<String, Object> estado(boolean hecho) {
        return Collections.singletonMap("estado", hecho ? 1 : 0);
    }

    private static String s(String v) { return v == null ? "" : v; }

    private static boolean vacio(String v) { return v == null || v.trim().isEmpty(); }
}
