/*
 * Calls RestFetcher against the server TestServer starts. getNonce must return the nonce the
 * server last issued. checkTransactions must send each transaction and map the server's answer
 * back to it by order id. The server answers unpaid, so a PURCHASED transaction comes back not
 * purchased.
 */
package com.talbedor.lib.billing.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.talbedor.lib.TestServer;
import com.talbedor.lib.billing.PurchaseCheckResults;

import net.robotmedia.billing.model.Transaction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Purchase check: a nonce, then the transactions checked by the billing service, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class RestFetcherTest {

    @Test
    public void purchaseCheckAnswersUnpaid() throws Exception {
        TestServer.start(RuntimeEnvironment.getApplication());

        Long nonce = RestFetcher.getNonce();
        List<Long> nonces = TestServer.services.nonces();
        // The last nonce in the server's list is the one just issued.
        assertEquals(nonces.get(nonces.size() - 1), nonce);

        Transaction order = new Transaction();
        order.orderId = "12999763169054705758.1371079406387615";
        order.productId = "premium";
        order.purchaseState = Transaction.PurchaseState.PURCHASED;
        // One transaction goes in and one result comes out, carrying the same orderId.
        PurchaseCheckResults[] results = RestFetcher.checkTransactions(new Transaction[] { order });

        assertEquals(1, results.length);
        assertEquals(order.orderId, results[0].getOrderId());
        assertFalse(results[0].isPurchased());
        List<com.google.gson.JsonObject> checked = TestServer.services.orders();
        // The last order the server checked is this one, sent with its productId.
        assertEquals("premium", checked.get(checked.size() - 1).get("productId").getAsString());
    }
}
