/*
 * Deprecated shortcut over LinkRouter.open. When the route is intercepted and yields an
 * IntentResult, it starts that Intent itself; other outcomes are reported only through the return
 * code.
 */
package com.lanrovan.lib.link2;

import android.content.Context;

import com.lanrovan.lib.link.InterceptResult;
import com.lanrovan.lib.link.LinkRouter;
import com.lanrovan.lib.link.result.IntentResult;

@Deprecated
public class LinkOpener {

    /**
     * 打开链接。若路由结果为 Intent，则直接启动对应页面。
     *
     * @param context 用于启动页面的上下文
     * @param lurl    链接地址
     * @param dest    附带的数据
     * @return -1: 未拦截, 1: 已拦截并启动了页面, 0: 已拦截但未启动页面
     */
    public static int open(Context context, final String lurl, final Object dest) {
        InterceptResult interceptResult = LinkRouter.open(context,lurl,dest);
        if(!interceptResult.intercepted){
            return -1;
        } else if(interceptResult.data instanceof IntentResult) {
            context.startActivity(((IntentResult) interceptResult.data).intent);
            return 1;
        } else {
            return 0;
        }
    }

}
