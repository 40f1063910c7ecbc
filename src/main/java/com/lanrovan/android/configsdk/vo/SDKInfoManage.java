/*
 * Groups two name-and-version lists with one parameter object; all three fields are public and
 * start null.
 */
package com.lanrovan.android.configsdk.vo;

import java.util.List;

/**
 * 请求配置时上报的 SDK 信息：wax 列表、其余模块列表与基础参数
 */
public class SDKInfoManage {
    public List<WaxInfo> waxList;
    public List<SdkInfo> modList;
    public BaseParams params;
}
