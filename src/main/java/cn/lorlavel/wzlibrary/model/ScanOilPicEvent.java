package cn.lorlavel.wzlibrary.model;

public class ScanOilPicEvent {
    public String filePath;
    public String fileCode;
    /**
     * The file codes of every photo that failed the check, comma-separated, when the order goes to manual review.
     */
    public String imgCode;

    public ScanOilPicEvent(String filePath, String fileCode) {
        this.filePath = filePath;
        this.fileCode = fileCode;
    }
}
