package cn.lorlavel.wzlibrary.model;

/**
 * The backend refused the user's token (code 1099).
 */
public class UploadFileFailEvent {
}
