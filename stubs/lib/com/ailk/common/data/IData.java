// Stand-in for the AsiaInfo data map (com.ailk.common.data.IData), which no registry serves:
// a String-keyed map that prints itself as JSON.
package com.ailk.common.data;

import java.util.Map;

public interface IData extends Map<String, Object> {

    String getString(String name);

    String getString(String name, String defaultValue);

    /** 0 when the key is missing. */
    double getDouble(String name);

    /** 0 when the key is missing. */
    int getInt(String name);
}
