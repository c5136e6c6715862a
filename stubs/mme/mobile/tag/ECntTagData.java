// Stand-in for the eStat audience tag SDK (outside SDK): a content (page view) tag.
package mme.mobile.tag;

public class ECntTagData extends TagData {

    public ECntTagData(String serial) {
        super(serial);
    }

    public void setLevel1(String level) {
        put("level1", level);
    }

    public void setLevel2(String level) {
        put("level2", level);
    }

    public void setLevel3(String level) {
        put("level3", level);
    }

    public void setLevel4(String level) {
        put("level4", level);
    }
}
