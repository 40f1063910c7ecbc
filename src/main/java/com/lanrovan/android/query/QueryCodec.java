/*
 * Converts between URL query strings and org.json trees, using bracket notation for nesting. parse
 * splits the input on "&" and URL-decodes each pair. It turns each key into a path with splitKeys,
 * builds a one-path tree with buildNested and folds that tree into the result with mergeInto, so
 * repeated keys become arrays. encode walks a JSONObject through flattenValue, flattenObject and
 * appendArray into a flat list of QueryParam pairs, which join URL-encodes and links with "&". Bad
 * input raises unchecked exceptions: QueryException when parsing and QueryEncodeException when
 * encoding.
 */
package com.lanrovan.android.query;

import android.text.TextUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * url query 编解码器
 */
public class QueryCodec {
    /**
     * parse returns this same instance for every null or empty input, so a change one caller makes
     * to it is seen by all later callers.
     */
    private final static JSONObject EMPTY_OBJECT = new JSONObject();//空对象

    /**
     * 将query解析成json对象
     * 例如:"one=1&two=2"会被解析成{"one":"1","two":"2"}
     * null会被解析成{}
     */
    public static JSONObject parse(String string) {
        JSONObject rootJSONObject;
        if (TextUtils.isEmpty(string)) {
            rootJSONObject = EMPTY_OBJECT;
        } else {
            rootJSONObject = new JSONObject();
            String[] qsArray = string.split("&");
            for (String aQsArray : qsArray) {
                try {
                    // The one-argument URLDecoder.decode uses the platform default charset and
                    // throws IllegalArgumentException on a broken escape such as a lone "%", which
                    // is rethrown as QueryException.
                    aQsArray = URLDecoder.decode(aQsArray);
                } catch (IllegalArgumentException e) {
                    throw new QueryException("请求字符串:" + aQsArray + "不符合规范");
                }
                // Decoding happens before the split, and only the first "=" separates key from
                // value, so "a=b=c" gives key "a" and value "b=c".
                int equalSignIndex = aQsArray.indexOf("=");
                String qsKey = "";
                String qsValue = "";
                // A piece without "=" becomes a key with an empty value, so "flag" yields
                // {"flag":""}. An empty piece, as produced by "&&", has an empty key and is
                // skipped below.
                if (equalSignIndex == -1) {
                    qsKey = aQsArray;
                } else {
                    qsKey = aQsArray.substring(0, equalSignIndex);
                    qsValue = aQsArray.substring(equalSignIndex + 1, aQsArray.length());
                    if (TextUtils.isEmpty(qsKey)) {
                        throw new QueryException("请求字符串:" + aQsArray + ",Key不存在");
                    }
                }
                // For example, "a[b][]=1" gives keys [a, b, ""], which buildNested turns into
                // {"a":{"b":["1"]}} before merging.
                ArrayList<String> keys = splitKeys(qsKey);
                // Any exception from building or merging is replaced by a QueryException with the
                // generic message, including mergeInto's own message about mixed key shapes.
                try {
                    // Pairs whose value is the literal text "null" are dropped.
                    if (!TextUtils.isEmpty(qsKey)&&!"null".equals(qsValue)) {
                        mergeInto(rootJSONObject, buildNested(keys,qsValue));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new QueryException("请求字符串:" + aQsArray + "不符合规范");
                }
            }
        }
        return rootJSONObject;
    }

    /**
     * 将json对象编码成query字符串
     */
    public static String encode(JSONObject jsonObject) {
        // Top-level keys are flattened in the order jsonObject.keys() yields them, and the pairs
        // keep that order in the output.
        ArrayList<QueryParam> listQSKeyValue = new ArrayList<>();
        try {
            Iterator<String> keys = jsonObject.keys();
            for (String key; keys.hasNext(); ) {
                key = keys.next();
                Object value = jsonObject.opt(key);
                // opt returns JSONObject.NULL for an explicit JSON null, and
                // JSONObject.NULL.equals(null) is true, so such a value aborts encoding with
                // QueryEncodeException.
                if (value.equals(null)) {
                    throw new QueryEncodeException(jsonObject + "字符串化失败:value不得为null对象");
                } else {
                    // Numbers and booleans match no branch in flattenValue and add no pair, so
                    // {"n":1} encodes to an empty string.
                    listQSKeyValue.addAll(flattenValue(value, key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new QueryEncodeException(jsonObject + "字符串化失败");
        }
        return join(listQSKeyValue);
    }

    /**
     * 将jsonArray拼接入listQSKeyValue
     */
    private static void appendArray(ArrayList<QueryParam> listQSKeyValue, String key, JSONArray value) throws JSONException {
        // Strings are emitted under the bare key, so {"a":["1","2"]} becomes a=1&a=2, which parse
        // merges back into an array. Objects use key[] as their prefix, so {"a":[{"x":"1"}]}
        // becomes a[][x]=1. Other item types and empty arrays add nothing.
        String arrayKey = key + "[]";
        if (value.length() != 0) {
            for (int i = 0; i < value.length(); i++) {
                Object item = value.get(i);
                if (item instanceof String) {
                    listQSKeyValue.add(new QueryParam(key, (String) item));
                } else if (item instanceof JSONObject) {
                    listQSKeyValue.addAll(flattenObject(arrayKey, (JSONObject) item));
                }
            }
        }
    }

    /**
     * 将键值对列表编码成字符串，并对字符串URLEncoder
     * 例如:{a=1,b=2}会被编码成"a=1&b=2"
     */
    private static String join(ArrayList<QueryParam> arrayListKey) {
        // Names and values are each passed through the one-argument URLEncoder.encode, so brackets
        // in names become %5B and %5D and spaces become "+", while the separators "=" and "&" stay
        // literal. An empty list yields an empty string.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < arrayListKey.size(); i++) {
            builder.append(URLEncoder.encode(arrayListKey.get(i).getName()))
                    .append("=")
                    .append(URLEncoder.encode(arrayListKey.get(i).getValue()));
            if (i != arrayListKey.size() - 1) {
                builder.append("&");
            }
        }
        return builder.toString();
    }

    /**
     * 将JSONObject拼接入arrayListKey
     */
    private static ArrayList<QueryParam> flattenObject(String prefixKey, JSONObject jsonObject) throws JSONException {
        ArrayList<QueryParam> arrayListKey = new ArrayList<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObject.opt(key);
            // Each child key is appended in brackets to the prefix, so prefix "a" with
            // {"b":{"c":"1"}} gives the name a[b][c].
            String tempKey = prefixKey + "[" + key + "]";
            arrayListKey.addAll(flattenValue(value, tempKey));
        }
        return arrayListKey;
    }

    /**
     * 将一个Object拼装成ArrayList<QueryParam>,可能为JSONObject、JSONArray、String
     */
    private static ArrayList<QueryParam> flattenValue(Object value, String tempKey) throws JSONException {
        // Dispatches on the runtime type: only JSONObject, JSONArray and String produce pairs from
        // their contents, and a null reference yields one pair with an empty value.
        ArrayList<QueryParam> arrayList = new ArrayList<>();
        if (value instanceof JSONObject) {
            arrayList.addAll(flattenObject(tempKey, (JSONObject) value));
        } else if (value instanceof JSONArray) {
            appendArray(arrayList, tempKey, (JSONArray) value);
        } else if (value instanceof String) {
            arrayList.add(new QueryParam(tempKey, (String) value));
        } else if (value == null || value.equals("null")) {
            arrayList.add(new QueryParam(tempKey, ""));
        }
        return arrayList;
    }

    /**
     * 将source合并入target对象
     */
    private static void mergeInto(JSONObject targetJSONObject, JSONObject sourceObject) throws JSONException {
        // Merges key by key. A missing key is copied over, and two objects merge recursively. A
        // string meeting a string becomes a two-element array, and an existing array gets the
        // incoming string, or the first element of the incoming array, appended. Any other pairing
        // throws QueryException, for example "a=1&a[b]=2".
        Iterator<String> keys = sourceObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (targetJSONObject.opt(key) == null) {
                //不存在，直接覆盖
                targetJSONObject.put(key, sourceObject.get(key));
            } else {
                //存在则进行合并
                if (targetJSONObject.opt(key) instanceof JSONObject) {
                    if (sourceObject.opt(key) instanceof JSONObject) {
                        mergeInto((JSONObject) targetJSONObject.opt(key), (JSONObject) sourceObject.opt(key));
                    } else {
                        throw new QueryException("有key和无key的混用，将无法被解析");
                    }
                } else if (targetJSONObject.opt(key) instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray) targetJSONObject.opt(key);
                    if (sourceObject.opt(key) instanceof JSONArray) {
                        // buildNestedValue puts exactly one element in each array it creates, so
                        // only index 0 is taken. For example, "a[]=1&a[]=2" gives {"a":["1","2"]}.
                        jsonArray.put(((JSONArray) sourceObject.opt(key)).get(0));
                    } else if (sourceObject.opt(key) instanceof String) {
                        jsonArray.put(sourceObject.opt(key));
                    } else {
                        throw new QueryException("有key和无key的混用，将无法被解析");
                    }
                    targetJSONObject.put(key, jsonArray);
                } else if (targetJSONObject.opt(key) instanceof String) {
                    if (sourceObject.opt(key) instanceof String) {
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(targetJSONObject.opt(key));
                        jsonArray.put(sourceObject.opt(key));
                        targetJSONObject.put(key, jsonArray);
                    } else {
                        throw new QueryException("有key和无key的混用，将无法被解析");
                    }
                }

            }
        }
    }

    /**
     * 依据key以及String构造相应的JSONObject
     */
    private static JSONObject buildNested(ArrayList<String> keys, String s) throws JSONException {
        // Keys are removed as they are consumed, here and in buildNestedValue, so the list passed
        // in is empty afterwards. The first key always names an object member.
        String key = keys.remove(0);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(key, keys.size() > 0 ? buildNestedValue(keys, s) : s);
        return jsonObject;
    }

    /**
     * 依据key以及String构造相应的嵌套JSONObject，JSONArray
     */
    private static Object buildNestedValue(ArrayList<String> keys, String s) throws JSONException {
        // An empty key, which comes from "[]", becomes a one-element JSONArray, and any other key
        // becomes a JSONObject member. The innermost level holds the string s.
        String key = keys.remove(0);
        Object result;
        if (TextUtils.isEmpty(key)) {
            JSONArray array = new JSONArray();
            if (keys.size() > 0) {
                array.put(buildNestedValue(keys, s));
            } else {
                array.put(s);
            }
            result = array;
        } else {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(key, keys.size() > 0 ? buildNestedValue(keys, s) : s);
            result = jsonObject;
        }
        return result;
    }

    /**
     * 拆分嵌套的key
     */
    private static ArrayList<String> splitKeys(String value) {
        // A name that begins with "[]" has no base key to hold the array, so it is rejected.
        if (value.startsWith("[]")) {
            throw new QueryException("请求字符串:" + value + "不符合规范");
        }
        ArrayList<String> keys = new ArrayList<String>();
        // Matches one bracket group with no brackets inside. The text before the first match
        // becomes the base key, and the contents of each group, possibly empty, follow it:
        // "a[b][]" gives [a, b, ""], and a name without brackets gives a one-element list.
        Pattern pattern = Pattern.compile("\\[[^\\[\\]]*]");
        Matcher matcher = pattern.matcher(value);
        boolean isMatch = false;
        while (matcher.find()) {
            String matchGroup = matcher.group();
            if (!isMatch) {
                String parent = value.substring(0, matcher.start());
                keys.add(parent);
                isMatch = true;
            }
            String key = matchGroup.substring(1, matchGroup.length() - 1);
            keys.add(key);
        }
        if (keys.size() == 0) {
            keys.add(value);
        }
        return keys;
    }

}
