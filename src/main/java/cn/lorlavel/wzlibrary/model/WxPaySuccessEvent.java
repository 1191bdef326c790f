package cn.lorlavel.wzlibrary.model;

/**
 * WeChat reported a finished payment.
 */
public class WxPaySuccessEvent {
}
