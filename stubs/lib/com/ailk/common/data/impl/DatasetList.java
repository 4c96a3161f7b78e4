// Stand-in for the AsiaInfo data list (com.ailk.common.data.impl.DatasetList), which no registry
// serves: an ArrayList read from a JSON array with fastjson.
package com.ailk.common.data.impl;

import com.ailk.common.data.IData;
import com.ailk.common.data.IDataset;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.util.ArrayList;
import java.util.Map;

public class DatasetList extends ArrayList<Object> implements IDataset {

    /** A null or empty text gives an empty list. */
    public DatasetList(String json) {
        if (json != null && json.trim().length() > 0) {
            addAll((JSONArray) JSON.parse(json, Feature.OrderedField));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public IData getData(int index) {
        Object o = get(index);
        if (o instanceof IData) {
            return (IData) o;
        }
        return new DataMap(o instanceof JSONObject ? ((JSONObject) o).getInnerMap() : (Map<String, Object>) o);
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
