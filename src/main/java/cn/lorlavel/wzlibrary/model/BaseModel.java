package cn.lorlavel.wzlibrary.model;

/**
 * The backend's envelope: code "200" carries data, any other code a message.
 */
public class BaseModel<T> {
    public static final String SUCCESS = "200";

    public String code;
    public String msg;
    public T data;
}
