// Stand-in for okhttputils' PersistentCookieStore, which no registry serves: OkHttp cookies kept
// in SharedPreferences ("okhttputils_cookie_store", one JSON entry per cookie), so they survive a
// restart and every instance in the process sees the same cookies. Session cookies are kept too.
// A cookie replaces the one with the same name, domain and path; an expired one removes it and is
// never returned.
package com.zhy.http.okhttp.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class PersistentCookieStore {
    private static final String PREFS = "okhttputils_cookie_store";

    /** Every instance reads and writes the same preferences, so they all see the same cookies. */
    private final SharedPreferences prefs;

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void add(HttpUrl url, Cookie cookie) {
        synchronized (PersistentCookieStore.class) {
            if (expired(cookie)) prefs.edit().remove(key(cookie)).apply();
            else prefs.edit().putString(key(cookie), encode(cookie)).apply();
        }
    }

    /** The unexpired cookies that apply to url. */
    public List<Cookie> get(HttpUrl url) {
        List<Cookie> out = new ArrayList<>();
        for (Cookie c : getCookies()) {
            if (c.matches(url)) out.add(c);
        }
        return out;
    }

    /** Every unexpired cookie; expired ones are removed on the way. */
    public List<Cookie> getCookies() {
        synchronized (PersistentCookieStore.class) {
            List<Cookie> out = new ArrayList<>();
            SharedPreferences.Editor drop = null;
            for (Map.Entry<String, ?> e : new TreeMap<>(prefs.getAll()).entrySet()) {
                Cookie c = decode(String.valueOf(e.getValue()));
                if (c == null || expired(c)) {
                    if (drop == null) drop = prefs.edit();
                    drop.remove(e.getKey());
                } else {
                    out.add(c);
                }
            }
            if (drop != null) drop.apply();
            return out;
        }
    }

    private static boolean expired(Cookie c) {
        return c.expiresAt() < System.currentTimeMillis();
    }

    private static String key(Cookie c) {
        return c.name() + "@" + c.domain() + c.path();
    }

    private static String encode(Cookie c) {
        try {
            return new JSONObject()
                    .put("name", c.name())
                    .put("value", c.value())
                    .put("expiresAt", c.expiresAt())
                    .put("domain", c.domain())
                    .put("path", c.path())
                    .put("secure", c.secure())
                    .put("httpOnly", c.httpOnly())
                    .put("hostOnly", c.hostOnly())
                    .put("persistent", c.persistent())
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cookie decode(String s) {
        try {
            JSONObject o = new JSONObject(s);
            Cookie.Builder b = new Cookie.Builder()
                    .name(o.getString("name"))
                    .value(o.getString("value"))
                    .path(o.getString("path"));
            if (o.getBoolean("persistent")) b.expiresAt(o.getLong("expiresAt"));
            if (o.getBoolean("hostOnly")) b.hostOnlyDomain(o.getString("domain"));
            else b.domain(o.getString("domain"));
            if (o.getBoolean("secure")) b.secure();
            if (o.getBoolean("httpOnly")) b.httpOnly();
            return b.build();
        } catch (JSONException | RuntimeException e) {
            return null;
        }
    }
}
