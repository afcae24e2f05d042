/*
 * Robolectric tests of the payment flow, run with a logged-in MainActivity. A PayTypeDialog is
 * built from a JSON order, and clicking a row starts that channel. The tests then check what
 * reached the local game server, the purchase screen, the inventory and PayInfoOrder's queue of
 * failed notifications. The helpers are meant to be used in order: pay opens the dialog and clicks
 * a row, screen waits for the purchase activity and takes its intent, paid answers that intent
 * with a success, and owned queries the inventory. State carries across each test's steps through
 * main, the shared server, the Config singleton and gameMessages.
 */
package com.lannotro.wydsf;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lannotro.wydsf.sdk.base.Config;
import com.lannotro.wydsf.sdk.googleutil.IabHelper;
import com.lannotro.wydsf.sdk.googleutil.IabResult;
import com.lannotro.wydsf.sdk.googleutil.Inventory;
import com.lannotro.wydsf.sdk.googleutil.PayFailedService;
import com.lannotro.wydsf.sdk.listenner.NotifyFaiedCallback;
import com.lannotro.wydsf.sdk.manager.GmHttpManager;
import com.lannotro.wydsf.sdk.model.PayNotify;
import com.lannotro.wydsf.sdk.onestore.SerializeOneStoreUtils;
import com.lannotro.wydsf.sdk.ui.BaseActivity;
import com.lannotro.wydsf.sdk.ui.dialog.PayTypeDialog;
import com.lannotro.wydsf.sdk.util.PayInfoOrder;

import gameserver.GameServer;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PaymentTest extends AppTestBase {

    private MainActivity main;

    @Before
    public void openGame() throws Exception {
        // Logging in must come first, because the launch intent takes its uid from Config's
        // current user.
        logIn();
        main = Robolectric.buildActivity(MainActivity.class, new Intent()
                .putExtra(BaseActivity.EXTRA_UID, Config.getInstance().getmUser().getUid())).setup().get();
        // Deletes this file under the path that SerializeOneStoreUtils reports, so each test
        // starts without whatever an earlier test left there.
        new File(SerializeOneStoreUtils.getInstance().getSDCardPath(), "guaimao/outsea1665").delete();
    }

    /**
     * Only productName varies. The price, roleid, serverid, notifyUrl and extra given here come
     * back as the expected order fields in channelMakesOrderWithDialogData, and
     * badPayDataOrRefusedOrderMakesNoPurchase strips the extra field.
     */
    private static String json(String product) {
        return "{productName:'" + product + "',price:'0.99',notifyUrl:'https://game.example/n',roleid:9876543210,serverid:3,extra:'x'}";
    }

    /**
     * A row of 0 only shows the dialog. Any other value is a view id that gets clicked, which
     * starts that payment channel.
     */
    private PayTypeDialog pay(String json, int row) {
        PayTypeDialog d = new PayTypeDialog(main, json);
        d.show();
        if (row != 0) {
            d.findViewById(row).performClick();
        }
        return d;
    }

    /**
     * Builds one digit per row, in the order google, onestore, mycard: 1 if visible, 0 if not. For
     * example, "100" means only the first row shows.
     */
    private static String shown(PayTypeDialog d) {
        String s = "";
        for (int id : new int[] {R.id.paytype_google, R.id.paytype_onestore, R.id.paytype_mycard}) {
            s += d.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return s;
    }

    /**
     * First waits until main has started an activity for result, then runs the main looper's
     * pending work. getNextStartedActivityForResult removes the intent it returns, so a later call
     * only sees a later start.
     */
    private Intent screen() throws Exception {
        await("purchase screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivityForResult() != null;
            }
        });
        shadowOf(getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /**
     * The reply copies productId and developerPayload from the screen's own sku and
     * developerPayload extras, so the purchase matches what the code asked for. The response code
     * is 0 and the signature is the fixed "sig".
     */
    private void paid(Intent screen) {
        shadowOf(main).receiveResult(screen, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + screen.getStringExtra("sku")
                        + "\",\"developerPayload\":\"" + screen.getStringExtra("developerPayload") + "\",\"orderId\":\"GPA.1\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "sig"));
    }

    /**
     * The listener stores the inventory in the array, and the result is read straight after the
     * call. This relies on the listener having run before queryInventoryAsync returns.
     */
    private static boolean owned(String sku) throws Exception {
        final Inventory[] inventory = new Inventory[1];
        new IabHelper(null, null).queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory owned) {
                inventory[0] = owned;
            }
        });
        return inventory[0].getPurchase(sku) != null;
    }

    /**
     * A consumed purchase no longer appears in the inventory, so this waits until owned turns
     * false.
     */
    private void awaitConsumed(final String sku) throws Exception {
        await(sku + " consumed", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !owned(sku);
            }
        });
    }

    /**
     * Stopping the server between the purchase screen and the paid result means the notification
     * cannot be delivered. The wait ends once some service has been started. The server then comes
     * back on the same port so later requests reach it, leaving one entry in the
     * failed-notification queue.
     */
    private void payRefused(String sku) throws Exception {
        pay(json(sku), R.id.paytype_google);
        Intent screen = screen();
        server.stop();
        paid(screen);
        await("retry service", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null;
            }
        });
        server.start(port);
    }

    @Test
    public void channelMakesOrderWithDialogData() throws Exception {
        // Row 0 only shows the dialog, so each channel row is clicked inside the loop instead.
        PayTypeDialog d = pay(json("d1"), 0);
        for (int row : new int[] {R.id.paytype_onestore, R.id.paytype_mycard}) {
            // Clearing the pay info first means each wait is satisfied only by the order that this
            // click made.
            Config.getInstance().setmPayInfo(null);
            d.findViewById(row).performClick();
            await("order", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return Config.getInstance().getmPayInfo() != null;
                }
            });
        }
        String sent = "";
        for (Map<String, String> order : server.received("order.create")) {
            // Collects seven fields from each order.create request in this fixed order, each
            // followed by a space.
            for (String key : "payment_code item_name coins roleid serverid notify_url developerinfo".split(" ")) {
                sent += order.get(key) + " ";
            }
        }
        // The row begins with a space because payment_code comes before it. item_name carries
        // productName, and coins carries the price 0.99. With two orders the expected text is
        // "onestore d1 0.99 ... x mycard d1 0.99 ... x ".
        String row = " d1 0.99 9876543210 3 https://game.example/n x ";
        assertEquals("onestore" + row + "mycard" + row, sent);
        shadowOf(getMainLooper()).idle();
        // The dialog stays open after the onestore and mycard orders. In googlePlayPurchase it is
        // closed once the purchase screen starts.
        assertTrue(d.isShowing());
    }

    @Test
    public void dialogShowsServerPaymentList() throws Exception {
        // With no payment list in Config, all three rows show ("111").
        Config.getInstance().setmPayment(null);
        assertEquals("111", shown(pay(json("d2"), 0)));
        server.stop();
        // A new GameServer replaces the one from the base class. start(0) returns the port used,
        // and that port goes into the gm.server property before the settings are fetched again.
        server = new GameServer("1677", "google", null);
        System.setProperty("gm.server", "http://127.0.0.1:" + server.start(0));
        GmHttpManager.doGetSysSetting();
        await("payment list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Config.getInstance().getmPayment() != null;
            }
        });
        // Once doGetSysSetting has stored the new payment list, only the first row is visible.
        assertEquals("100", shown(pay(json("d2"), 0)));
    }

    @Test
    public void badPayDataOrRefusedOrderMakesNoPurchase() throws Exception {
        // The first attempt sends the order without its extra field, and the second uses a bad
        // token.
        pay(json("d3").replace(",extra:'x'", ""), R.id.paytype_google);
        Config.getInstance().getmUser().setToken("bad");
        pay(json("d3"), R.id.paytype_google);
        await("toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "please log in again".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A single order.create over both attempts: only one of them reached the server, and the
        // toast answers the bad-token attempt.
        assertEquals(1, server.received("order.create").size());
    }

    @Test
    public void googlePlayPurchase() throws Exception {
        PayTypeDialog d = pay(json("g1"), R.id.paytype_google);
        Intent screen = screen();
        assertFalse(d.isShowing());
        // The sku sent to the purchase screen is the productName from the order JSON.
        assertEquals("g1", screen.getStringExtra("sku"));
        String payload = screen.getStringExtra("developerPayload");
        paid(screen);
        awaitConsumed("g1");
        // After consumption the game gets message 200, whose obj is the same developerPayload the
        // purchase screen received. Nothing is left in the failed queue.
        assertEquals(200, gameMessages.get(0).what);
        assertEquals(payload, gameMessages.get(0).obj);
        assertTrue(PayInfoOrder.doGetNotifyFailed().isEmpty());
        pay(json("g1"), R.id.paytype_google);
        // Result code 0 is Activity.RESULT_CANCELED, with no data. It shows the cannot-pay toast,
        // which is the title and info strings joined.
        shadowOf(main).receiveResult(screen(), 0, null);
        assertEquals(main.getString(R.string.gm_cant_pay_title) + main.getString(R.string.gm_cant_pay_info),
                ShadowToast.getTextOfLatestToast());
        assertFalse(owned("g1"));
        // The cancelled purchase adds no game message and no pay.notify, and the item is not
        // owned.
        assertEquals(1, gameMessages.size());
        assertEquals(1, server.received("pay.notify").size());
    }

    @Test
    public void refusedNotificationIsRetriedByService() throws Exception {
        // payRefused leaves one queued notification, and the service it waited for must be
        // PayFailedService.
        payRefused("g2");
        assertEquals(PayFailedService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(1, PayInfoOrder.doGetNotifyFailed().size());
        // Creating the service and running the main looper five seconds ahead lets it resend the
        // queued notification. The wait then ends when the service stops itself.
        final PayFailedService service = Robolectric.buildService(PayFailedService.class).create().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        await("service stop", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(service).isStoppedBySelf();
            }
        });
        // One pay.notify in all, since the refused notification never reached the stopped server.
        // The resend empties the queue but does not consume the item: g2 stays owned until it is
        // paid again.
        assertEquals(1, server.received("pay.notify").size());
        assertTrue(PayInfoOrder.doGetNotifyFailed().isEmpty());
        assertTrue(owned("g2"));
        pay(json("g2"), R.id.paytype_google);
        awaitConsumed("g2");
    }

    @Test
    public void ownedItemIsNotifiedFromQueueThenConsumed() throws Exception {
        // Paying the same sku again while it is owned and queued sends the queued notification,
        // shows the coming-soon toast, and consumes the item.
        payRefused("g3");
        pay(json("g3"), R.id.paytype_google);
        awaitConsumed("g3");
        assertEquals(main.getString(R.string.gm_pay_coming), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.received("pay.notify").size());
        assertTrue(PayInfoOrder.doGetNotifyFailed().isEmpty());
    }

    @Test
    public void failedNotifyCountsThenDropsPastThree() {
        // Puts purchases a and b in the queue, both with the second argument "s".
        PayInfoOrder.doPaySucc(0, "a", "s", "a", null);
        PayInfoOrder.doPaySucc(0, "b", "s", "b", null);
        final int[] enough = {0};
        // The callback counts its calls and removes a itself through doNotifySucc, which is what
        // makes the queue shrink.
        NotifyFaiedCallback drop = new NotifyFaiedCallback() {
            @Override
            public void enough() {
                enough[0]++;
                PayInfoOrder.doNotifySucc("a", "s");
            }
        };
        String sizes = "";
        // Trace: a fails three times and the size stays 2; b fails once and stays at 2. On a's
        // fourth failure enough fires once and removes a, leaving size 1. b is left with
        // notify_code 1, its single failure.
        for (String data : "a a a b a".split(" ")) {
            PayInfoOrder.doNotifyFailed(data, "s", drop);
            sizes += PayInfoOrder.doGetNotifyFailed().size();
        }
        List<PayNotify> queue = PayInfoOrder.doGetNotifyFailed();
        assertEquals("22221", sizes);
        assertEquals("b", queue.get(0).getPurchaseId());
        assertEquals(1, queue.get(0).getNotify_code());
        assertEquals(1, enough[0]);
    }
}
