// Stand-in for the AsiaInfo data list (com.ailk.common.data.IDataset), which no registry serves.
package com.ailk.common.data;

import java.util.List;

public interface IDataset extends List<Object> {

    IData getData(int index);
}
