package cn.lorlavel.wzlibrary.model;

/**
 * Where a photo was taken, stamped on it when the page asks for a tag.
 */
public class WaterMarkInfo {
    public String latitude;
    public String longitude;
    public String address;

    public WaterMarkInfo(String latitude, String longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }
}
