package com.libAD.adapter;

/**
 * The Baidu ad channel's name in the log.
 */
public class BaiduAdapter {

    public static final String TAG = "BaiduAdapter";
}
