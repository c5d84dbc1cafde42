/*
 * Funnels analytics events and page tracking to Umeng through a single shared instance. Event maps
 * are flattened to string values, sent under the id found in their own "eventId" entry, and also
 * written to a statistic log file and logcat.
 */
package com.briverex.lender.statistic;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.briverex.lender.application.LoanApplication;
import com.briverex.lender.utils.FJson;
import com.briverex.lender.utils.L;
import com.briverex.lender.utils.logCatHelper.LogCatHelper;

import java.util.HashMap;
import java.util.Map;

public class IStatistic {

    private IStatistic(){
    }

    /**
     * Read when the singleton is built, so the application instance must already exist by the
     * first getInstance call.
     */
    private Context context = LoanApplication.getInstance().getApplicationContext();


    public void statisticToUMeng(HashMap<String, Object> map) {
        try {
            // Null or empty maps are dropped without sending anything.
            if(map!= null && map.size()>0){
                HashMap<String, String> dataStringMap = new HashMap<>();
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    // Entries with null values are left out; non-string values are sent as JSON
                    // text, for example 5 becomes "5".
                    if(entry.getValue()!= null){
                        if(entry.getValue() instanceof String){
                            dataStringMap.put(entry.getKey(), (String) entry.getValue());
                        }else{
                            dataStringMap.put(entry.getKey(), FJson.toJSONString(entry.getValue()));
                        }
                    }
                }
                // The event id travels inside the map and stays in the attributes sent with it; if
                // no "eventId" entry exists, null is passed.
                String eventId = dataStringMap.get("eventId");
                MobclickAgent.onEvent(context, eventId, dataStringMap);
                String msg = FJson.toJSONString(dataStringMap);
                LogCatHelper.getInstance().writeStatisticToFile(eventId, msg);
                L.v("IStatistic===> eventId: " + eventId + "   map: " + msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pageStart(String pageName) {
        L.v("IStatistic===> pageStart: " + pageName);
        MobclickAgent.onPageStart(pageName);
    }

    public void pageEnd(String pageName) {
        L.v("IStatistic===> pageEnd: " + pageName);
        MobclickAgent.onPageEnd(pageName);
    }

    public static IStatistic getInstance(){
        return Singleton.INSTANCE.getInstance();
    }

    /**
     * The enum constant builds the single IStatistic when the enum is first initialized, and the
     * JVM makes that creation thread-safe.
     */
    public enum Singleton{
        INSTANCE;

        private IStatistic singleton;

        Singleton(){
            singleton = new IStatistic();
        }

        public IStatistic getInstance(){
            return singleton;
        }

    }

}
