package com.payu.checkoutpro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.payu.base.models.GoogleAdIdInfo;
import com.payu.base.models.PaymentOption;
import com.payu.base.models.UPIOption;
import com.payu.checkoutpro.layers.GaidFetchCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public abstract class CheckoutUtils {

    /**
     * Blocks while asking Google Play services for the advertising ID, then invokes the callback
     * once: with the info and true, or with null info, false and the exception message.
     */
    public static final void fetchGoogleAdIdInfo(Context context, Function1 callback) {
        AdvertisingIdClient.Info info;
        try {
            info = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IOException exception) {
            callback.invoke(new GoogleAdIdInfo(null, false, exception.getMessage()));
            return;
        } catch (GooglePlayServicesNotAvailableException exception) {
            callback.invoke(new GoogleAdIdInfo(null, false, exception.getMessage()));
            return;
        } catch (GooglePlayServicesRepairableException exception) {
            callback.invoke(new GoogleAdIdInfo(null, false, exception.getMessage()));
            return;
        } catch (Throwable e) {
            // The Throwable branch also catches runtime exceptions and errors, so any failure
            // of the lookup still reaches the callback as a failed result.
            callback.invoke(new GoogleAdIdInfo(null, false, e.getMessage()));
            return;
        }
        // Outside the try, so a callback that throws is not called again with a failure.
        callback.invoke(new GoogleAdIdInfo(info, true, null));
    }


    public static boolean isUpiAppInstalled(Context context, String upiBundleId) {
        if (context == null) {
            return false;
        }

        PackageManager packageManager = context.getPackageManager();
        final ArrayList<PaymentOption> upiAppOptionList = new ArrayList<>();

        Intent localIntent = new Intent();
        localIntent.setData(Uri.parse("upi://pay?"));
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, which are the
        // ones an implicit intent can launch.
        List<ResolveInfo> appList = packageManager.queryIntentActivities(localIntent,
                PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo resolveInfo : appList) {
            try {
                PackageInfo info = packageManager.getPackageInfo(resolveInfo.activityInfo.packageName, 0);
                context.getPackageManager().getApplicationIcon(info.applicationInfo);
                String bankName = context.getPackageManager().getApplicationLabel(info.applicationInfo).toString();
                UPIOption upiAppOption = new UPIOption();
                upiAppOption.setBankName(bankName);
                upiAppOption.setPackageName(info.packageName);
                upiAppOptionList.add(upiAppOption);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (upiAppOptionList.size() == 0) {
            return false;
        } else {
            {
                // iterate upi option list
                for (PaymentOption paymentOption : upiAppOptionList) {
                    // Only UPIOption entries carry a package name; anything else yields null and
                    // does not match a non-null bundle id.
                    String packageName =
                            paymentOption instanceof UPIOption ? ((UPIOption) paymentOption).getPackageName() : null;
                    if (StringsKt.equals(packageName, upiBundleId, true))
                        return true;
                }
            }

            return false;
        }

    }

    /**
     * Runs the blocking lookup on a fresh thread, so the callback runs on that background thread,
     * not on the activity's main thread.
     */
    public static void fetchGoogleAdIdInfoAsync(final Activity activity, final GaidFetchCallback callback) {
        new Thread(() -> fetchGoogleAdIdInfo(activity, callback)).start();
    }
}
