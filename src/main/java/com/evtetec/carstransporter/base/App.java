/*
 * Application class holding process-wide state: the logged-in AppUser, the push registration id,
 * the current city and the city code. It exposes itself through the static app field. On start it
 * initialises JPush and requests AMap network locations. Each successful fix updates the city
 * fields and, while a user is set, posts the coordinates to the server. The reply only produces
 * toasts, on a malformed answer or a failed request.
 */
package com.evtetec.carstransporter.base;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.evtetec.carstransporter.application.AbsApplication;
import com.evtetec.carstransporter.entity.AppUser;
import com.evtetec.carstransporter.util.AsyncHttpCilentUtil;
import com.evtetec.carstransporter.util.Constant;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class App extends AbsApplication implements AMapLocationListener {
    /**
     * Assigned in onCreate, so getApp returns null to any caller that runs before the application
     * has been created.
     */
    public static App app;
    private String registrationId;
    private String cityCode;
    private String currCity;
    public static void setApp(App app) {
        App.app = app;
    }
    private AppUser appUser;

    public String getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }


    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCurrCity() {
        return currCity;
    }

    public void setCurrCity(String currCity) {
        this.currCity = currCity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The cast holds because this process's application context is this App instance.
        app = (App) getApplicationContext();

        Log.d("JPush", "[JPushInterface] init");
        // 初始化 JPush
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        // Read only once, right after init; nothing in this class refreshes it, though
        // setRegistrationId can replace it.
        registrationId = JPushInterface.getRegistrationID(getApplicationContext());
        Log.d("JPush", "regStr=======" + registrationId);

        //初始化定位
        initLocation();

    }

    public AppUser getAppUser() {
        return appUser;
    }

    public void setAppUser(AppUser appUser) {
        this.appUser = appUser;

    }

    public static App getApp() {
        return app;
    }

    private LocationManagerProxy mLocationManagerProxy;

    /*
   * 定位
    */
    private void initLocation() {
        mLocationManagerProxy = LocationManagerProxy.getInstance(this);
        //关闭GPS，每15分钟发起一次网络定位
        mLocationManagerProxy.setGpsEnable(false);
        // Uses the network provider with Constant.TIME_INTERVAL as the minimum time and 60 as the
        // minimum distance, and this App receives the callbacks.
        mLocationManagerProxy.requestLocationData("lbs", Constant.TIME_INTERVAL, 60, this);
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Error code 0 marks a usable fix. A null location or any other code is only logged and
        // leaves cityCode and currCity as they were.
        if (location != null && location.getAMapException().getErrorCode() == 0) {
            cityCode = location.getCityCode();
            currCity = location.getCity();
            Log.d("onLocationChanged","onLocationChanged==="+location.getCity());
            Log.d("onLocationChanged",location.getCityCode()); //获取城市编码
            // 已登录时上报位置
            if (appUser != null) {
                // appUser acts as the logged-in flag here; it stays null until setAppUser is
                // called.
                addLocation(location);
            }
        } else if (location != null) {
            Log.e("AmapErr", "Location ERR:" + location.getAMapException().getErrorCode());
        } else {
            Log.e("AmapErr", "Location ERR: null");
        }
    }

    /**
     * Sends the mobile number plus latitude and longitude as strings; for example, 31.23 becomes
     * "31.23". It runs only from the location callback while appUser is non-null.
     */
    private void addLocation(AMapLocation location) {
        AsyncHttpClient client = AsyncHttpCilentUtil.getInstance(getApplicationContext());
        RequestParams par = new RequestParams();
        par.put("mobile", appUser.getMobile());
        par.put("latitude", String.valueOf(location.getLatitude()));
        par.put("longitude", String.valueOf(location.getLongitude()));
        client.post("https://app.transport-service.example/transposition/addtransposition", par, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    // A reply that is not JSON fails while parsing and gets the same toast as a
                    // missing ok key; the value of ok itself is never checked.
                    JSONObject jo = new JSONObject(response);
                    // 缺少ok字段时抛出异常并提示
                    jo.getString("ok");

                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Throwable error, String content) {
                // Network and HTTP failures show a generic toast, and the position is not sent
                // again.
                super.onFailure(error, content);
                Toast.makeText(getApplicationContext(),"请求失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Required by the listener interface and left empty, so only AMapLocation updates have any
     * effect.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
