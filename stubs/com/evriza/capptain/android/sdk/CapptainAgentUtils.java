// Stand-in for the Capptain analytics SDK (outside SDK): tells whether this process is the one the
// manifest gives to CapptainService.
package com.evriza.capptain.android.sdk;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.evriza.capptain.android.service.CapptainService;

import java.util.List;

public final class CapptainAgentUtils {

    private CapptainAgentUtils() {
    }

    public static boolean isInDedicatedCapptainProcess(Context context) {
        String serviceProcess;
        try {
            serviceProcess = context.getPackageManager()
                    .getServiceInfo(new ComponentName(context, CapptainService.class), 0).processName;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        if (serviceProcess == null || serviceProcess.equals(context.getApplicationInfo().processName)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == Process.myPid()) {
                    return serviceProcess.equals(process.processName);
                }
            }
        }
        return false;
    }
}
