/*
 * Carries the same four values as DashBoardBean, all set through its constructor, as an event
 * object.
 */
package cn.lorlavel.wzlibrary.model;

public class ScanDashBoardEvent {
    public String odo;
    public String adblue;
    public String filePath;
    public String fileCode;

    public ScanDashBoardEvent(String odo, String adblue, String filePath, String fileCode) {
        this.odo = odo;
        this.adblue = adblue;
        this.filePath = filePath;
        this.fileCode = fileCode;
    }
}
