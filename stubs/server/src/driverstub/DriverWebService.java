/*
 * A stand-in for the driver web service (the ".../admin/webservice/" API the app talks to), for
 * runs and tests on this machine. It uses only the JDK, keeps everything in memory and is seeded
 * from a plain text file (see stubs/server/drivers.txt for the line format).
 *
 * Run from the repo root:  java stubs/server/src/driverstub/DriverWebService.java [port] [dataFile]
 * Defaults: port 8080, data file stubs/server/drivers.txt. Listens on 127.0.0.1 only.
 */
package driverstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class DriverWebService {

    private static final String PREFIX = "/admin/webservice/";
    private static final String[] DRIVER_KEYS = {"id", "first_name", "last_name", "email", "password",
            "phone", "vtype", "vmodel", "vno", "license_no", "insurance_no"};
    private static final String[] FILE_KEYS = {"profile_img", "vpaper_img", "license_paper_img",
            "insurance_paper_img"};
    private static final String[] BOOKING_KEYS = {"id", "user_id", "driver_id", "booking_type", "weight",
            "height", "width", "quantity", "type", "pickup_location", "drop_location", "pickup_lat",
            "pickup_lang", "drop_lat", "drop_lang", "total_price", "booking_date", "status", "ride_status",
            "is_paid", "car_type", "asap", "fragile_delivery", "is_accepted"};
    /** Number of "|"-separated fields per line, the kind included. */
    private static final Map<String, Integer> FIELD_COUNTS = Map.of("cartype", 3, "driver", 12,
            "customer", 3, "booking", 25, "notification", 4, "support", 5, "page", 3);
    /** Kinds whose last field is free text and may itself contain "|". */
    private static final Set<String> TEXT_LAST = Set.of("notification", "page");
    private static final Pattern TODAY = Pattern.compile("TODAY(?:-(\\d+))?(.*)");

    /** The in-memory data. Every handler holds its lock while it reads or changes it. */
    private static final class Store {
        final Map<String, String> carTypes = new LinkedHashMap<>();          // id -> car_name
        final Map<String, Map<String, String>> drivers = new LinkedHashMap<>();
        final Map<String, String> customers = new LinkedHashMap<>();         // id -> name
        final Map<String, Map<String, String>> bookings = new LinkedHashMap<>();
        final List<String[]> notifications = new ArrayList<>();              // {driver id, date, msg}
        final Map<String, String> support = new LinkedHashMap<>();
        final Map<String, String> pages = new HashMap<>();                   // "terms"/"privacy" -> html
        final Map<String, byte[]> files = new HashMap<>();                   // stored name -> bytes
        int nextDriverId = 1;
        int fileSeq = 0;
    }

    /** One multipart part; filename is null for a plain text field. */
    private record Part(String filename, byte[] data) {
        String text() { return filename == null ? new String(data, UTF_8) : ""; }
        boolean isFile() { return filename != null && data.length > 0; }
    }

    private final Store store;
    private final HttpServer server;
    private final ExecutorService executor;
    private final int port;

    private DriverWebService(Store store, int port) throws IOException {
        this.store = store;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "driver-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        this.port = server.getAddress().getPort();
    }

    public static DriverWebService start(int port, Path dataFile) throws IOException {
        return new DriverWebService(load(dataFile), port);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port + PREFIX;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/server/drivers.txt");
        System.out.println(start(port, data).baseUrl());
    }

    // ------------------------------------------------------------------ seed data

    private static Store load(Path file) throws IOException {
        Store st = new Store();
        LocalDate today = LocalDate.now();
        List<String> lines = Files.readAllLines(file, UTF_8);
        for (int n = 0; n < lines.size(); n++) {
            String line = lines.get(n).strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String kind = line.split("\\|", 2)[0].strip();
            Integer count = FIELD_COUNTS.get(kind);
            if (count == null) throw new IOException(file + ":" + (n + 1) + ": unknown kind '" + kind + "'");
            String[] f = line.split("\\|", TEXT_LAST.contains(kind) ? count : -1);
            if (f.length != count) {
                throw new IOException(file + ":" + (n + 1) + ": " + kind + " needs " + (count - 1) + " fields");
            }
            for (int k = 0; k < f.length; k++) f[k] = f[k].strip();
            switch (kind) {
                case "cartype" -> st.carTypes.put(f[1], f[2]);
                case "customer" -> st.customers.put(f[1], f[2]);
                case "driver" -> {
                    Map<String, String> d = record(DRIVER_KEYS, f);
                    for (String k : FILE_KEYS) d.put(k, "");
                    st.drivers.put(f[1], d);
                }
                case "booking" -> {
                    Map<String, String> b = record(BOOKING_KEYS, f);
                    b.put("booking_date", resolveDate(b.get("booking_date"), today));
                    st.bookings.put(f[1], b);
                }
                case "notification" -> st.notifications.add(new String[]{f[1], resolveDate(f[2], today), f[3]});
                case "support" -> st.support.putAll(record(new String[]{"address", "phone", "email", "website"}, f));
                default -> st.pages.put(f[1], f[2]);
            }
        }
        for (String id : st.drivers.keySet()) {
            try {
                st.nextDriverId = Math.max(st.nextDriverId, Integer.parseInt(id) + 1);
            } catch (NumberFormatException ignored) {
                // a non-numeric id does not take part in numbering
            }
        }
        return st;
    }

    private static Map<String, String> record(String[] keys, String[] fields) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < keys.length; i++) m.put(keys[i], fields[i + 1]);
        return m;
    }

    /** "TODAY 10:00" / "TODAY-3 10:00" -> a real date relative to today; anything else unchanged. */
    private static String resolveDate(String s, LocalDate today) {
        Matcher m = TODAY.matcher(s);
        if (!m.matches()) return s;
        long back = m.group(1) == null ? 0 : Long.parseLong(m.group(1));
        return today.minusDays(back) + m.group(2);
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            String route = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : null;
            if (route == null) {
                notFound(ex);
            } else if (method.equals("GET")) {
                get(ex, route);
            } else if (method.equals("POST")) {
                Map<String, Object> reply = post(route, body, ex.getRequestHeaders().getFirst("Content-Type"));
                if (reply == null) notFound(ex);
                else send(ex, 200, "application/json", toJson(reply).getBytes(UTF_8));
            } else {
                notFound(ex);
            }
        } catch (Exception e) {
            try {
                send(ex, 500, "text/plain; charset=utf-8", ("Stub error: " + e).getBytes(UTF_8));
            } catch (IOException ignored) {
                // headers were already sent; nothing more to do
            }
        } finally {
            ex.close();
        }
    }

    private void get(HttpExchange ex, String route) throws IOException {
        String page = route.equals("service/terms.php") ? "terms" : route.equals("service/privacy.php") ? "privacy" : null;
        byte[] bytes = null;
        String type = "text/html; charset=utf-8";
        synchronized (store) {
            if (page != null) {
                bytes = store.pages.getOrDefault(page, "").getBytes(UTF_8);
            } else if (route.startsWith("uploads/")) {
                String name = route.substring("uploads/".length());
                bytes = store.files.get(name);
                type = contentType(name);
            }
        }
        if (bytes == null) notFound(ex);
        else send(ex, 200, type, bytes);
    }

    private Map<String, Object> post(String route, byte[] body, String contentType) {
        boolean multipart = route.equals("users/driverSignup") || route.equals("users/editdriverdetails");
        Map<String, Part> parts = multipart ? parseMultipart(contentType, body) : null;
        Map<String, String> in = multipart ? null : parseJson(new String(body, UTF_8));
        synchronized (store) {
            return switch (route) {
                case "users/driverSignup" -> signup(parts);
                case "users/driver_login" -> login(in);
                case "bookings/drivercarlist" -> carList();
                case "bookings/nearestbooking" -> nearest(in);
                case "bookings/userbookingsdetails" -> bookingDetails(in);
                case "bookings/driverbookingslist" -> driverBookings(in);
                case "bookings/driverpaymentlist" -> payments(in);
                case "bookings/usernotificationlist" -> notifications(in);
                case "users/userDetails" -> userDetails(in);
                case "users/editusersdetails" -> editUser(in);
                case "users/editdriverdetails" -> editVehicle(parts);
                case "users/ChangePassword" -> changePassword(in);
                case "users/deleteaccount" -> deleteAccount(in);
                case "users/support_contact" -> reply(1, "Support details", "support_details",
                        pick(store.support, "address", "phone", "email", "website"));
                default -> null;
            };
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(UTF_8));
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".webp")) return "image/webp";
        if (n.endsWith(".pdf")) return "application/pdf";
        return "image/jpeg";
    }

    // ------------------------------------------------------------------ endpoints

    private Map<String, Object> signup(Map<String, Part> p) {
        String email = text(p, "email").strip();
        if (email.isEmpty()) return reply(0, "Email is required");
        if (driverByEmail(email) != null) return reply(0, "Email already exists");
        String id = String.valueOf(store.nextDriverId++);
        Map<String, String> d = new LinkedHashMap<>();
        d.put("id", id);
        for (int i = 1; i < DRIVER_KEYS.length; i++) d.put(DRIVER_KEYS[i], text(p, DRIVER_KEYS[i]));
        d.put("email", email);
        d.put("device_type", text(p, "device_type"));
        d.put("device_token_id", text(p, "device_token_id"));
        for (String k : FILE_KEYS) {
            d.put(k, "");
            keepFile(d, k, p.get(k));
        }
        store.drivers.put(id, d);
        return reply(1, "Registration successful", "last_id", id);
    }

    private Map<String, Object> login(Map<String, String> in) {
        Map<String, String> d = driverByEmail(in.getOrDefault("email", "").strip());
        if (d == null || !d.get("password").equals(in.get("password"))) return reply(0, "Invalid email or password");
        return reply(1, "Login successful", "UserDetails", pick(d, "id", "first_name", "last_name", "email", "phone"));
    }

    private Map<String, Object> carList() {
        List<Object> list = new ArrayList<>();
        store.carTypes.forEach((id, name) -> list.add(obj("id", id, "car_name", name)));
        return reply(1, "Vehicle types", "cartype", list);
    }

    private Map<String, Object> nearest(Map<String, String> in) {
        Double lat = number(in.get("lat")), lng = number(in.get("lang"));
        List<Map<String, String>> open = new ArrayList<>();
        for (Map<String, String> b : store.bookings.values()) if (b.get("driver_id").isEmpty()) open.add(b);
        if (open.isEmpty()) return reply(1, "No booking found", "NearestJob", List.of());
        Map<Map<String, String>, Double> dist = new IdentityHashMap<>();
        for (Map<String, String> b : open) {
            dist.put(b, lat == null || lng == null ? null
                    : km(lat, lng, number(b.get("pickup_lat")), number(b.get("pickup_lang"))));
        }
        Comparator<Map<String, String>> byId = (a, b) -> compareIds(a.get("id"), b.get("id"));
        Comparator<Map<String, String>> byDist = Comparator.comparing(dist::get,
                Comparator.nullsLast(Comparator.<Double>naturalOrder()));
        open.sort(byDist.thenComparing(byId));
        List<Object> jobs = new ArrayList<>();
        for (Map<String, String> b : open) {
            Map<String, Object> j = pick(b, "id", "user_id");
            j.put("vehicle_name", store.carTypes.getOrDefault(b.get("car_type"), ""));
            j.put("user_name", store.customers.getOrDefault(b.get("user_id"), ""));
            j.put("image", "");
            j.putAll(pick(b, "weight", "height", "width", "quantity", "pickup_location", "drop_location", "total_price"));
            j.put("distance", fmt(dist.get(b)));
            jobs.add(j);
        }
        return reply(1, "Nearest bookings", "NearestJob", jobs);
    }

    private Map<String, Object> bookingDetails(Map<String, String> in) {
        Map<String, String> b = store.bookings.get(in.getOrDefault("booking_id", "").strip());
        if (b == null) return reply(0, "Booking not found");
        Map<String, Object> o = pick(b, "id", "user_id");
        o.put("user_name", store.customers.getOrDefault(b.get("user_id"), ""));
        o.put("driver_id", b.get("driver_id"));
        o.put("vehicle_name", store.carTypes.getOrDefault(b.get("car_type"), ""));
        o.putAll(pick(b, "pickup_location", "drop_location", "pickup_lat", "pickup_lang", "drop_lat", "drop_lang",
                "weight", "height", "width", "quantity", "total_price", "booking_date", "status", "is_paid"));
        o.put("distance", tripKm(b));
        return reply(1, "Booking details", "BookingDetails", o);
    }

    private Map<String, Object> driverBookings(Map<String, String> in) {
        String id = in.getOrDefault("driver_id", "").strip();
        List<Map<String, String>> mine = store.drivers.containsKey(id) ? bookingsOf(id) : List.of();
        if (mine.isEmpty()) return reply(0, "No bookings found", "bookings", List.of());
        mine.sort(Comparator.comparing((Map<String, String> b) -> b.get("booking_date"))
                .thenComparing((a, b) -> compareIds(a.get("id"), b.get("id"))).reversed());
        List<Object> list = new ArrayList<>();
        for (Map<String, String> b : mine) {
            Map<String, Object> o = pick(b, BOOKING_KEYS);
            o.put("location_distance", tripKm(b));
            list.add(o);
        }
        return reply(1, "Bookings found", "bookings", list);
    }

    private Map<String, Object> payments(Map<String, String> in) {
        String id = in.getOrDefault("driver_id", "").strip();
        if (!store.drivers.containsKey(id)) return reply(0, "No Data Found");
        String today = LocalDate.now().toString(), month = today.substring(0, 7);
        double daily = 0, monthly = 0, due = 0;
        for (Map<String, String> b : bookingsOf(id)) {
            Double price = number(b.get("total_price"));
            double p = price == null ? 0 : price;
            if (b.get("booking_date").startsWith(today)) daily += p;
            if (b.get("booking_date").startsWith(month)) monthly += p;
            if (b.get("is_paid").equals("0")) due += p;
        }
        return reply(1, "Payment details", "todayincome", fmt(daily), "monthly_income", fmt(monthly),
                "dueamount", fmt(due));
    }

    private Map<String, Object> notifications(Map<String, String> in) {
        String id = in.getOrDefault("user_id", "").strip();
        List<String[]> mine = new ArrayList<>();
        for (String[] n : store.notifications) if (n[0].equals(id)) mine.add(n);
        if (mine.isEmpty()) return reply(0, "No notifications available");
        mine.sort(Comparator.comparing((String[] n) -> n[1]).reversed());
        List<Object> list = new ArrayList<>();
        for (String[] n : mine) list.add(obj("msg", n[2], "date", n[1]));
        return reply(1, "Notifications", "bookings", list);
    }

    private Map<String, Object> userDetails(Map<String, String> in) {
        Map<String, String> d = store.drivers.get(in.getOrDefault("user_id", "").strip());
        if (d == null) return reply(0, "User not found");
        Map<String, Object> o = pick(d, "id", "first_name", "last_name", "email", "phone");
        o.put("image_url", fileUrl(d.get("profile_img")));
        o.put("vtype", d.get("vtype"));
        o.put("vehicle_name", store.carTypes.getOrDefault(d.get("vtype"), ""));
        o.putAll(pick(d, "vmodel", "vno", "license_no", "insurance_no"));
        o.put("vpaper_img_url", fileUrl(d.get("vpaper_img")));
        o.put("license_paper_img_url", fileUrl(d.get("license_paper_img")));
        o.put("insurance_paper_img_url", fileUrl(d.get("insurance_paper_img")));
        return reply(1, "User details", "UserDetails", o);
    }

    private Map<String, Object> editUser(Map<String, String> in) {
        Map<String, String> d = store.drivers.get(in.getOrDefault("user_id", "").strip());
        if (d == null) return reply(0, "User not found");
        String first = in.getOrDefault("first_name", "").strip();
        if (first.isEmpty()) return reply(0, "First name is required");
        d.put("first_name", first);
        if (in.containsKey("last_name")) d.put("last_name", in.get("last_name").strip());
        if (in.containsKey("phone")) d.put("phone", in.get("phone").strip());
        return reply(1, "Profile updated successfully");
    }

    private Map<String, Object> editVehicle(Map<String, Part> p) {
        Map<String, String> d = store.drivers.get(text(p, "id").strip());
        if (d == null) return reply(0, "User not found");
        if (p.containsKey("vtype") && !store.carTypes.containsKey(text(p, "vtype").strip())) {
            return reply(0, "Unknown vehicle type");
        }
        for (String k : new String[]{"vtype", "vno", "vmodel", "license_no", "insurance_no"}) {
            if (p.containsKey(k)) d.put(k, text(p, k).strip());
        }
        for (String k : new String[]{"vpaper_img", "license_paper_img", "insurance_paper_img"}) keepFile(d, k, p.get(k));
        return reply(1, "Vehicle details updated successfully");
    }

    private Map<String, Object> changePassword(Map<String, String> in) {
        Map<String, String> d = store.drivers.get(in.getOrDefault("user_id", "").strip());
        if (d == null) return reply(0, "User not found");
        if (!d.get("password").equals(in.get("old_pass"))) return reply(0, "Old password does not match");
        String next = in.getOrDefault("new_pass", "");
        if (!next.equals(in.getOrDefault("con_pass", ""))) return reply(0, "Passwords do not match");
        if (next.isEmpty()) return reply(0, "New password is required");
        d.put("password", next);
        return reply(1, "Password changed successfully");
    }

    private Map<String, Object> deleteAccount(Map<String, String> in) {
        String id = in.getOrDefault("id", "").strip();
        Map<String, String> d = store.drivers.get(id);
        String email = in.getOrDefault("email", "").strip();
        if (d == null || (!email.isEmpty() && !email.equalsIgnoreCase(d.get("email")))) {
            return reply(0, "Account not found");
        }
        store.drivers.remove(id);
        for (String k : FILE_KEYS) store.files.remove(d.get(k));
        store.notifications.removeIf(n -> n[0].equals(id));
        return reply(1, "Account deleted successfully");
    }

    // ------------------------------------------------------------------ store helpers

    private Map<String, String> driverByEmail(String email) {
        for (Map<String, String> d : store.drivers.values()) if (d.get("email").equalsIgnoreCase(email)) return d;
        return null;
    }

    private List<Map<String, String>> bookingsOf(String driverId) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> b : store.bookings.values()) if (b.get("driver_id").equals(driverId)) out.add(b);
        return out;
    }

    /** Stores an uploaded file for field k of driver d; a missing or empty part keeps the old file. */
    private void keepFile(Map<String, String> d, String k, Part part) {
        if (part == null || !part.isFile()) return;
        Matcher m = Pattern.compile("\\.([A-Za-z0-9]{1,5})$").matcher(part.filename());
        String ext = m.find() ? m.group(1).toLowerCase(Locale.ROOT) : "jpg";
        String name = "driver" + d.get("id") + "_" + k + "_" + (++store.fileSeq) + "." + ext;
        store.files.remove(d.get(k));
        store.files.put(name, part.data());
        d.put(k, name);
    }

    private String fileUrl(String storedName) {
        return storedName == null || storedName.isEmpty() ? "" : baseUrl() + "uploads/" + storedName;
    }

    private static String text(Map<String, Part> parts, String name) {
        Part p = parts.get(name);
        return p == null ? "" : p.text();
    }

    private static String tripKm(Map<String, String> b) {
        return fmt(km(number(b.get("pickup_lat")), number(b.get("pickup_lang")),
                number(b.get("drop_lat")), number(b.get("drop_lang"))));
    }

    /** Great-circle distance in km (haversine, R = 6371), or null when a coordinate is missing. */
    private static Double km(Double lat1, Double lon1, Double lat2, Double lon2) {
        if (lat1 == null || lon1 == null || lat2 == null || lon2 == null) return null;
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Double number(String s) {
        if (s == null || s.isBlank()) return null;
        try {
            double v = Double.parseDouble(s.strip());
            return Double.isFinite(v) ? v : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String fmt(Double v) {
        return v == null ? "" : String.format(Locale.US, "%.2f", v);
    }

    private static int compareIds(String a, String b) {
        Double x = number(a), y = number(b);
        return x != null && y != null ? Double.compare(x, y) : a.compareTo(b);
    }

    // ------------------------------------------------------------------ JSON out

    private static Map<String, Object> reply(int ack, String msg, Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Ack", ack);
        m.put("msg", msg);
        m.putAll(obj(keyValues));
        return m;
    }

    private static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    private static Map<String, Object> pick(Map<String, String> rec, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) m.put(k, rec.getOrDefault(k, ""));
        return m;
    }

    private static String toJson(Object v) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, v);
        return sb.toString();
    }

    private static void writeJson(StringBuilder sb, Object v) {
        if (v instanceof Map<?, ?> m) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : m.entrySet()) {
                sb.append(sep);
                writeString(sb, String.valueOf(e.getKey()));
                sb.append(':');
                writeJson(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (v instanceof List<?> l) {
            sb.append('[');
            for (int i = 0; i < l.size(); i++) {
                if (i > 0) sb.append(',');
                writeJson(sb, l.get(i));
            }
            sb.append(']');
        } else if (v instanceof Integer n) {
            sb.append(n);
        } else {
            writeString(sb, v == null ? "" : v.toString());
        }
    }

    private static void writeString(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                case '\b' -> sb.append("\\b");
                case '\f' -> sb.append("\\f");
                default -> {
                    if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
                }
            }
        }
        sb.append('"');
    }

    // ------------------------------------------------------------------ JSON in

    /**
     * Reads a flat JSON object into key -> text. Numbers and booleans keep their literal text, null
     * and nested values are left out. A malformed body gives whatever was read before the fault.
     */
    private static Map<String, String> parseJson(String s) {
        Map<String, String> out = new LinkedHashMap<>();
        JsonReader r = new JsonReader(s);
        try {
            if (!r.eat('{') || r.eat('}')) return out;
            do {
                String key = r.string();
                if (!r.eat(':')) break;
                String value = r.value();
                if (value != null) out.put(key, value);
            } while (r.eat(','));
        } catch (RuntimeException malformed) {
            // keep what was read
        }
        return out;
    }

    private static final class JsonReader {
        private final String s;
        private int i;

        JsonReader(String s) { this.s = s; }

        void skipSpace() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        boolean eat(char c) {
            skipSpace();
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        String string() {
            if (!eat('"')) throw new IllegalArgumentException("string expected at " + i);
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return sb.toString();
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n' -> sb.append('\n');
                    case 'r' -> sb.append('\r');
                    case 't' -> sb.append('\t');
                    case 'b' -> sb.append('\b');
                    case 'f' -> sb.append('\f');
                    case 'u' -> {
                        sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                    }
                    default -> sb.append(e);
                }
            }
        }

        /** The value's text, or null for JSON null and for nested objects/arrays (skipped). */
        String value() {
            skipSpace();
            char c = s.charAt(i);
            if (c == '"') return string();
            if (c == '{' || c == '[') {
                int depth = 0;
                do {
                    char d = s.charAt(i);
                    if (d == '"') {
                        string();
                        continue;
                    }
                    if (d == '{' || d == '[') depth++;
                    else if (d == '}' || d == ']') depth--;
                    i++;
                } while (depth > 0);
                return null;
            }
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String raw = s.substring(start, i);
            return raw.equals("null") ? null : raw;
        }
    }

    // ------------------------------------------------------------------ multipart in

    /** Splits a multipart/form-data body (as bytes) into its parts, by field name. */
    private static Map<String, Part> parseMultipart(String contentType, byte[] body) {
        Map<String, Part> parts = new LinkedHashMap<>();
        Matcher bm = Pattern.compile("(?i)boundary=(?:\"([^\"]+)\"|([^;\\s]+))")
                .matcher(contentType == null ? "" : contentType);
        if (!bm.find()) return parts;
        String boundary = bm.group(1) != null ? bm.group(1) : bm.group(2);
        byte[] delimiter = ("--" + boundary).getBytes(ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(ISO_8859_1);
        byte[] crlf = {'\r', '\n'};
        byte[] blankLine = {'\r', '\n', '\r', '\n'};
        Pattern namePattern = Pattern.compile("(?i)(?:^|;)\\s*name\\s*=\\s*(?:\"([^\"]*)\"|([^;\\s]*))");
        Pattern filePattern = Pattern.compile("(?i)(?:^|;)\\s*filename\\s*=\\s*(?:\"([^\"]*)\"|([^;\\s]*))");

        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int p = pos + delimiter.length;
            if (p + 1 < body.length && body[p] == '-' && body[p + 1] == '-') break;   // closing delimiter
            int lineEnd = indexOf(body, crlf, p);
            int headEnd = lineEnd < 0 ? -1 : indexOf(body, blankLine, lineEnd);
            if (headEnd < 0) break;
            int dataStart = headEnd + 4;
            int next = indexOf(body, nextDelimiter, dataStart);
            if (next < 0) break;
            String headers = headEnd > lineEnd ? new String(body, lineEnd + 2, headEnd - lineEnd - 2, UTF_8) : "";
            String name = null, filename = null;
            for (String h : headers.split("\r\n")) {
                int colon = h.indexOf(':');
                if (colon < 0 || !h.substring(0, colon).strip().equalsIgnoreCase("Content-Disposition")) continue;
                String v = h.substring(colon + 1);
                Matcher m = namePattern.matcher(v);
                if (m.find()) name = m.group(1) != null ? m.group(1) : m.group(2);
                m = filePattern.matcher(v);
                if (m.find()) filename = m.group(1) != null ? m.group(1) : m.group(2);
            }
            if (name != null) parts.put(name, new Part(filename, Arrays.copyOfRange(body, dataStart, next)));
            pos = next + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
