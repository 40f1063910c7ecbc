/*
 * Parses a query string into a JSON object and checks that encoding it and parsing the result
 * again gives the same object back.
 */
package com.lanrovan.android.query;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QueryCodecTest {

    @Test
    public void parsesQueryStringThenEncodesItBack() throws Exception {
        JSONObject parsed = QueryCodec.parse("a=1&b=x%20y&flag");
        assertEquals("1", parsed.getString("a"));
        assertEquals("x y", parsed.getString("b"));
        // A key with no "=" parses to an empty string.
        assertEquals("", parsed.getString("flag"));

        // Comparing toString output requires keys, order and decoded values to survive the round
        // trip.
        JSONObject again = QueryCodec.parse(QueryCodec.encode(parsed));
        assertEquals(parsed.toString(), again.toString());
    }
}
