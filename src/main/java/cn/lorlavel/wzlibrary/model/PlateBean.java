/*
 * A plain holder of a plate number and an uploaded file's path and code.
 */
package cn.lorlavel.wzlibrary.model;

public class PlateBean {
    public String licensePlateNumber;
    public String filePath;
    public String fileCode;
}
