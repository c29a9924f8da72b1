package com.belvidor.utlis;

/**
 * ocr 配置类
 */
public class Config {

    /**
     * API KEY 配置
     */
    public static String ocrApiKey = "YOUR_OCR_API_KEY";
    /**
     * SECRET KEY  配置
     */
    public static String ocrsercetKey = "YOUR_OCR_SECRET_KEY";
}
