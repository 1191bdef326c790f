/*
 * A plain holder of one address string, with no logic.
 */
package cn.lorlavel.wzlibrary.model;

public class AMapModel {
    public String address;
}
