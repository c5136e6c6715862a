// Stand-in for the eStat audience tag SDK (outside SDK): a streaming (video view) tag.
package mme.mobile.tag;

public class EStmTagData extends TagData {

    public EStmTagData(String serial) {
        super(serial);
    }

    public void setVideoProvider(String provider) {
        put("videoProvider", provider);
    }

    public void setVideoName(String name) {
        put("videoName", name);
    }

    public void setVideoGender(String gender) {
        put("videoGender", gender);
    }

    public void setVideoDuration(int duration) {
        put("videoDuration", duration);
    }

    public void setVideoCurrentPosition(int position) {
        put("videoCurrentPosition", position);
    }

    public void setUILevel1(String level) {
        put("uiLevel1", level);
    }

    public void setUILevel2(String level) {
        put("uiLevel2", level);
    }

    public void setUILevel3(String level) {
        put("uiLevel3", level);
    }

    public void setUILevel4(String level) {
        put("uiLevel4", level);
    }

    public void setUILevel5(String level) {
        put("uiLevel5", level);
    }
}
