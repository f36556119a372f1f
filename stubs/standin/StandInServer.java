// Stand-in for the app's server, which is outside this project: a small real HTTP server on 127.0.0.1 at a
// port the run chooses, doing the work that the protocol describes. Members and the products of the 13 menus
// come from stubs/data; schedules live in memory while it runs; every encrypted field goes through the app's
// own CryptoHelper.
//
// The list request is RequestBuilder's own: D0001=1001d, d001 the kind ("jdwl" = the member's schedules,
// else a menu id = that menu's products), d010 the page (an offset), and enc() of d011 the target
// ("tujuan=NUMBER" filters by destination), d100 the query, d101 the source.
package standin;

import com.quasarix.otoreport.library.CryptoHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StandInServer {
    public static final int PAGE = 20;
    // the save request's fields; all but j101 and 3010 come encrypted with the member's key
    private static final String[] SAVE_FIELDS = {"j101", "k001", "1101", "0101", "1010", "0100", "3010", "3110",
            "3011", "3101", "3001", "3111", "4001", "4010", "4110"};
    private static final String[] DAYS = {"Senin", "Selasa", "Rabu", "Kamis", "Jumat", "Sabtu", "Minggu"};

    // this server's own setting: older app versions are told to update
    public int[] minimumVersion = {10, 0, 0};
    private final Map<String, Map<String, String>> members = readTable("members.txt", "idmem");
    private final Map<String, Map<String, String>> products = readTable("products.txt", "kode");
    private final Map<String, Map<String, String>> schedules = new LinkedHashMap<>();
    private final CryptoHelper crypto = new CryptoHelper();
    private final HttpServer http;
    private int lastId = 0;

    public StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    // the rows of stubs/data/NAME (a header line, then fields split by |), by the value of the key column
    public static Map<String, Map<String, String>> readTable(String name, String key) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get("stubs", "data", name), StandardCharsets.UTF_8);
        String[] columns = lines.get(0).split("\\|");
        Map<String, Map<String, String>> table = new LinkedHashMap<>();
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split("\\|", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < columns.length; i++) {
                row.put(columns[i], values[i]);
            }
            table.put(row.get(key), row);
        }
        return table;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        byte[] reply;
        int status = 200;
        try {
            reply = answer(form).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            reply = ("error: " + e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    synchronized JSONObject answer(Map<String, String> form) throws Exception {
        int[] version = {number(form.get("V1001")), number(form.get("V1002")), number(form.get("V1003"))};
        for (int i = 0; i < 3 && version[i] <= minimumVersion[i]; i++) {
            if (version[i] < minimumVersion[i]) {
                return new JSONObject().put("0001", "03").put("0101", enc("Pembaruan tersedia", ""))
                        .put("0102", enc("Versi aplikasi ini sudah tidak didukung, silakan perbarui.", ""))
                        .put("0103", enc("Perbarui", ""));
            }
        }
        Map<String, String> member = members.get(dec(form.get("1001"), ""));
        if (member == null || (!empty(form.get("1011")) && !member.get("idmem").equals(dec(form.get("1011"), member.get("kunci"))))) {
            return new JSONObject().put("0001", "04").put("0101", enc("Sesi berakhir", ""))
                    .put("0102", enc("Silakan masuk kembali.", ""));
        }
        switch (String.valueOf(form.get("D0001"))) {
            case "1001d":
                return list(member, form.get("d001"), number(form.get("d010")), dec(form.get("d011"), ""));
            case "1001j":
                Map<String, String> fields = new HashMap<>();
                for (String field : SAVE_FIELDS) {
                    boolean plain = field.equals("j101") || field.equals("3010");
                    fields.put(field, plain ? String.valueOf(form.get(field)) : dec(form.get(field), member.get("kunci")));
                }
                return save(member.get("idmem"), fields);
            case "1001s":
                return change(member, dec(form.get("0101"), member.get("kunci")), dec(form.get("k001"), member.get("kunci")));
            default:
                return refused(member, "Permintaan tidak dikenal");
        }
    }

    // a save request's fields in plain text (also how a run puts in schedules a member made earlier)
    public synchronized JSONObject save(String memberId, Map<String, String> fields) throws Exception {
        Map<String, String> member = members.get(memberId);
        Map<String, String> old = fields.get("j101").equals("E") ? schedules.get(fields.get("k001")) : null;
        if (!products.containsKey(fields.get("1101"))) {
            return refused(member, "Produk tidak dikenal");
        }
        if (fields.get("0101").isEmpty()) {
            return refused(member, "Nomor tujuan wajib diisi");
        }
        if (fields.get("j101").equals("E") && (old == null || !old.get("owner").equals(memberId))) {
            return refused(member, "Jadwal tidak ditemukan");
        }
        Map<String, String> schedule = new HashMap<>(fields);
        schedule.put("owner", memberId);
        schedule.put("id", old == null ? String.valueOf(++lastId) : old.get("id"));
        schedule.put("status", old == null ? "0" : old.get("status"));
        if (fields.get("3010").equals("1") && !nextRun(schedule).after(new Date())) {
            return refused(member, "Waktu jadwal sudah lewat");
        }
        schedules.put(schedule.get("id"), schedule);
        return ok(member, old == null ? "Jadwal disimpan" : "Jadwal diubah");
    }

    private JSONObject change(Map<String, String> member, String action, String id) throws Exception {
        Map<String, String> schedule = schedules.get(id);
        if (schedule == null || !schedule.get("owner").equals(member.get("idmem"))) {
            return refused(member, "Jadwal tidak ditemukan");
        }
        switch (action) {
            case "A":
                schedule.put("status", "0");
                return ok(member, "Jadwal diaktifkan");
            case "N":
                schedule.put("status", "9");
                return ok(member, "Jadwal dinonaktifkan");
            case "D":
                schedules.remove(id);
                return ok(member, "Jadwal dihapus");
            default:
                return refused(member, "Perintah tidak dikenal");
        }
    }

    private JSONObject list(Map<String, String> member, String kind, int offset, String target) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        if ("jdwl".equals(kind)) {
            for (Map<String, String> schedule : schedules.values()) {
                boolean matches = !target.startsWith("tujuan=") || schedule.get("0101").contains(target.substring(7));
                if (schedule.get("owner").equals(member.get("idmem")) && matches) {
                    rows.add(row(schedule));
                }
            }
        } else {
            for (Map<String, String> product : products.values()) {
                if (product.get("menu").equals(kind)) {
                    rows.add(new JSONObject().put("kode", product.get("kode")).put("bnama", product.get("bnama")).put("nama", product.get("nama")));
                }
            }
        }
        JSONArray page = new JSONArray();
        for (Iterator<JSONObject> row = rows.listIterator(Math.min(offset, rows.size())); row.hasNext() && page.length() < PAGE; ) {
            page.put(row.next());
        }
        int sent = offset + page.length();
        return userFields(member, "00").put("0101", page).put("1001", rows.size()).put("0110", sent)
                .put("0111", rows.isEmpty() ? "" : "Menampilkan " + sent + " dari " + rows.size());
    }

    private JSONObject row(Map<String, String> s) throws Exception {
        Map<String, String> product = products.get(s.get("1101"));
        boolean once = s.get("3010").equals("1");
        Date next = nextRun(s);
        String time = new SimpleDateFormat("HH:mm", Locale.US).format(next);
        String when;
        String kind;
        if (once) {
            kind = "Sekali";
            when = new SimpleDateFormat("d MMM yyyy HH:mm", Locale.US).format(next);
        } else if (s.get("3101").equals("1")) {
            kind = "Harian";
            when = "Setiap hari, " + time;
        } else if (s.get("3101").equals("2")) {
            kind = "Mingguan";
            when = "Setiap " + DAYS[number(s.get("3001")) - 1] + ", " + time;
        } else {
            kind = "Bulanan";
            when = "Setiap tanggal " + s.get("3111") + ", " + time;
        }
        boolean done = once && !next.after(new Date());
        return new JSONObject().put("id", s.get("id")).put("kode_reseller", s.get("owner"))
                .put("infotujuan", product.get("nama") + " ke " + s.get("0101")).put("jenistxt", kind).put("infowaktu", when)
                .put("jenis", s.get("3010")).put("frekuensi", once ? "" : s.get("3101"))
                .put("tanggal", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(next))
                .put("tgl", s.get("3111")).put("hari", s.get("3001")).put("status", done ? "1" : s.get("status"))
                .put("kodeproduk", s.get("1101")).put("tujuan", s.get("0101")).put("qty", s.get("0100"))
                .put("enduser", s.get("1010")).put("namaproduk", product.get("nama")).put("namaprovider", product.get("bnama"))
                .put("descnotujuan", s.get("4001")).put("textnoenduser", s.get("4010")).put("textqty", s.get("4110"));
    }

    // a once schedule's time; a repeating one's next time after now
    private static Date nextRun(Map<String, String> s) throws Exception {
        if (s.get("3010").equals("1")) {
            return new SimpleDateFormat("d MMM yyyy H:m", Locale.US).parse(s.get("3110") + " " + s.get("3011"));
        }
        String[] time = s.get("3011").split(":");
        Calendar now = Calendar.getInstance();
        Calendar next = (Calendar) now.clone();
        next.set(Calendar.HOUR_OF_DAY, number(time[0]));
        next.set(Calendar.MINUTE, number(time[1]));
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        int weekday = number(s.get("3001")) % 7 + 1; // 1 = Monday .. 7 = Sunday, as Calendar counts them
        while (!next.after(now)
                || (s.get("3101").equals("2") && next.get(Calendar.DAY_OF_WEEK) != weekday)
                || (s.get("3101").equals("3") && next.get(Calendar.DAY_OF_MONTH) != number(s.get("3111")))) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        return next.getTime();
    }

    private JSONObject userFields(Map<String, String> member, String code) throws Exception {
        JSONObject reply = new JSONObject().put("0001", code);
        for (String field : new String[]{"level", "saldo", "komisi", "poin", "nama", "flashnews"}) {
            reply.put(field, member.get(field));
        }
        return reply;
    }

    private JSONObject ok(Map<String, String> member, String message) throws Exception {
        return userFields(member, "00").put("0101", enc(message, "")).put("1001", enc("Berhasil", ""));
    }

    private JSONObject refused(Map<String, String> member, String reason) throws Exception {
        return userFields(member, "01").put("0101", enc(reason, ""));
    }

    private String enc(String text, String key) throws Exception {
        return CryptoHelper.encode(crypto.encrypt(text, key));
    }

    // "" for an empty or missing field, and for one that does not decrypt with the key
    private String dec(String value, String key) {
        try {
            return empty(value) ? "" : new String(crypto.decrypt(value, key), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
