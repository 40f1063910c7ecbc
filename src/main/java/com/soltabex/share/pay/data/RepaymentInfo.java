/*
 * Holds the fields of a repayment request and signs them. The map constructor fills the fields.
 * generateSign then reads every field marked with WXPARAMS by reflection and joins them in name
 * order as name=value pairs. It appends the class key and returns the uppercase MD5 hex of that
 * text.
 */
package com.soltabex.share.pay.data;

import com.soltabex.share.pay.WXPARAMS;
import com.soltabex.share.util.MD5;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

public class RepaymentInfo {
    public static final String CHANNEL_ID = "8";
    public static final String SHOW_WXPAY_TITLE = "1";
    public static final String SIGNKEY = "YOUR_SIGN_KEY";

    /**
     * Only fields carrying this mark enter the signature; channel_id starts at CHANNEL_ID unless
     * the map overrides it.
     */
    @WXPARAMS
    String channel_id = CHANNEL_ID;
    @WXPARAMS
    public String bank_alias;

    @WXPARAMS
    public String card_tail;
    @WXPARAMS
    public String card_name;

    @WXPARAMS
    public String amount;

    @WXPARAMS
    public String time_stamp;

    /**
     * Has no WXPARAMS mark, so it can be set from the map but is never part of the signed text.
     */
    public String partner_id;

    public RepaymentInfo() {

    }

    /**
     * Copies only keys that are present. A null or empty map, or any missing key, leaves that
     * field at its default: null, or CHANNEL_ID for channel_id.
     */
    public RepaymentInfo(Map<String, String> params) {
        if (params != null && !params.isEmpty()) {
            if (params.containsKey("channel_id")) {
                channel_id = params.get("channel_id");
            }
            if (params.containsKey("bank_alias")) {
                bank_alias = params.get("bank_alias");
            }
            if (params.containsKey("card_tail")) {
                card_tail = params.get("card_tail");
            }
            if (params.containsKey("card_name")) {
                card_name = params.get("card_name");
            }
            if (params.containsKey("amount")) {
                amount = params.get("amount");
            }
            if (params.containsKey("time_stamp")) {
                time_stamp = params.get("time_stamp");
            }
            if (params.containsKey("partner_id")) {
                partner_id = params.get("partner_id");
            }

        }
    }

    public String generateSign() {
        Field[] fields = this.getClass().getDeclaredFields();
        // Sorting by name fixes the pair order regardless of declaration order: amount,
        // bank_alias, card_name, card_tail, channel_id, time_stamp.
        Arrays.sort(fields, new Comparator<Field>() {

            @Override
            public int compare(Field field, Field t1) {
                if (field == null || t1 == null) {
                    return 0;
                }
                return field.getName().compareTo(t1.getName());
            }
        });
        StringBuilder sb = new StringBuilder();
        for (Field f : fields) {
            if (f == null) {
                continue;
            }
            if (f.getAnnotation(WXPARAMS.class) == null) {
                continue;
            }
            // Lets get read each marked field whatever its access modifier, including those of a
            // subclass returned by getClass.
            f.setAccessible(true);
            try {
                // A field holding null is appended as the text null, so a request with no
                // time_stamp signs "...&time_stamp=null&".
                sb.append(f.getName()).append("=").append((String) f.get(this)).append("&");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // The key pair closes the string with no trailing ampersand, giving for example
        // amount=100&bank_alias=x&...&time_stamp=1&key= followed by SIGNKEY.
        String stringSignTemp = sb.toString().concat("key=" + SIGNKEY);
        return MD5.md5(stringSignTemp).toUpperCase();
    }

}
