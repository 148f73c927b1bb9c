/*
 * Checks the order string that IpayHandler.genUrl builds: transdata, sign and signtype pairs whose
 * transdata is JSON carrying the given fields, with the price scaled and empty optional values
 * left out.
 */
package org.cocos2dx.lua.ipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.net.URLDecoder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IpayHandlerTest {

    /**
     * Returns the URL-decoded value of the first pair with this name. Splitting on & only works
     * because genUrl encodes the values, so an & inside transdata stays hidden until decoding.
     */
    private static String part(String order, String name) throws Exception {
        for (String pair : order.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        throw new AssertionError(name + " missing in " + order);
    }

    @Test
    public void genUrlPutsEachFieldInTransdata() throws Exception {
        // The private info holds both = and &, so reading it back whole proves genUrl encoded it.
        String order = IpayHandler.genUrl("3001", "user7", "room=2&x", 5, 1200, "ord-42", "http://127.0.0.1/notify");

        JSONObject transdata = new JSONObject(part(order, "transdata"));
        assertEquals("3001", transdata.getString("appid"));
        assertEquals(5, transdata.getInt("waresid"));
        assertEquals("ord-42", transdata.getString("cporderid"));
        // The price goes in as 1200 and comes out as 12, and 150 gives 1.5 below, so genUrl
        // divides it by 100.
        assertEquals(12, transdata.getInt("price"));
        assertEquals("user7", transdata.getString("appuserid"));
        assertEquals("RMB", transdata.getString("currency"));
        assertEquals("room=2&x", transdata.getString("cpprivateinfo"));
        assertEquals("http://127.0.0.1/notify", transdata.getString("notifyurl"));
        assertEquals("", part(order, "sign"));
        assertEquals("RSA", part(order, "signtype"));

        // A null notify URL is accepted here as well as the empty string.
        order = IpayHandler.genUrl("3001", "user7", "", 5, 150, "ord-43", null);
        assertEquals(1.5, new JSONObject(part(order, "transdata")).getDouble("price"), 0);
    }

    @Test
    public void genUrlLeavesOutEmptyPrivateInfoAndUrl() throws Exception {
        JSONObject transdata = new JSONObject(part(IpayHandler.genUrl("3001", "user7", "", 5, 1200, "ord-42", null), "transdata"));
        assertFalse(transdata.has("cpprivateinfo"));
        assertFalse(transdata.has("notifyurl"));
    }
}
