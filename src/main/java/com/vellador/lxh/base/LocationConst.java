/*
 * Keeps the app's city and position in one lazily made singleton. Reading the located city, the
 * location string, or the chosen city name (unless it was picked by hand) first runs locate().
 * locate() takes the newest last-known location from the enabled providers and asks Geocoder for
 * its locality only when the position has moved. A new city is announced with
 * LocationChangedEvent. Unless the city was picked by hand, it also replaces the chosen name and
 * raises both reload flags, which stay raised until reset through their setters. getPoint
 * separately turns an address into coordinates.
 */
package com.vellador.lxh.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 定位：用系统 LocationManager 的最近一次位置，Geocoder 解析城市名和地址
 */
public class LocationConst {

    private static LocationConst instance;

    /**
     * 用户在网页里手动选择过城市后为 true，之后定位结果不再覆盖选择的城市
     */
    public boolean manual = false;

    private String cityname = ""; //选择的城市
    private String city = ""; //定位到的城市
    private double longitude = 0;
    private double latitude = 0;
    /**
     * Lets the unchanged-position check apply only after the first stored location; without it, a
     * first reading at exactly 0,0 would be ignored.
     */
    private boolean located = false;

    private boolean changeCityNeedReloadHome = false;
    private boolean changeCityNeedReloadHouse = false;

    private LocationConst() {
    }

    public static synchronized LocationConst getInstance() {
        if (instance == null) {
            instance = new LocationConst();
        }
        return instance;
    }

    public String getCityname() {
        if (!manual) {
            locate();
        }
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public boolean isChangeCityNeedReloadHome() {
        return changeCityNeedReloadHome;
    }

    public void setChangeCityNeedReloadHome(boolean changeCityNeedReloadHome) {
        this.changeCityNeedReloadHome = changeCityNeedReloadHome;
    }

    public boolean isChangeCityNeedReloadHouse() {
        return changeCityNeedReloadHouse;
    }

    public void setChangeCityNeedReloadHouse(boolean changeCityNeedReloadHouse) {
        this.changeCityNeedReloadHouse = changeCityNeedReloadHouse;
    }

    /**
     * 定位到的城市，没有定位时为 ""
     */
    public String getCity() {
        locate();
        return city;
    }

    /**
     * 网页 SetLocation(...) 的参数：'城市', '经度', '纬度'
     */
    public String getLocation() {
        locate();
        // Doubles print in Java's default form: city X at 121.5, 31.2 gives 'X', '121.5', '31.2',
        // and before any location it gives '', '0.0', '0.0'.
        return "'" + city + "', '" + longitude + "', '" + latitude + "'";
    }

    /**
     * 解析地址的经纬度，找到后发送 PointWithAddress
     */
    public void getPoint(String address) {
        Context context = MyApplication.mContext;
        if (context == null || address == null || address.equals("") || !Geocoder.isPresent()) {
            return;
        }
        try {
            // Geocoder answers synchronously on the calling thread. Only the first match is used,
            // and a miss or an error is just logged, with no event sent.
            List<Address> list = new Geocoder(context, Locale.getDefault()).getFromLocationName(address, 1);
            if (list != null && list.size() > 0) {
                Address a = list.get(0);
                EventBus.getDefault().post(new BaseEvent.PointWithAddress(a.getLongitude(), a.getLatitude()));
            } else {
                Log.e("LocationConst", "地址解析失败 " + address);
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.e("LocationConst", "地址解析失败 " + e.getMessage());
        }
    }

    /**
     * 取最近一次的位置，位置变了就重新解析城市；城市变了发送 LocationChangedEvent
     */
    private synchronized void locate() {
        Context context = MyApplication.mContext;
        if (context == null) {
            return;
        }
        // Either fine or coarse permission is enough; with neither, the stored city and position
        // stay as they are.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        Location best = null;
        try {
            // getProviders(true) lists only enabled providers. The location with the latest
            // timestamp wins, and on equal times the first one found is kept.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // Permission can be withdrawn between the check and this call, in which case the state
            // is left unchanged.
            return;
        }
        if (best == null || (located && best.getLongitude() == longitude && best.getLatitude() == latitude)) {
            return;
        }
        located = true;
        longitude = best.getLongitude();
        latitude = best.getLatitude();

        // If Geocoder is missing, fails or gives no locality, the old city stays and no event is
        // sent. The new coordinates are already stored, so the lookup is not tried again until the
        // position changes.
        String newCity = city;
        if (Geocoder.isPresent()) {
            try {
                List<Address> list = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
                if (list != null && list.size() > 0 && list.get(0).getLocality() != null) {
                    newCity = list.get(0).getLocality();
                }
            } catch (IOException | IllegalArgumentException e) {
                Log.e("LocationConst", "城市解析失败 " + e.getMessage());
            }
        }
        if (!newCity.equals(city)) {
            city = newCity;
            if (!manual && !cityname.equals(city)) {
                cityname = city;
                changeCityNeedReloadHome = true;
                changeCityNeedReloadHouse = true;
            }
            EventBus.getDefault().post(new BaseEvent.LocationChangedEvent());
        }
    }
}
