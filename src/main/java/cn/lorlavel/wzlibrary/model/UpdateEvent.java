package cn.lorlavel.wzlibrary.model;

/**
 * A photo was uploaded; uploadBean is the backend's answer (filePath, fileCode).
 */
public class UpdateEvent {
    public Object uploadBean;

    public UpdateEvent(Object uploadBean) {
        this.uploadBean = uploadBean;
    }

    public Object getUploadBean() {
        return uploadBean;
    }
}
