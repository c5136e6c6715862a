// Stand-in for the Capptain analytics SDK's agent (outside SDK): keeps the configuration, screens,
// events, errors, jobs and app info it is given, for tests to read.
package com.evriza.capptain.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evriza.capptain.CapptainConfiguration;
import com.evriza.capptain.android.service.AppContext;
import com.evriza.capptain.android.service.CapptainService;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class CapptainAgent {

    /**
     * One call the app made: kind is "activity", "endActivity", "event", "error", "job", "endJob"
     * or "appInfo".
     */
    public static final class Report {
        public final String kind;
        public final String name;
        public final Bundle extras;

        Report(String kind, String name, Bundle extras) {
            this.kind = kind;
            this.name = name;
            this.extras = extras == null ? null : new Bundle(extras);
        }
    }

    private static CapptainAgent sInstance;

    private final Context mContext;
    /**
     * In this stub, calls are only kept in memory for tests to read back, while the Capptain agent
     * sends them on to its backend.
     */
    private final List<Report> mReports = new ArrayList<>();
    private final Set<String> mRunningJobs = new LinkedHashSet<>();
    private final Bundle mAppInfo = new Bundle();
    private CapptainConfiguration mConfiguration;
    private String mCurrentActivity;

    private CapptainAgent(Context context) {
        mContext = context;
    }

    /**
     * One agent per application: a new application (as in each Robolectric test) gets a fresh one.
     */
    public static synchronized CapptainAgent getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        AppContext.setContext(appContext);
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new CapptainAgent(appContext);
        }
        return sInstance;
    }

    public synchronized void configure(CapptainConfiguration configuration) {
        mConfiguration = configuration;
        mContext.startService(new Intent(mContext, CapptainService.class));
    }

    public synchronized void startActivity(Activity activity, String name, Bundle extras) {
        mCurrentActivity = name;
        mReports.add(new Report("activity", name, extras));
    }

    public synchronized void endActivity() {
        mReports.add(new Report("endActivity", mCurrentActivity, null));
        mCurrentActivity = null;
    }

    public synchronized void sendEvent(String name, Bundle extras) {
        mReports.add(new Report("event", name, extras));
    }

    public synchronized void sendError(String name, Bundle extras) {
        mReports.add(new Report("error", name, extras));
    }

    public synchronized void startJob(String name, Bundle extras) {
        mRunningJobs.add(name);
        mReports.add(new Report("job", name, extras));
    }

    public synchronized void endJob(String name) {
        mRunningJobs.remove(name);
        mReports.add(new Report("endJob", name, null));
    }

    public synchronized void sendAppInfo(Bundle appInfo) {
        mAppInfo.putAll(appInfo);
        mReports.add(new Report("appInfo", null, appInfo));
    }

    public synchronized List<Report> getReports() {
        return new ArrayList<>(mReports);
    }

    public synchronized Set<String> getRunningJobs() {
        return new LinkedHashSet<>(mRunningJobs);
    }

    /**
     * Every app info sent so far, later values replacing earlier ones.
     */
    public synchronized Bundle getAppInfo() {
        return new Bundle(mAppInfo);
    }

    public synchronized CapptainConfiguration getConfiguration() {
        return mConfiguration;
    }
}
