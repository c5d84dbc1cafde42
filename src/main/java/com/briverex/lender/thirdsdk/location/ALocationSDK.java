/*
 * Wraps the AMap client to get one location fix for a set of listeners. startLocation can first
 * request the coarse-location permission. initLocation builds a high-accuracy, once-only client
 * and starts it. When the single result arrives, the listener destroys the client, and callback
 * turns the result into a LocationInfo or an error code. callback notifies every queued listener,
 * clears the queue, and writes the result as JSON to a log file. The isLocation flag keeps a
 * second request from starting while one is already running.
 */
package com.briverex.lender.thirdsdk.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.briverex.lender.utils.FJson;
import com.briverex.lender.utils.L;
import com.briverex.lender.utils.PermissionUtils;
import com.briverex.lender.utils.logCatHelper.LogCatHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 使用高德地图获取实时位置
 * <p>
 * 开始定位 startLocation
 * 销毁 destroy
 */

public class ALocationSDK {
    /**
     * Holds the activity from the latest startLocation call. It is used to build the client and to
     * open the system settings page.
     */
    private Context context;
    private AMapLocationClient locationClient;//声明AMapLocationClient类对象
    private AMapLocationClientOption locationOption;//声明AMapLocationClientOption对象
    /**
     * Listeners wait here until callback notifies them. The list is cleared afterwards, so each
     * listener is called at most once.
     */
    private List<ILocationListener> locationListenerList = new ArrayList<>();

    /**
     * Set to true by startLocation. Set back to false by destroy or by a permission denial. While
     * it is true, further startLocation calls return early.
     */
    private boolean isLocation;
    //是否需要检查权限，如果未开启权限，提示去系统授权
    private boolean isNeedCheckPermission;
    /**
     * Only coarse location is requested, even though the client runs in high-accuracy mode.
     */
    private final String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * The enum constant builds the single instance once, so every caller gets the same object and
     * shares the same state.
     */
    public static ALocationSDK getInstance() {
        return Singleton.INSTANCE.getSingleton();
    }

    private enum Singleton {
        INSTANCE;
        //枚举 获取instance对象会调用私有构造函数，所以本质就是个私有的构造函数
        private ALocationSDK singleton;

        //JVM会保证私有构造方法在程序生命周期内只会被调用一次，即保证单例
        Singleton() {
            singleton = new ALocationSDK();
        }

        public ALocationSDK getSingleton() {
            return singleton;
        }
    }

    /**
     * Only the first call of a run queues its listener. A call made while isLocation is true
     * returns before adding its listener, so that listener is never called for the current run.
     */
    public void startLocation(Activity activity, boolean isNeedCheckPermission, ILocationListener locationListener) {
        if (isLocation) {
            return;
        }
        isLocation = true;
        this.context = activity;
        this.isNeedCheckPermission = isNeedCheckPermission;
        locationListenerList.add(locationListener);

        if (isNeedCheckPermission) {
            PermissionUtils.requestMultiPermissionsAll(activity, PERMISSIONS, new PermissionUtils.PermissionGrant() {
                @Override
                public void onPermissionGranted() {
                    initLocation();
                }

                @Override
                public void onPermissionDenied(@NonNull String[] deniedPermissions, @NonNull int[] grantResults) {
                    // Resetting the flag lets a later startLocation call try again. The settings
                    // prompt is shown, and queued listeners then get error code -111.
                    isLocation = false;
                    PermissionUtils.openSystemSetting(context, "当前应用需要访问手机定位。\n\n请前往\"设置\"-\"权限管理\"-打开所需权限。");
                    callback(null, -111, "定位失败","当前应用缺少定位权限");
                }
            });
        } else {
            initLocation();
        }
    }

    /**
     * If locationInfo is non-null, each listener gets onSuccess; otherwise each gets onFailure
     * with the same code and texts. For example, a denied permission gives onFailure(-111, ...).
     * On failure a LocationInfo carrying the error fields is built, so the log file gets a JSON
     * record either way.
     */
    private void callback(LocationInfo locationInfo, int errorCode, String errorInfo, String errorDetail){
        if(locationListenerList != null && locationListenerList.size() > 0){
            for(ILocationListener l : locationListenerList){
                if(locationInfo != null){
                    l.onSuccess(locationInfo);
                }else {
                    l.onFailure(errorCode, errorInfo, errorDetail);
                }
            }
            locationListenerList.clear();
        }
        if(locationInfo == null) {
            locationInfo = new LocationInfo();
            locationInfo.errorCode = errorCode;
            locationInfo.errorInfo = errorInfo;
            locationInfo.locationDetail = errorDetail;
        }
        LogCatHelper.getInstance().writeOtherToFile("location", FJson.toJSONString(locationInfo));
    }

    private void initLocation() {
        L.v("ALocationSDK=====>start    isNeedCheckPermission: " + isNeedCheckPermission);
        // The client is built lazily. destroy sets it to null, so every run after a finished one
        // builds a new client and option set.
        if (null == locationClient) {
            //初始化定位
            locationClient = new AMapLocationClient(context);
            //初始化定位参数
            locationOption = new AMapLocationClientOption();
            //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置是否返回地址信息
            locationOption.setNeedAddress(true);
            //设置只定位一次
            locationOption.setOnceLocation(true);
            //设置定位间隔,单位毫秒
            locationOption.setInterval(2000);
            locationClient.setLocationOption(locationOption);
            // 设置定位监听
            locationClient.setLocationListener(aMapLocationListener);
        }
        // 若已在定位，先停止再重新发起
        if (locationClient.isStarted()) {
            // A client that is still running is stopped first, so startLocation always begins a
            // fresh request.
            locationClient.stopLocation();
        }
        //启动定位
        locationClient.startLocation();
    }

    private AMapLocationListener aMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            //收到定位回调，关闭定位
            destroy();
            showLocationStr(location);
            if (null == location) {
                // A null location is reported with error code -110, since there is no SDK error
                // code to pass on.
                callback(null, -110, "定位失败","定位失败,获取位置信息失败");
            } else {
                // Six network and Wi-Fi related codes share one message. An authorization failure
                // gets its own text. Any other code passes on the SDK's own error info and detail.
                switch (location.getErrorCode()) {
                    case AMapLocation.LOCATION_SUCCESS://定位成功回调信息，设置相关消息
                        LocationInfo locationInfo = new LocationInfo();
                        locationInfo.errorCode = location.getErrorCode();
                        locationInfo.locationType = location.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                        locationInfo.longitude = location.getLongitude();//获取经度
                        locationInfo.latitude = location.getLatitude();// 获取纬度
                        locationInfo.accuracy = location.getAccuracy();//获取精度信息
                        locationInfo.provider = location.getProvider();// 定位提供者
                        locationInfo.country = location.getCountry();// 国家信息
                        locationInfo.province = location.getProvince();// 省信息
                        locationInfo.city = location.getCity();// 城市信息
                        locationInfo.district = location.getDistrict();// 城区信息
                        locationInfo.address = location.getAddress();//获取地址信息
                        //街道信息
                        locationInfo.street = location.getStreet();
                        callback(locationInfo, 0, null,null);
                        break;
                    case AMapLocation.ERROR_CODE_FAILURE_CONNECTION:
                    case AMapLocation.ERROR_CODE_FAILURE_WIFI_INFO:
                    case AMapLocation.ERROR_CODE_FAILURE_CELL:
                    case AMapLocation.ERROR_CODE_FAILURE_NOWIFIANDAP:
                    case AMapLocation.ERROR_CODE_AIRPLANEMODE_WIFIOFF:
                    case AMapLocation.ERROR_CODE_NOCGI_WIFIOFF:
                        callback(null, location.getErrorCode(), "定位失败","定位失败，请检查当前的网络连接");
                        break;
                    case AMapLocation.ERROR_CODE_FAILURE_AUTH:
                        callback(null, location.getErrorCode(), "定位KEY错误","定位KEY错误");
                        break;
                    case AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION:
                        // The settings prompt appears only if the caller asked for permission
                        // checking. The failure callback is sent in both cases.
                        if(isNeedCheckPermission){
                            PermissionUtils.openSystemSetting(context, "当前应用需要访问手机定位。\n\n请前往\"设置\"-\"权限管理\"-打开所需权限。");
                        }
                        callback(null, location.getErrorCode(), "定位失败","定位失败，当前应用缺少定位权限");
                        break;
                    default:
                        callback(null, location.getErrorCode(), location.getErrorInfo(), location.getLocationDetail());
                        break;
                }
            }
        }
    };

    /**
     * Can also be called from outside the class to cancel a run. In that case the queued listeners
     * stay in the list, because only callback clears it. When there is no client, it just resets
     * the flag and the fields.
     */
    public void destroy() {
        L.v("ALocationSDK=====>end");
        isLocation = false;
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(aMapLocationListener);
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
        locationOption = null;
    }

    /**
     * Only builds debug text for the log and changes no state. A null location produces no output.
     */
    private synchronized void showLocationStr(AMapLocation loc) {
        if (null == loc) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        //errCode等于0代表定位成功，其他的为定位失败
        if (loc.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            sb.append("定位成功" + "\n");
            sb.append("状态码      :" + loc.getErrorCode() + "\n");
            sb.append("定位类型    : " + loc.getLocationType() + "\n");
            sb.append("经    度    : " + loc.getLongitude() + "\n");
            sb.append("纬    度    : " + loc.getLatitude() + "\n");
            sb.append("精    度    : " + loc.getAccuracy() + "米" + "\n");
            sb.append("提供者      : " + loc.getProvider() + "\n");
            sb.append("定位结果来源 ：" + loc.getLocationType() + "\n");
            sb.append("速    度    : " + loc.getSpeed() + "米/秒" + "\n");
            sb.append("角    度    : " + loc.getBearing() + "\n");

            // 获取当前提供定位服务的卫星个数
            sb.append("卫星个数    : " + loc.getExtras().getInt("satellites", 0) + "\n");

            sb.append("国    家    : " + loc.getCountry() + "\n");
            sb.append("省          : " + loc.getProvince() + "\n");
            sb.append("市          : " + loc.getCity() + "\n");
            sb.append("区          : " + loc.getDistrict() + "\n");
            sb.append("街道        : " + loc.getStreet() + "\n");
            sb.append("地    址    : " + loc.getAddress() + "\n");
            sb.append("城市编码     : " + loc.getCityCode() + "\n");
            sb.append("地区编码     : " + loc.getAdCode() + "\n");
            sb.append("街道门牌号   : " + loc.getStreetNum() + "\n");
            sb.append("建筑物Id     : " + loc.getBuildingId() + "\n");
            sb.append("楼层        : " + loc.getFloor() + "\n");
        } else {
            //定位失败
            sb.append("定位为失败" + "\n");
            sb.append("错误码:" + loc.getErrorCode() + "\n");
            sb.append("错误信息:" + loc.getErrorInfo() + "\n");
            sb.append("错误描述:" + loc.getLocationDetail() + "\n");
        }
        L.v("ALocationSDK=====>showLocationStr: " + sb.toString());
    }
}
