package cn.lorlavel.wzlibrary.model;

/**
 * Which backend and pages the SDK talks to.
 */
public enum SdkEnv {
    DEBUG, UAT, RELEASE
}
