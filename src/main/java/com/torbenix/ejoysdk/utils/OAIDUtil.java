/*
 * Resolves the device's OAID once per process and keeps it in a static field. getOAID tries
 * several sources in turn: first a reflected static getOAID call; then the asynchronous helper
 * route in getOAIDByMSI, whose callback it waits for on a latch; then a reflected vendor class. If
 * none of these yields a value, it falls back to OAID_DEFAULT. getOAIDByMSI picks a listener
 * package by which marker classes load, wraps a dynamic proxy as that listener and passes it to
 * the helper's InitSdk. The proxy reads the id from the callback's second argument, and each
 * failure in that route reports OAID_DEFAULT to the listener.
 */
package com.torbenix.ejoysdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class OAIDUtil {
    /**
     * Sentinel for "no id"; getOAID treats it like an empty value when deciding whether to try the
     * vendor source.
     */
    public static String OAID_DEFAULT = "-1";
    public 	interface OnOaidListener {
        void onSuccess(String oaid);
    }
    /**
     * Null only before the first getOAID call finishes; afterwards it holds a non-empty value, so
     * later calls return it at once, even when it is the default.
     */
    private static String oaid;
    /**
     * Class-level lock, so concurrent callers queue behind a call that may wait up to ten seconds
     * on the latch.
     */
    public static synchronized String getOAID(Context context){
        if(oaid!=null){
            return oaid;
        }
        try {
            // Set to empty first so a failed reflective lookup leaves a value that sends control
            // to the next source.
            oaid = "";
            Class<?> clzz = Class.forName("com.alibaba.openid.OpenDeviceId");
            if (clzz != null) {
                Method m = clzz.getMethod("getOAID", Context.class);
                oaid = (String)m.invoke(null, context);
            }
        } catch (Throwable e) {
            Log.w("OAIDUtil", "e="+e.getMessage());
        }
        if(TextUtils.isEmpty(oaid)){
            // One count, released by the listener, turns the asynchronous callback into a bounded
            // wait.
            final CountDownLatch prepareOAIDLatch = new CountDownLatch(1);
            OAIDUtil.getOAIDByMSI(context, new OnOaidListener() {
                @Override
                public void onSuccess(String oaid_) {
                    // A reported "-1" is non-empty and is stored, so the check further down still
                    // routes it to the vendor source.
                    if (!TextUtils.isEmpty(oaid_)) {
                        oaid = oaid_;
                    }
                    prepareOAIDLatch.countDown();
                }
            });
            try {
                // On timeout the method continues with whatever oaid holds at that moment.
                prepareOAIDLatch.await(10000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Example: the helper reported "-1", so the vendor class is asked next.
        if (TextUtils.isEmpty(oaid) || oaid.equals(OAID_DEFAULT)) {
            try {
                Class<?> clsObj = Class.forName("com.torbenix.unisdk.openid.VendorSDK");
                oaid = (String) clsObj.getMethod("getOAID", Context.class).invoke(null, context);
                Log.d("OAIDUtil","oaid from vendor ="+oaid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The vendor call may leave null or empty here, so both are normalized to the default.
        if(TextUtils.isEmpty(oaid)){
            oaid=OAID_DEFAULT;
        }
        Log.d("OAIDUtil","oaid="+oaid);
        return oaid;
    }

    /**
     * Same monitor as getOAID, and re-entrant when getOAID calls it. If both marker classes load,
     * the first check wins and the "com.bun.supplier" package is used. If neither loads, the
     * listener gets the default synchronously.
     */
    public static void getOAIDByMSI(Context context, OnOaidListener oaidListener){
        synchronized (OAIDUtil.class) {
            if (isSupportOAID1_0_13()) {
                getOAIDByMSIFromPkgName("com.bun.supplier", context, oaidListener);
            } else if (isSupportOAID1_0_23()) {
                getOAIDByMSIFromPkgName("com.bun.miitmdid.interfaces", context, oaidListener);
            } else {
                oaidListener.onSuccess(OAID_DEFAULT);
            }
        }
    }
    /**
     * Every method invoked on the proxy runs the same handler, which reports to the listener and
     * returns null. The proxy class is defined in the context's class loader.
     */
    private static synchronized void getOAIDByMSIFromPkgName(final String pkgName, final Context context, final OnOaidListener onOaidListener){
        try {
            Class<?> iIdentifierCls = Class.forName(pkgName + ".IIdentifierListener");
            Class<?> cls = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Object identifierListener = Proxy.newProxyInstance(context.getClassLoader(), new Class[]{iIdentifierCls}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    try {
                        // 回调参数中第二个是 IdSupplier
                        if(args.length > 1){
                            Object idSupplier = args[1];
                            Class<?> idSupplierCls = Class.forName(pkgName+".IdSupplier");
                            String id = (String)idSupplierCls.getMethod("getOAID").invoke(idSupplier);// 调用 IDSupplier 的 getOAID 方法得到OAID

                            if (TextUtils.isEmpty(id)){
                                id = OAID_DEFAULT;
                            }
                            Log.e("OAIDUtil","通信院oaid库获取的oaid = " + id);
                            onOaidListener.onSuccess(id);

                        }else{
                            onOaidListener.onSuccess(OAID_DEFAULT);
                        }
                    }catch (Throwable e){
                        // Any reflection or cast failure while extracting the id still releases
                        // the caller by reporting the default.
                        onOaidListener.onSuccess(OAID_DEFAULT);
                    }
                    return null;
                }
            });
            cls.getMethod("InitSdk",Context.class,Boolean.TYPE,iIdentifierCls).invoke(null,context,true,identifierListener);
        } catch (Throwable e) {
            e.printStackTrace();
            onOaidListener.onSuccess(OAID_DEFAULT);
        }
    }


    /**
     * True only when the marker class loads; a lookup failure is caught and yields false.
     */
    private static boolean isSupportOAID1_0_13(){//判断是否集成了 1.0.13 版 OAID SDK
        boolean canBeUsed = false;
        try {
            Class<?>	cls = Class.forName("com.bun.miitmdid.core.JLibrary");
            if (cls != null) {
                canBeUsed = true;
            }
            } catch (Exception ex) {
            ex.printStackTrace();
            }
        return canBeUsed;
    }

    private static boolean isSupportOAID1_0_23(){
        boolean canBeUsed = false;
        try {
            Class<?> cls = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
            if(cls!=null)canBeUsed = true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return canBeUsed;
    }
}
