/*
 * Banner entry serialized with MessagePack: each @Index fixes the field's position in the packed
 * array, and @Optional lets a missing value decode as null. Banners order by orderNo through
 * compareTo.
 */
package com.lanrovan.android.messagecentersdk.model;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;
import org.msgpack.annotation.Optional;

@Message
public class DaoBannerInfo implements Comparable<DaoBannerInfo> {

    @Index(0)
    @Optional
    public Long id;

    @Index(1)
    @Optional
    public String iconUrl;

    @Index(2)
    @Optional
    public String name;

    @Index(3)
    @Optional
    public String url;

    @Index(4)
    @Optional
    public Integer orderNo;

    @Index(5)
    @Optional
    public Integer status;

    @Index(6)
    @Optional
    public Integer type;

    @Index(7)
    @Optional
    public Long expireTime;

    @Index(8)
    @Optional
    public String description;

    @Override
    public String toString() {
        return "DaoBannerInfo{" +
                "id=" + id +
                ", iconUrl='" + iconUrl + '\'' +
                ", name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", orderNo=" + orderNo +
                ", status=" + status +
                ", type=" + type +
                ", expireTime=" + expireTime +
                ", description='" + description + '\'' +
                '}';
    }

    /**
     * Ascending by orderNo, so 2 sorts before 5. If either orderNo is null or both are equal the
     * result is 0, and a stable sort such as Collections.sort then keeps the pair in its input
     * order.
     */
    @Override
    public int compareTo(DaoBannerInfo another) {
        if (orderNo != null && another.orderNo != null && !orderNo.equals(another.orderNo)) {
            return orderNo > another.orderNo ? 1 : -1;
        }

        return 0;
    }
}
