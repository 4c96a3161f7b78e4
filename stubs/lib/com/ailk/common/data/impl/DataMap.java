// Stand-in for the AsiaInfo data map (com.ailk.common.data.impl.DataMap), which no registry
// serves: a LinkedHashMap read from and printed as JSON with fastjson.
package com.ailk.common.data.impl;

import com.ailk.common.data.IData;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import java.util.LinkedHashMap;
import java.util.Map;

public class DataMap extends LinkedHashMap<String, Object> implements IData {

    public DataMap() {
    }

    /** A null or empty text gives an empty map. */
    public DataMap(String json) {
        if (json != null && json.trim().length() > 0) {
            putAll(JSON.parseObject(json, Feature.OrderedField));
        }
    }

    public DataMap(Map<String, Object> map) {
        super(map);
    }

    @Override
    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v.toString();
    }

    @Override
    public String getString(String name, String defaultValue) {
        String v = getString(name);
        return v == null ? defaultValue : v;
    }

    @Override
    public double getDouble(String name) {
        Object v = get(name);
        return v == null ? 0 : v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(v.toString());
    }

    @Override
    public int getInt(String name) {
        Object v = get(name);
        return v == null ? 0 : v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString());
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
