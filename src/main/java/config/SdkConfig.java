package config;

/**
 * Host of the capital and wallet pages, set by CapitalTools.init.
 */
public class SdkConfig {
    public static String baseUrl = "";
}
