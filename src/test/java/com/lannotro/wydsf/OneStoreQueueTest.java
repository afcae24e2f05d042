/*
 * Exercises the queue of OneStore purchases whose payment notify is not yet confirmed.
 * PayOneStoreInfoOrder adds entries, counts failures on them, removes them and lists them, and
 * SerializeOneStoreUtils reads the saved file. PayFailedOneStoreService resends queued entries to
 * the server. Each test starts from an empty queue, and data() builds purchase JSON whose
 * developerPayload identifies the entry.
 */
package com.lannotro.wydsf;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.lannotro.wydsf.sdk.GMSDK;
import com.lannotro.wydsf.sdk.listenner.HttpRequestCallback;
import com.lannotro.wydsf.sdk.listenner.NotifyFaiedCallback;
import com.lannotro.wydsf.sdk.manager.GmHttpManager;
import com.lannotro.wydsf.sdk.onestore.OneStorePurchaseData;
import com.lannotro.wydsf.sdk.onestore.PayFailedOneStoreService;
import com.lannotro.wydsf.sdk.onestore.PayNotifyOneStore;
import com.lannotro.wydsf.sdk.onestore.PayOneStoreInfoOrder;
import com.lannotro.wydsf.sdk.onestore.SerializeOneStoreUtils;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class OneStoreQueueTest extends AppTestBase {

    @Before
    public void clearQueue() {
        PayOneStoreInfoOrder.doDeleteAll();
    }

    private static List<PayNotifyOneStore> queue() {
        return PayOneStoreInfoOrder.doGetNotifyFailed();
    }

    private static String data(String payload) {
        return "{\"productId\":\"os\",\"developerPayload\":\"" + payload + "\"}";
    }

    /**
     * Uses the same id as purchase id and as payload, so either one identifies the entry.
     */
    private static void add(String id) {
        PayOneStoreInfoOrder.doPaySucc(0, data(id), "sig", id, new OneStorePurchaseData());
    }

    /**
     * Shows each entry as purchase id plus failure count, for example "a0 " for a new entry a.
     */
    private static String ids() {
        String s = "";
        for (PayNotifyOneStore p : queue()) {
            s += p.getPurchaseId() + p.getNotify_code() + " ";
        }
        return s;
    }

    @Test
    public void queueKeepsUnconfirmedPurchases() {
        add("a");
        add("b");
        add("c");
        add("a");
        // The repeated a leaves three entries in the file, with a moved to the head ahead of c and
        // b; positions count from 0, so b is at 2.
        assertEquals(3, SerializeOneStoreUtils.getInstance().getPayNotifyListFromFile().size());
        assertEquals("a0 c0 b0 ", ids());
        assertEquals(2, PayOneStoreInfoOrder.dogetNotifyFailedPosition("b"));
        // Confirming by id list removes c and ignores the unknown x; confirming by purchase data
        // removes the entry with that payload.
        PayOneStoreInfoOrder.doNotifySucc(Arrays.asList("c", "x"));
        assertEquals("a0 b0 ", ids());
        PayOneStoreInfoOrder.doNotifySucc(data("a"), "sig");
        assertEquals("b0 ", ids());
        PayOneStoreInfoOrder.doDeleteAll();
        assertEquals(0, queue().size());
    }

    @Test
    public void failedNotifyCountsThenDropsPastThree() {
        add("a");
        add("b");
        final int[] enough = {0};
        NotifyFaiedCallback drop = new NotifyFaiedCallback() {
            @Override
            public void enough() {
                enough[0]++;
                PayOneStoreInfoOrder.doNotifySucc(data("a"), "sig");
            }
        };
        // Three failures on a give it a count of 3; the fourth calls enough() once, and it is this
        // callback that removes a, while b keeps its count.
        for (int i = 0; i < 3; i++) {
            PayOneStoreInfoOrder.doNotifyFailed(data("a"), "sig", drop);
        }
        PayOneStoreInfoOrder.doNotifyFailed(data("b"), "sig", drop);
        assertEquals("a3 b1 ", ids());
        PayOneStoreInfoOrder.doNotifyFailed(data("a"), "sig", drop);
        assertEquals("b1 ", ids());
        assertEquals(1, enough[0]);
    }

    private String order() throws Exception {
        final String[] answer = new String[1];
        GmHttpManager.doCreatOrder(RuntimeEnvironment.getApplication(), "onestore", "https://game.example/n",
                "os", "1", "x", 1, 1, new HttpRequestCallback() {
                    @Override
                    public void onSuccess(String result) {
                        answer[0] = result;
                    }
                });
        await("order", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        });
        return new JSONObject(answer[0]).getString("order_id");
    }

    /**
     * Each poll advances the main looper five seconds so the service's timed retries run, until
     * the notify count, the queue size and, if asked, the self-stop all match.
     */
    private PayFailedOneStoreService retry(final int sent, final int left, final boolean stops) throws Exception {
        final PayFailedOneStoreService s = Robolectric.buildService(PayFailedOneStoreService.class).create().get();
        await("retry", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
                return server.received("pay.notify").size() == sent && queue().size() == left
                        && (!stops || shadowOf(s).isStoppedBySelf());
            }
        });
        return s;
    }

    @Test
    public void serviceSendsFirstEntryUntilQueueEmpty() throws Exception {
        logIn();
        add(order());
        String second = order();
        add(second);
        // The first run sends one notify, for the second order, which is at the head of the queue.
        PayFailedOneStoreService first = retry(1, 1, false);
        assertEquals(data(second), server.received("pay.notify").get(0).get("INAPP_PURCHASE_DATA"));
        retry(2, 0, true);
        // The first service instance never stops itself; the second one stops once the queue is
        // empty.
        assertFalse(shadowOf(first).isStoppedBySelf());
        add("c");
        // With no activity set, a fresh service sends nothing, keeps entry c and stops itself.
        GMSDK.setActivity(null);
        retry(2, 1, true);
    }
}
