/*
 * Gson fills these fields by name from the message's JSON. A key the message lacks leaves its
 * field at null, 0 or false, and hintData and location stay null.
 */
package cn.lorlavel.wzlibrary.model;

/**
 * A getDataFormVue message of the main page, read with Gson.
 */
public class JsBean {
    public String value;
    public String token;
    public String url;
    public String link;
    public String title;
    public String orderNo;
    public String orderPrice;
    public String oilLiter;
    public String oilTypeStr;
    public String unitPrice;
    public int uploadTimes;
    public String requestData;
    public String plateNumber;
    public String reapalToken;
    public String capitalToken;
    public boolean isAddTag;
    public boolean isWaterMark;
    public boolean isHighAccuracy;
    public HintData hintData;
    public Location location;

    public static class HintData {
        public String name;
        public String image;
    }

    /**
     * lat and lng are read as JSON numbers; a missing one stays 0.0.
     */
    public static class Location {
        public double lat;
        public double lng;
    }
}
