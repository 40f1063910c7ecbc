/*
 * Reads SDK name and version pairs by reflection from the public sdkList field of a generated
 * SDKConfig class. It throws when that class or field is absent, and loadSdkList turns that
 * failure into an empty list.
 */
package com.lanrovan.android.configsdk.sdkinfo;

import com.lanrovan.android.configsdk.vo.SdkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class SdkConfigReader {

    List readSdkList() throws Exception {
        List<SdkInfo> sdkList = new ArrayList<>();

        Class<?> sdkConfigClass = Class.forName("com.lanrovan.android.neutron.SDKConfig");
        Object bean = sdkConfigClass.newInstance();
        if (bean != null) {
            Field field = bean.getClass().getField("sdkList");
            Map<String,String[]> map = (Map<String,String[]>) field.get(bean);
            // Map keys are ignored. In each array, element 0 is the name and element 1 is the
            // version.
            for (String[] entry : map.values()) {
                String name = entry[0];
                String version = entry[1];
                sdkList.add(new SdkInfo(name,version));
            }
        }
        return sdkList;
    }
}
