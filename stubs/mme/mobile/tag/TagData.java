// Stand-in for the eStat audience tag SDK (outside SDK): the fields a tag carries, by name.
package mme.mobile.tag;

import java.util.LinkedHashMap;
import java.util.Map;

abstract class TagData {

    final Map<String, Object> mFields = new LinkedHashMap<>();

    TagData(String serial) {
        mFields.put("serial", serial);
    }

    public synchronized Object get(String field) {
        return mFields.get(field);
    }

    synchronized Map<String, Object> snapshot() {
        return new LinkedHashMap<>(mFields);
    }

    public void setApplicationName(String name) {
        put("applicationName", name);
    }

    public void setApplicationVersion(String version) {
        put("applicationVersion", version);
    }

    synchronized void put(String field, Object value) {
        mFields.put(field, value);
    }
}
