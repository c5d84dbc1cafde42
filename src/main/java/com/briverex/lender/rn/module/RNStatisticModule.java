/*
 * Forwards analytics events and page lifecycle calls from React Native (module name "statistics")
 * to the IStatistic singleton. track turns the JavaScript map into a HashMap before handing it on.
 * onPageStart and onPageEnd pass the page name through unchanged.
 */
package com.briverex.lender.rn.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;
import com.briverex.lender.statistic.IStatistic;

import java.util.HashMap;

/**
 * 主要为RN提供的数据统计功能
 */

public class RNStatisticModule extends ReactContextBaseJavaModule {

    public RNStatisticModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "statistics";
    }

    /**
     * 数据统计
     *
     * @param paramMap
     */
    @ReactMethod
    public void track(ReadableMap paramMap) {
        // Only ReadableNativeMap offers toHashMap. The instanceof test also rejects null, so a
        // null map or any other map type is ignored without error.
        if (paramMap != null && paramMap instanceof ReadableNativeMap) {
            ReadableNativeMap paramNativeMap = (ReadableNativeMap) paramMap;
            HashMap<String, Object> dataHashMap = paramNativeMap.toHashMap();
            IStatistic.getInstance().statisticToUMeng(dataHashMap);
        }
    }

    /**
     * 每个页面开始使用时调用
     *
     * @param pageName
     */
    @ReactMethod
    public void onPageStart(String pageName) {
        IStatistic.getInstance().pageStart(pageName);
    }

    /**
     * 每个页面结束使用时调用
     *
     * @param pageName
     */
    @ReactMethod
    public void onPageEnd(String pageName) {
        IStatistic.getInstance().pageEnd(pageName);
    }


}
