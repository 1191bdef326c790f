package cn.lorlavel.wzlibrary.model;

public class RefuelingBeanNew {
    /**
     * "0" when the photo matches the order.
     */
    public String validationResults;
    public String filePath;
    public String fileCode;
}
