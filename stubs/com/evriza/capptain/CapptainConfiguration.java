// Stand-in for the Capptain analytics SDK (outside SDK): the agent configuration.
package com.evriza.capptain;

public class CapptainConfiguration {

    private String mAppId;

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public String getAppId() {
        return mAppId;
    }
}
