/*
 * Exercises the in-app purchase service held by MainActivity. The test reads the service out of
 * the activity's mInAppPurchaseService field and checks its effects through the game variables,
 * the gameCalls log and the saved user data. One test covers the products set up at startup and
 * purchases that fail. A second follows non-consumable purchases, refunds and the remove-ads path
 * across simulated restarts. The third counts consumable purchases.
 */
package com.privotec.mpandroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.privotec.mobile.acs.services.ActionUtilsWrapperJni;
import com.privotec.mobile.acs.services.ConsumableItem;
import com.privotec.mobile.acs.services.GameDataManagerWrapperJni;
import com.privotec.mobile.acs.services.IBannersServiceWrapper;
import com.privotec.mobile.acs.services.billing.InAppPurchaseServiceBase;
import com.privotec.mobile.acs.services.di.DI;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

public class InAppPurchaseTest extends AppTestSupport {

    /**
     * Reads back the game variables that the purchase service sets, where 0 means unpaid and 1
     * means paid in these assertions.
     */
    private final ActionUtilsWrapperJni game = new ActionUtilsWrapperJni();

    @Test
    public void productsBecomeGameVarsAndPurchasesAnswerUnpaid() throws Exception {
        MainActivity activity = startMainActivity();
        InAppPurchaseServiceBase purchases = ReflectionHelpers.getField(activity, "mInAppPurchaseService");
        for (String product : new String[] {"inAppProductFullVersion", "inAppProductRemoveAds", "inAppProduct_level2", "inAppProduct_pack", "inAppProduct_level3"}) {
            // Each listed product must have been pushed to the game as 0 at startup, and the
            // product name is the assertion message so a failure names it.
            assertTrue(product, gameCalls.contains("ActionUtilsWrapperJni.setVar " + product + " 0"));
        }
        // The third test relies on the coins product being consumable.
        assertTrue(purchases.productIsConsumable("inAppProduct_coins"));

        // With the network off, a purchase must end in the no-connection dialog and exactly one
        // refund call to the game. Idling the main looper lets the posted dialog appear before its
        // title is read.
        setNetwork(false);
        purchases.purchase("shop", "inAppProduct_level2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Internet Connection Not Found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(1, gameCalls.stream().filter(call -> call.equals("ActionUtilsWrapperJni.inAppPurchaseRefund")).count());

        // With the network back, the purchase still fails, as the dialog title shows. The refund
        // count rises from 1 to 2, and the product stays unpaid in both the game and the service.
        setNetwork(true);
        purchases.purchase("shop", "inAppProduct_level2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Can't make purchases", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(2, gameCalls.stream().filter(call -> call.equals("ActionUtilsWrapperJni.inAppPurchaseRefund")).count());
        assertEquals(0f, game.getVar("inAppProduct_level2"), 0);
        assertFalse(purchases.isPurchased("inAppProduct_level2"));
    }

    @Test
    public void markedPurchasesSetTheirProductsAndRemoveAdsHidesTheBanner() throws Exception {
        // The banner has to be shown here so that the remove-ads purchase later has a banner to
        // hide.
        startServer(new File("stubs/server"));
        MainActivity activity = startMainActivity();
        // the game shows the banner once the house ad (served by the stand-in server) is there
        final IBannersServiceWrapper banners = service(IBannersServiceWrapper.class);
        // show is retried inside await until the game hears onBannerShown, because the house ad
        // becomes available only after it is fetched.
        await(() -> {
            banners.show();
            return gameCalls.contains("PSDKBannersServiceDelegateJni.onBannerShown");
        });
        InAppPurchaseServiceBase purchases = ReflectionHelpers.getField(activity, "mInAppPurchaseService");

        // Buying level3 sets only its own variable at once, and ads stay active because this
        // purchase does not include remove-ads.
        purchases.markInAppAsPurchased("inAppProduct_level3");
        assertEquals(1f, game.getVar("inAppProduct_level3"), 0);
        assertTrue(purchases.isAdsActive());
        restartPurchases(activity);
        // After the saved purchases are reread, the pack that contains level3 is also reported as
        // bought.
        assertEquals("the parent of a bought sub-product", 1f, game.getVar("inAppProduct_pack"), 0);

        // Refunds arrive with store ids, not game product names. After these two refunds, level3
        // is back to 0 and the game has received a refund call.
        purchases.onItemPurchaseRefund("com.privotec.mpandroid_level3");
        purchases.onItemPurchaseRefund("com.privotec.mpandroid_pack");
        assertEquals(0f, game.getVar("inAppProduct_level3"), 0);
        assertTrue(gameCalls.contains("ActionUtilsWrapperJni.inAppPurchaseRefund"));

        // Checking that no hide has happened yet ties the later onBannerHidden to the pack
        // purchase.
        assertFalse(gameCalls.contains("PSDKBannersServiceDelegateJni.onBannerHidden"));
        // Buying the pack also sets the remove-ads variable, turns ads off and hides the shown
        // banner once the main looper runs.
        purchases.markInAppAsPurchased("inAppProduct_pack");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1f, game.getVar("inAppProductRemoveAds"), 0);
        assertFalse(purchases.isAdsActive());
        assertTrue(gameCalls.contains("PSDKBannersServiceDelegateJni.onBannerHidden"));
        // The saved user data keeps the purchase as the string "1" under the game product name.
        assertEquals("1", savedUserData().get("inAppProduct_pack"));
        restartPurchases(activity);
        // After a restart, level3 counts as bought again through its parent pack, even though it
        // was refunded above.
        assertEquals("a sub-product of a bought product", 1f, game.getVar("inAppProduct_level3"), 0);
    }

    @Test
    public void consumablePurchasesCountUpInScoresAndUserData() throws Exception {
        MainActivity activity = startMainActivity();
        InAppPurchaseServiceBase purchases = ReflectionHelpers.getField(activity, "mInAppPurchaseService");
        GameDataManagerWrapperJni scores = new GameDataManagerWrapperJni();
        // The coins score may already exist, so the test counts from its current value, or from 0
        // when it is absent.
        int before = scores.scoreExists("coins") ? scores.getScore("coins") : 0;

        // Each call adds one coin to the score and rewrites the saved coins item. With before = 0,
        // the score ends at 2 and the saved quantities read 1 and then 2.
        purchases.saveConsumablePurchaseInformation("inAppProduct_coins");
        ConsumableItem first = ConsumableItem.newConsumableItemFromString(savedUserData().get("coins"));
        purchases.saveConsumablePurchaseInformation("inAppProduct_coins");
        ConsumableItem second = ConsumableItem.newConsumableItemFromString(savedUserData().get("coins"));

        assertEquals(before + 2, scores.getScore("coins"));
        assertEquals(1, first.quantity);
        assertEquals(before + 2, second.quantity);
        // The second record's previous purchase date must equal the first record's current date,
        // which chains the two purchases.
        assertEquals(first.currentPurchaseDate, second.prevPurchaseDate);
        // The saved string must round-trip: serialising the parsed item gives back the same saved
        // text.
        assertEquals(savedUserData().get("coins"), second.consumableItemToString(second));
    }

    /** A new purchase service reads the saved purchases, as at the game's next start. */
    private void restartPurchases(MainActivity activity) {
        // Clears the four static maps that the service keeps across instances, so the next init
        // rebuilds them from saved data instead of reusing this run's entries.
        for (String name : new String[] {"mStoreToUserDataBidiMap", "mConsumablesStoreToUserDataBidiMap", "mStorePricesMap", "mPurchasedProducts"}) {
            ReflectionHelpers.<Map<?, ?>>getStaticField(InAppPurchaseServiceBase.class, name).clear();
        }
        // Runs init on the injected service for this activity so it rereads the saved purchases.
        DI.getRootInjector().getInstance(InAppPurchaseServiceBase.class).init(activity);
    }
}
