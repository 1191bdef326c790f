package cn.lorlavel.wzlibrary.model;

/**
 * The SDK was updated: the main screen starts again.
 */
public class UpdateFinishEvent {
}
