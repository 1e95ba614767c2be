/*
 * Stand-in for the app's own backend, which can't be had here: the catalogue half.
 * Reads /catalog.json (stubs/backend/data, on the test class path) and answers homeIndex,
 * initHouseList, getRedList and getHouseList from it, filtering and paging the houses in code.
 * It also names the catalogue's images and web pages, which BackendServer serves on GET.
 */
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Catalog {
    final JsonObject root;
    private final List<JsonObject> houses = new ArrayList<>();
    /** Image paths ("/upload/...png") named anywhere in the catalogue. */
    final Set<String> imagePaths = new HashSet<>();
    /** Web page url (with and without its query) -> a title, for every relative Url in the catalogue. */
    final Map<String, String> pages = new HashMap<>();

    private Catalog(JsonObject root) {
        this.root = root;
        for (JsonElement e : root.getAsJsonArray("Houses")) houses.add(e.getAsJsonObject());
        collect(root, null);
    }

    static Catalog load() {
        try {
            InputStream in = Catalog.class.getResourceAsStream("/catalog.json");
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return new Catalog(new Gson().fromJson(r, JsonObject.class));
            }
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in: cannot read catalog.json", e);
        }
    }

    private void collect(JsonElement e, String title) {
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            String t = o.has("Title") ? o.get("Title").getAsString() : title;
            for (Map.Entry<String, JsonElement> en : o.entrySet()) collect(en.getValue(), t);
        } else if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) collect(x, title);
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            if (s.startsWith("/upload/")) imagePaths.add(s);
            else if (s.startsWith("/") && !s.startsWith("//")) {
                String path = s.split("\\?")[0], t = title == null ? path : title;
                pages.putIfAbsent(path, t);
                if (!s.equals(path)) pages.putIfAbsent(s, t);
            }
        }
    }

    String setting(String key) {
        return root.getAsJsonObject("Settings").get(key).getAsString();
    }

    // ---- answers -------------------------------------------------------------------------

    JsonObject homeIndex() {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"ListTopBanner", "ListNav", "ListArticleOfNew", "ListUpBanner",
                "ListBottomBanner", "ModelLayer", "SearchUrl", "setLocationUrl"}) o.add(k, root.get(k));
        o.addProperty("Tel400", setting("Tel400"));
        String ershou = root.get("ErshouCategoryId").getAsString();
        o.add("ModelErshouHouseCategory", category(ershou));
        List<JsonObject> list = byCategory(ershou);
        o.add("ListershouHouse", cards(list.subList(0, Math.min(list.size(), root.get("ErshouOnHome").getAsInt()))));
        o.add("ListHouseCategory", root.get("ListHouseCategory"));
        return o;
    }

    JsonObject initHouseList() {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"ListHouseCategory", "ListArea", "ListAmount", "ListAmountRent",
                "ListHuxing", "ListAreas", "ListFloor", "ListSpecial"}) o.add(k, root.get(k));
        return o;
    }

    /** getRedList: houses of one category (empty id = all), paged. */
    JsonObject redList(String categoryId, int pageIndex, int pageSize) {
        List<JsonObject> list = categoryId.isEmpty() ? houses : byCategory(categoryId);
        JsonObject o = new JsonObject();
        o.add("ListRedHouse", cards(page(list, pageIndex, pageSize)));
        o.addProperty("PagerTotalCount", list.size());
        return o;
    }

    /**
     * getHouseList. idStr is HouseParams.getIdStr(): flid-qyid-jeid-hxid-mjid-lcid-tsids, each
     * empty for "any". search is already decoded; amounts/areas are "min-max" with open ends.
     */
    JsonObject houseList(String idStr, String search, String amounts, String areas, int pageIndex, int pageSize) {
        String[] id = Arrays.copyOf(idStr.split("-", -1), 7);
        double[] je = range(id[2], "ListAmount", "ListAmountRent");
        double[] mj = range(id[4], "ListAreas");
        double[] am = typedRange(amounts, "价格");
        double[] ar = typedRange(areas, "面积");
        String q = search.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject h : houses) {
            double price = h.get("Price").getAsDouble(), size = h.get("Size").getAsDouble();
            if (!matches(id[0], h, "Category") || !matches(id[1], h, "Area") || !matches(id[3], h, "Huxing")
                    || !matches(id[5], h, "Floor") || !in(je, price) || !in(mj, size) || !in(am, price) || !in(ar, size))
                continue;
            if (!empty(id[6])) {
                Set<String> has = new HashSet<>();
                for (JsonElement s : h.getAsJsonArray("Special")) has.add(s.getAsString());
                if (!has.containsAll(Arrays.asList(id[6].split(",")))) continue;
            }
            if (!q.isEmpty() && !searchText(h).toLowerCase(Locale.ROOT).contains(q)) continue;
            found.add(h);
        }
        JsonObject o = new JsonObject();
        o.add("ListHouse", cards(page(found, pageIndex, pageSize)));
        o.addProperty("PagerTotalCount", found.size());
        return o;
    }

    // ---- helpers -------------------------------------------------------------------------

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static boolean matches(String want, JsonObject h, String key) {
        return empty(want) || want.equals(h.get(key).getAsString());
    }

    private static boolean in(double[] r, double v) {
        return r == null || (v >= r[0] && v <= r[1]);
    }

    /** The Min/Max of the item with this id in one of the named lists; an unknown id matches nothing. */
    private double[] range(String id, String... lists) {
        if (empty(id)) return null;
        for (String l : lists)
            for (JsonElement e : root.getAsJsonArray(l)) {
                JsonObject o = e.getAsJsonObject();
                if (id.equals(o.get("Id").getAsString()))
                    return new double[]{o.has("Min") ? o.get("Min").getAsDouble() : Double.NEGATIVE_INFINITY,
                            o.has("Max") ? o.get("Max").getAsDouble() : Double.POSITIVE_INFINITY};
            }
        return new double[]{1, 0};
    }

    /** "100-200", "100-", "-200" or "" (no filter). */
    static double[] typedRange(String s, String what) {
        if (empty(s) || s.trim().equals("-")) return null;
        String[] p = s.split("-", 2);
        try {
            double lo = p[0].trim().isEmpty() ? Double.NEGATIVE_INFINITY : Double.parseDouble(p[0].trim());
            double hi = p.length < 2 || p[1].trim().isEmpty() ? Double.POSITIVE_INFINITY : Double.parseDouble(p[1].trim());
            return new double[]{lo, hi};
        } catch (NumberFormatException e) {
            throw new BackendServer.Fail(what + "区间格式错误");
        }
    }

    private String searchText(JsonObject h) {
        StringBuilder b = new StringBuilder();
        for (String k : new String[]{"Title", "Title2", "Rooms"}) b.append(h.get(k).getAsString()).append(' ');
        b.append(title("ListArea", h.get("Area").getAsString())).append(' ');
        for (JsonElement d : h.getAsJsonArray("Desc")) b.append(d.getAsString()).append(' ');
        return b.toString();
    }

    private String title(String list, String id) {
        for (JsonElement e : root.getAsJsonArray(list))
            if (id.equals(e.getAsJsonObject().get("Id").getAsString())) return e.getAsJsonObject().get("Title").getAsString();
        return "";
    }

    private JsonObject category(String id) {
        for (JsonElement e : root.getAsJsonArray("ListHouseCategory"))
            if (id.equals(e.getAsJsonObject().get("Id").getAsString())) return e.getAsJsonObject();
        return null;
    }

    private List<JsonObject> byCategory(String id) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject h : houses) if (id.equals(h.get("Category").getAsString())) l.add(h);
        return l;
    }

    private static <T> List<T> page(List<T> l, int pageIndex, int pageSize) {
        int from = Math.max(0, pageIndex - 1) * pageSize;
        return from >= l.size() ? new ArrayList<>() : l.subList(from, Math.min(l.size(), from + pageSize));
    }

    /** The house as the app's HomeHouseAdapter reads it. */
    private JsonArray cards(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject h : list) {
            JsonObject c = new JsonObject();
            c.add("Id", h.get("Id"));
            c.add("Title", h.get("Title"));
            c.add("Title2", h.get("Title2"));
            c.add("Img", h.get("Img"));
            c.addProperty("Areas", num(h.get("Size").getAsDouble()) + "㎡");
            c.add("Rooms", h.get("Rooms"));
            c.addProperty("Amount", num(h.get("Price").getAsDouble()));
            JsonObject cat = category(h.get("Category").getAsString());
            c.addProperty("Unit", cat == null ? "" : cat.get("Unit").getAsString());
            c.add("Desc", h.get("Desc"));
            c.add("Url", h.get("Url"));
            a.add(c);
        }
        return a;
    }

    private static String num(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    private static final Pattern U = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

    /** Undoes StringUtil.gbEncoding ("\\u4e2d..."); other text passes through unchanged. */
    static String gbDecode(String s) {
        if (s == null) return "";
        Matcher m = U.matcher(s);
        StringBuffer b = new StringBuffer();
        while (m.find()) m.appendReplacement(b, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
        m.appendTail(b);
        return b.toString();
    }
}
