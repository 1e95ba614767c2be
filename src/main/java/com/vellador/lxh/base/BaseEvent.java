/*
 * Groups the event classes sent through EventBus. Subscribers tell them apart by class, and any
 * payload is set once in the constructor and only read afterwards. LocationConst posts
 * PointWithAddress after turning an address into coordinates, and LocationChangedEvent when the
 * located city changes. WXPayEntryActivity posts PayReuslt with the payment outcome. The classes
 * without fields carry nothing but their type.
 */
package com.vellador.lxh.base;

/**
 * EventBus 事件
 */
public class BaseEvent {

    /**
     * 首页弹层：url 为弹层图片地址
     */
    public static class HomeLayerEvent {
        private String url;

        public HomeLayerEvent(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * 点击了首页弹层图片，由首页打开它自己数据里弹层的链接（参数不用）
     */
    public static class HomeLayerCloseGoEvent {
        public HomeLayerCloseGoEvent(String url) {
        }
    }

    /**
     * 切换到 MainActivity 的第 index 个 tab
     */
    public static class PopupCilickToFragmenIndex {
        private int fragmenIndex;

        public PopupCilickToFragmenIndex(int fragmenIndex) {
            this.fragmenIndex = fragmenIndex;
        }

        public int getFragmenIndex() {
            return fragmenIndex;
        }
    }

    /**
     * 微信支付结果
     */
    public static class PayReuslt {
        private boolean result;

        /**
         * true only when WeChat reported ERR_OK; a cancel or any error code gives false.
         */
        public PayReuslt(boolean result) {
            this.result = result;
        }

        public boolean isResult() {
            return result;
        }
    }

    /**
     * 地址解析出的经纬度
     */
    public static class PointWithAddress {
        private double longitude;
        private double latitude;

        /**
         * Longitude comes first here, the reverse of Geocoder's latitude-then-longitude order, so
         * keep the arguments in this order.
         */
        public PointWithAddress(double longitude, double latitude) {
            this.longitude = longitude;
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public double getLatitude() {
            return latitude;
        }
    }

    /**
     * 房源页切换到第 index 个分类
     */
    public static class HouseIndexEvent {
        private int index;

        public HouseIndexEvent(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * 筛选条件已改变
     */
    public static class ShaixuanChagneEvent {
    }

    /**
     * 筛选条件未改变
     */
    public static class ShaixuanNoChagneEvent {
    }

    /**
     * 定位到的城市已更新
     */
    public static class LocationChangedEvent {
    }
}
