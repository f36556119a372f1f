/*
 * Unit checks on helpers in the library package that need no screen: a CryptoHelper round trip,
 * RequestBuilder's menu-hiding and JSON rules, and ApiClient.post giving null on a bad reply or an
 * unreachable URL.
 */
package com.quasarix.otoreport.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {
    @Test
    public void cryptoRoundTripsAndRefusesTheWrongKey() throws Exception {
        CryptoHelper crypto = new CryptoHelper();
        String sealed = CryptoHelper.encode(crypto.encrypt("M0001", "k3y"));
        assertEquals("M0001", new String(crypto.decrypt(sealed, "k3y")));
        // Decrypting with a key other than the one used to encrypt throws, and an empty key throws
        // too.
        assertThrows(Exception.class, () -> crypto.decrypt(sealed, "other"));
        assertThrows(Exception.class, () -> crypto.decrypt(sealed, ""));
        // Encrypting null with an empty key gives back "" after a round trip.
        assertEquals("", new String(crypto.decrypt(CryptoHelper.encode(crypto.encrypt(null, "")), "")));
    }

    @Test
    public void menusAreHiddenByLevel() {
        // The level must match a whole "|n|" entry, so "|33|" does not count as "|3|". Only the
        // full id "360924" is affected, not "36092" or "360913".
        assertTrue(RequestBuilder.isMenuHidden("360924", "|3|"));
        assertFalse(RequestBuilder.isMenuHidden("360924", "|1|"));
        assertFalse(RequestBuilder.isMenuHidden("360924", "|33|"));
        assertFalse(RequestBuilder.isMenuHidden("36092", "|3|"));
        assertFalse(RequestBuilder.isMenuHidden("360913", "|3|"));
    }

    @Test
    public void validJsonIsAnObjectOrAnArray() {
        RequestBuilder builder = new RequestBuilder();
        assertTrue(builder.isValidJson("{\"a\":1}"));
        assertTrue(builder.isValidJson("[]"));
        // Plain text and the empty string are both rejected; only an object or an array passes.
        assertFalse(builder.isValidJson("Tidak ada data"));
        assertFalse(builder.isValidJson(""));
    }

    @Test
    public void apiClientGivesNullWhenUnreachableOrNotJson() throws Exception {
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/", exchange -> {
            // A 200 reply with a body that is not JSON still gives null.
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("oops".getBytes());
            exchange.close();
        });
        site.start();
        String url = "http://127.0.0.1:" + site.getAddress().getPort() + "/";
        assertNull(new ApiClient().post(url, new HashMap<>()));
        site.stop(0);
        // Once the server has stopped, the connection is refused, and post gives null again rather
        // than throwing.
        assertNull(new ApiClient().post(url, new HashMap<>()));
    }
}
