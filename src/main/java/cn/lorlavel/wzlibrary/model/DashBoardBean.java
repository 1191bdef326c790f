/*
 * A plain holder of four strings: odo, adblue, and a file's path and code.
 */
package cn.lorlavel.wzlibrary.model;

public class DashBoardBean {
    public String odo;
    public String adblue;
    public String filePath;
    public String fileCode;
}
