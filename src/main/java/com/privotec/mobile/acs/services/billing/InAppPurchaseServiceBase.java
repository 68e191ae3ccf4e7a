/*
 * Keeps in-app purchase state for the app: maps each store SKU (package name plus a lowercased
 * product key) to a user-data key, records which keys are purchased in a static map, persists
 * states through UserDataService and pushes them to native game variables through
 * ActionUtilsWrapperJni. init builds the maps once from the product config file and runs
 * updateParams. start then restores stored states, resolves the ads-only product key and registers
 * a connectivity receiver. A purchase goes from purchase to purchaseComplete or purchaseAmazon and
 * on to the main activity, and results come back through onItemPurchased or onItemPurchaseRefund
 * into setItemsState, which updates preferences, native variables, full-version and remove-ads
 * state and the banner. Nearly all state is static, so every instance shares it.
 */
package com.privotec.mobile.acs.services.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.google.inject.Inject;
import com.privotec.mobile.acs.services.ActionUtilsWrapperJni;
import com.privotec.mobile.acs.services.AnalyticsService;
import com.privotec.mobile.acs.services.ApplicationService;
import com.privotec.mobile.acs.services.BaseActivity;
import com.privotec.mobile.acs.services.ConfigurationService;
import com.privotec.mobile.acs.services.ConsumableItem;
import com.privotec.mobile.acs.services.GameDataManagerWrapperJni;
import com.privotec.mobile.acs.services.IBannersServiceWrapper;
import com.privotec.mobile.acs.services.ProgressDialogService;
import com.privotec.mobile.acs.services.RepositoryService;
import com.privotec.mobile.acs.services.S3Service;
import com.privotec.mobile.acs.services.UserDataService;
import com.privotec.mobile.acs.services.XmlService;
import com.privotec.mobile.acs.services.di.DI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.MapIterator;
import org.apache.commons.collections.bidimap.DualHashBidiMap;

public class InAppPurchaseServiceBase {

    /**
     * Set true at the end of restoreDatabase; updateParams lets the in-memory purchase map
     * override stored text only once this is true and the debug purchase flag is on.
     */
    public boolean mIsDatabaseRestored = false;
    protected static final String TAG = "InAppBilling";
    /**
     * User-data key of the ads-only product, built by initRemoveAdsOnlyProductName as the product
     * prefix, "_" and the configured id or "adsonly".
     */
    protected static String mInAppAdsOnlyProductId;
    /**
     * Store SKU of the purchase in progress, set by purchaseComplete and markInAppAsPurchasedImpl;
     * setItemsState falls back to it when handed a status string instead of a SKU.
     */
    public static String mSku = "_full_version";
    protected static String mInGameLocation = " ";

    /**
     * Non-consumable store SKU to user-data key; get maps SKU to key and getKey maps key back to
     * SKU. Because a bidi map keeps values unique, two SKUs cannot share one user-data key.
     */
    public static BidiMap mStoreToUserDataBidiMap = new DualHashBidiMap();
    public static BidiMap mConsumablesStoreToUserDataBidiMap = new DualHashBidiMap();
    /**
     * Insertion order is kept, so updateParams visits products in the order prepareProductKeys
     * added them; prices start as empty strings.
     */
    public static Map<String, String> mStorePricesMap = new LinkedHashMap<String, String>();
    /**
     * Consumable SKU to price label, seeded with "Buy" in prepareProductKeys.
     */
    public static Map<String, String> mConsumablesStorePricesMap = new HashMap<String, String>();
    /**
     * User-data key of a product to its prefixed sub-product keys, or to null when it has none.
     */
    protected static Map<String, Vector<String>> mSubProducts = new HashMap<String, Vector<String>>();
    /**
     * Reverse of mSubProducts: each prefixed sub-product key to the one parent key that lists it.
     */
    protected static Map<String, String> mParentProducts = new HashMap<String, String>();
    /**
     * User-data key to purchased flag; most checks treat a missing entry the same as false.
     */
    protected static Map<String, Boolean> mPurchasedProducts = new HashMap<String, Boolean>();

    /**
     * Item names (the SKU text after its first underscore) whose purchase also turns on remove-ads
     * in setItemsState.
     */
    protected static Vector<String> mRemoveAdsItems = new Vector<String>();
    /**
     * Set by init; logMessage, purchase, purchaseComplete and start dereference it, so init must
     * run before them.
     */
    public static BaseActivity mMainActivity = null;

    /**
     * When false, purchaseComplete refuses the purchase, purchase may take the purchaseAmazon
     * path, and the ads-only product can get a fallback price.
     */
    public static boolean mIsBillingSupported = false;

    /**
     * Static, so start's body runs at most once per process, whatever the instance.
     */
    private static boolean mStarted = false;

    public static boolean mRestoreRequestSent = false;

    public static String	mTestInAppFlag = null;

    /**
     * Key assigned to the first product read from the config; purchasing it marks every product
     * purchased.
     */
    public static String IN_APP_PRODUCT_FULL_VERSION   = "inAppProductFullVersion";
    /**
     * Key assigned to the second product read from the config; its flag drives isAdsActive and
     * banner hiding.
     */
    public static String IN_APP_PRODUCT_REMOVE_ADS	   = "inAppProductRemoveAds";
    public static String IN_APP_PRODUCT_PREFIX = "inAppProduct";
    public static String IN_APP_INFO_TYPE_PRICE = "price";
    public static String IN_APP_INFO_TYPE_DESCRIPTION = "description";

    public static String APP_START_TIME = "AppStartTime";
    public static String SCENE_NAME = "sceneName";
    public static String DIALOG_NAME = "dialogName";
    public static String INSTALLED_APPS = "installedApps";
    public static String SCENE_START_TIME = "sceneStartTime";
    public static String GAME_DURATION_TIME = "gameDuration";
    public static String NUMBER_OF_SESSIONS = "numOfSessions";
    public static String NUM_OF_PURCHASES = "numOfPurchases";
    public static String TIME_DIFF_BETWEEN_PURCHASES = "timeDiffBetweenCurrentAndPreviousPurchase";
    /**
     * String and float forms of the purchased state: preferences hold "0"/"1", native variables
     * hold 0/1.
     */
    public static String PURCHASED_ITEM_NO_STR = "0";
    public static String PURCHASED_ITEM_YES_STR = "1";
    public static float PURCHASED_ITEM_NO_FLOAT = 0;
    public static float PURCHASED_ITEM_YES_FLOAT = 1;

    @Inject
    private ConfigurationService configurationService;

    @Inject
    protected IBannersServiceWrapper bannerService;

    @Inject
    private RepositoryService repositoryService;
    @Inject
    protected AnalyticsService analyticsService;

    @Inject
    private S3Service s3Service;

    @Inject
    private ApplicationService applicationService;

    @Inject
    ProgressDialogService progressDialog;

    @Inject
    protected UserDataService userDataService;


    /**
     * Only when config "allProductsRemoveAds" is "yes" and the item is not the remove-ads key,
     * keeps remove-ads in step with other products: no change when the item's new state equals the
     * previous remove-ads state, a purchase turns remove-ads on, and a refund turns it off only if
     * no product in the store map is still purchased.
     */
    private void HandleAllProductsRemoveAdsFlag(String itemId, String itemPurchaseState,float state,Boolean wasPurchased,ActionUtilsWrapperJni jni)
    {
            String allProductsRemoveAdsFlag = configurationService.get("allProductsRemoveAds");
            if ((allProductsRemoveAdsFlag != null) && allProductsRemoveAdsFlag.equals("yes"))
            {
                if(!itemId.equals(IN_APP_PRODUCT_REMOVE_ADS))
                {
                    // Example: new state "1" with remove-ads already true, or "0" with it already
                    // false, needs no update.
                    if(itemPurchaseState.equals(PURCHASED_ITEM_YES_STR) && wasPurchased == Boolean.TRUE)
                    {

                    }else if(itemPurchaseState.equals(PURCHASED_ITEM_NO_STR) && wasPurchased == Boolean.FALSE)
                    {

                    }else
                    {
                        if(itemPurchaseState.equals(PURCHASED_ITEM_YES_STR))
                        {
                            setUserPreferences(IN_APP_PRODUCT_REMOVE_ADS, PURCHASED_ITEM_YES_STR);
                            mPurchasedProducts.put(IN_APP_PRODUCT_REMOVE_ADS, true);
                            setVar(jni, IN_APP_PRODUCT_REMOVE_ADS, state);
                        }else
                        {
                            // setItemsState has already written the refunded item as false, so the
                            // scan sees only the products still held, including remove-ads itself.
                            MapIterator it2 = mStoreToUserDataBidiMap.mapIterator();
                            Boolean anyPurchased = false;
                            while (it2.hasNext()) {
                                it2.next();
                                String userPurchasesId = (String)it2.getValue();
                                anyPurchased = mPurchasedProducts.get(userPurchasesId);
                                // Stops at the first true; if none is found, anyPurchased keeps
                                // the last value read, which is false or null.
                                if(anyPurchased != null && anyPurchased == Boolean.TRUE)
                                {
                                    break;
                                }
                            }

                            // A product that is still purchased keeps ads removed, so the refund
                            // leaves remove-ads on.
                            if(anyPurchased!= null && anyPurchased == Boolean.TRUE)
                            {
                                return;
                            }
                            setUserPreferences(IN_APP_PRODUCT_REMOVE_ADS, PURCHASED_ITEM_NO_STR);
                            mPurchasedProducts.put(IN_APP_PRODUCT_REMOVE_ADS, false);
                            setVar(jni, IN_APP_PRODUCT_REMOVE_ADS, state);
                        }
                    }
                }
            }
    }

    /**
     * True when every product except full version has true in mPurchasedProducts; a missing entry
     * fails the check, and an empty store map gives true. Example: with full version, remove-ads
     * and inAppProduct_x, both remove-ads and inAppProduct_x must be true.
     */
    private boolean allProductsPurchased()
    {
        MapIterator it2 = mStoreToUserDataBidiMap.mapIterator();

        String productId;
        while (it2.hasNext()) {
            it2.next();
            productId = (String)it2.getValue();
            if(productId.equals(IN_APP_PRODUCT_FULL_VERSION))
            {
                continue;
            }
            Boolean isPurchased = mPurchasedProducts.get(productId);
            if(isPurchased==null)
            {
                return false;
            }
            if( isPurchased == Boolean.FALSE){
                return false;
            }
        }

        return true;
    }

    /**
     * Example: product "inAppProduct_pack" with sub-product "a" maps to ["inAppProduct_a"], and
     * "inAppProduct_a" gets "inAppProduct_pack" as its parent. A null or empty list stores null
     * for the product.
     */
    private void buildSubProducts(String product, Vector<String> subProducts) {
        Vector<String> subProds = null;

        if (subProducts != null && !subProducts.isEmpty()) {
            subProds = new Vector<String>();

            for (String subProduct : subProducts) {
                String newSubProduct = IN_APP_PRODUCT_PREFIX +"_"+ subProduct;
                subProds.add(newSubProduct);

                mParentProducts.put(newSubProduct, product);
            }
        }

        mSubProducts.put(product, subProds);
    }

    /**
     * Text after the first underscore, e.g. "inAppProduct_gems" gives "gems"; with no underscore
     * indexOf returns -1, so the whole string is returned.
     */
    private static String getItemSuffix(String item)
    {
        return item.substring(item.indexOf("_") + 1, item.length());
    }

    /**
     * True means every product is treated as purchased. That holds when config
     * "shortCircuitPurchases" is "yes" in any case, when "store" is missing or names neither of
     * the two listed stores, or when "saleModel" is exactly "nonInApp" (case-sensitive here);
     * otherwise false.
     */
    private boolean isShortCircuitPurchases()
    {
        String shortCirctuitPurchases = configurationService.get("shortCircuitPurchases");
        if ((shortCirctuitPurchases == null) || (shortCirctuitPurchases.compareToIgnoreCase("yes") != 0))
        {
            String store = configurationService.get("store");
            // for no in apps sale model we always short circuit, for all stores.
            if ((store != null) && ((store.compareToIgnoreCase("amazon") == 0) || (store.compareToIgnoreCase("google") == 0)))
            {
                String saleModel = configurationService.get("saleModel");
                if (saleModel == null || (saleModel.compareTo("nonInApp") != 0))
                {
                    return false;
                }
            }

            return true;
        }

        return true;
    }

    /**
     * Decides from the sale model whether keyName counts as purchased: "nonInApp" (any case) gives
     * true for every key. "inAppAdsOnly" gives true only for keys other than remove-ads, full
     * version and the ads-only product, and only when the ads-only key is in the store map and has
     * a non-empty price.
     */
    private boolean saleModelInAppAdsOnly(String keyName)
    {
        // Lazily sets the ads-only key, since updateParams can call this before start has run
        // initRemoveAdsOnlyProductName.
        if (mInAppAdsOnlyProductId == null || mInAppAdsOnlyProductId.isEmpty())
        {
            initRemoveAdsOnlyProductName();
        }

        String saleModel = configurationService.get("saleModel");
        if (saleModel == null){
            return false;
        }
        else if (saleModel.compareToIgnoreCase("nonInApp") == 0	){
            //for no in apps sale model we always return true.
            return true;
        }
        else if (saleModel.compareToIgnoreCase("inAppAdsOnly") == 0){
            if(mStoreToUserDataBidiMap.getKey((mInAppAdsOnlyProductId))!=null){
                String value = getProductPriceAndCurrencyString(mInAppAdsOnlyProductId);
                if (value == null || value.isEmpty()){
                    logMessage("saleModel is configured to: 'inAppAdsOnly' but the product '" + mInAppAdsOnlyProductId+ "' is not configure at the store.");
                    return false;
                }
                else if(keyName.compareTo(IN_APP_PRODUCT_REMOVE_ADS)!=0 &&
                        keyName.compareTo(IN_APP_PRODUCT_FULL_VERSION)!=0 &&
                        keyName.compareTo(mInAppAdsOnlyProductId)!=0){
                    return true;
                }
            }
            else{
                logMessage("the product id: " + mInAppAdsOnlyProductId+ ", is not configured at the file MKStoreKitConfigs.plist");
                return false;
            }
        }

        return false;
    }

    /**
     * Writes the native variable and mirrors it in mPurchasedProducts; only exactly 1.0 is
     * recorded as purchased, so any other value counts as not purchased.
     */
    private void setVar(ActionUtilsWrapperJni iaUtils, String varName, float value)
    {
        iaUtils.setVar(varName, value);
        mPurchasedProducts.put(varName, (value == 1.0f) ? true : false);
    }

    /**
     * Marks the parent purchased once all its sub-products are, then repeats one level up.
     * Example: parent P with subs A and B, A=1 and B=0 returns early at B; once B=1, P is set to 1
     * and P's own parent is checked. A parent already at 1 stops the walk.
     */
    private void setVarForParentProducts(String product, ActionUtilsWrapperJni iaUtils) {
        String parentProduct = mParentProducts.get(product);

        if (parentProduct != null && iaUtils.getVar(parentProduct) != PURCHASED_ITEM_YES_FLOAT) {
            Vector<String> subPorducts = mSubProducts.get(parentProduct);

            if (subPorducts != null) {
                for (String subProduct : subPorducts) {
                    float value = iaUtils.getVar(subProduct);

                    // Only an exact 0 blocks the parent; a sub-product holding any other value
                    // does not.
                    if (value == PURCHASED_ITEM_NO_FLOAT) {
                        return;
                    }
                }
            }

            setVar(iaUtils, parentProduct, PURCHASED_ITEM_YES_FLOAT);
            setVarForParentProducts(parentProduct, iaUtils);
        }
    }

    /**
     * Sets every descendant of product to purchased, depth first; the sub-product lists must not
     * form a cycle, or the recursion does not end.
     */
    private void setVarForSubProducts(String product, ActionUtilsWrapperJni iaUtils) {
        Vector<String> subProducts = mSubProducts.get(product);

        if (subProducts != null) {
            for (String subProduct : subProducts) {
                setVar(iaUtils, subProduct, PURCHASED_ITEM_YES_FLOAT);
                setVarForSubProducts(subProduct, iaUtils);
            }
        }
    }

    /**
     * Default reports the activity result as not handled.
     */
    public boolean activityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void activityResumes()
    {
    }

    /**
     * Clears the in-memory purchase map and writes "0" for every user-data key containing
     * "inAppProduct", without saving here, then sends inAppPurchaseComplete to the native side.
     */
    public void clearData()
    {
        mPurchasedProducts.clear();
        Map<String, ?> userData = userDataService.getAll();
        for (Map.Entry<String, ?> entry : userData.entrySet())
        {
            if (entry.getKey().contains("inAppProduct"))
            {
                userDataService.put(entry.getKey(), PURCHASED_ITEM_NO_STR);
            }
        }

        ActionUtilsWrapperJni actionsUtils = new ActionUtilsWrapperJni();
        actionsUtils.inAppPurchaseComplete();
    }

    public void destroy()
    {
    }

    /**
     * Bucket label of total play time in minutes: stored game duration plus seconds since app
     * start, both in seconds. Example: 600 stored plus 150 in this session is 750 s, 12 minutes,
     * rounded down to 10, giving "10-15 MIN". Under 5 minutes gives one-minute buckets, 40 or more
     * gives "40+ MIN". Non-numeric stored values make Long.valueOf throw.
     */
    public String getGameDuration()
    {
        String strGameDuration = userDataService.get(GAME_DURATION_TIME);
        if (strGameDuration == null){
            return "Not available";
        }

        long gameDuration = Long.valueOf(strGameDuration);
        String strAppStartDuration = userDataService.get(APP_START_TIME);
        if (strAppStartDuration == null){
            return "Not available";
        }

        long applicationDuration = (System.currentTimeMillis() / 1000) - Long.valueOf(strAppStartDuration);
        long finalGameDurationMinutes = (gameDuration + applicationDuration) / 60;

        if (finalGameDurationMinutes < 5){
            return String.valueOf(finalGameDurationMinutes) + "-" + String.valueOf(finalGameDurationMinutes+1) + " MIN";
        }
        else if (finalGameDurationMinutes < 40){
            int i = 5;
            int minutesRounded = (int)finalGameDurationMinutes - (int)finalGameDurationMinutes%i;
            String minutesStr = String.valueOf(minutesRounded) + "-" + String.valueOf(minutesRounded + i) + " MIN";
            return minutesStr;
        }
        else{
            return "40+ MIN";
        }

    }

    /**
     * Pattern "EEEE_H" gives the full weekday name in the default locale and the 0-23 hour, e.g.
     * "Monday_14".
     */
    public String getLocalTime()
    {

        Calendar today = Calendar.getInstance();
        TimeZone tz = TimeZone.getDefault();
        today.setTimeZone(tz);

        SimpleDateFormat minimal = new SimpleDateFormat("EEEE_H");
        String result = minimal.format(today.getTime());
        return result;
    }

    /**
     * Takes a user-data key, finds its store SKU in the non-consumable map and falls back to the
     * consumable map; an unknown key gives null.
     */
    public String getProductPriceAndCurrencyString(String productId)
    {
        String currMapPrice;
        String itemName =  (String)mStoreToUserDataBidiMap.getKey(productId);
        if(itemName!=null){
            currMapPrice = mStorePricesMap.get(itemName);
        }
        else
        {
            itemName =  (String)mConsumablesStoreToUserDataBidiMap.getKey(productId);
            currMapPrice = mConsumablesStorePricesMap.get(itemName);
        }

        if (mStarted)
        {
            if ((currMapPrice == null) || (currMapPrice.isEmpty()))
            {
                // After start, with billing unsupported and no stored price, the ads-only product
                // gets a fixed price string, so saleModelInAppAdsOnly still sees a price.
                if ((mIsBillingSupported == false) && (productId.compareTo(mInAppAdsOnlyProductId) == 0))
                {
                    currMapPrice = "3.99$";
                }
            }
        }

        return currMapPrice;
    }

    /**
     * Seconds since the stored scene start time: under 300 gives one-minute buckets, e.g. 130 s
     * gives "2-3 MIN"; otherwise "5+ MIN".
     */
    public String getSceneDuration()
    {

        long currSceneDuration = System.currentTimeMillis() / 1000;

        String strOldSceneDuration = userDataService.get(SCENE_START_TIME);
        if (strOldSceneDuration == null){
            return "Not available";
        }

        long oldSceneDuration = Long.valueOf(strOldSceneDuration);
        long deltaDuration = currSceneDuration - oldSceneDuration;
        long deltaDurationSeconds = deltaDuration;

        if (deltaDurationSeconds < (5*60)){
            long minutes = deltaDurationSeconds/60;
            return minutes + "-" + String.valueOf(minutes+1) + " MIN";
        }
        else{
            return "5+ MIN";
        }
    }

    /**
     * Seconds since app start in buckets: "0-30 SEC", " 30-60 SEC" (with a leading space), then
     * "m-(m+1)MIN" with no space before MIN up to 10 minutes, e.g. 250 s gives "4-5MIN", then "10+
     * MIN".
     */
    public String getSessionDuration()
    {
        String appStartTime = userDataService.get(APP_START_TIME);
        if (appStartTime == null){
            return "Not available";
        }
        long appStartTimeLong =Long.valueOf(appStartTime);
        long currTime = System.currentTimeMillis() / 1000;
        long sessionDuration = currTime - appStartTimeLong;

        if((int)sessionDuration < 30)
        {
            return "0-30 SEC";
        }else if ((int)sessionDuration < 60)
        {
            return " 30-60 SEC";
        }else if((int)sessionDuration/60<10)
        {
            int sessionDunationMinutes = (int)sessionDuration/60;
            return String.valueOf(sessionDunationMinutes) + "-" + String.valueOf(sessionDunationMinutes+1) + "MIN";
        }
        else
        {
            return "10+ MIN";
        }

    }

    protected String getUserPreferences(String key)
    {
        return userDataService.get(key);
    }

    /**
     * Must run before start; prepareProductKeys returns early once the store map is filled, so
     * later calls only replace the activity.
     */
    public void init(BaseActivity mainActivity)
    {
        mMainActivity = mainActivity;
        prepareProductKeys();
    }

    /**
     * Example: no configured id gives "inAppProduct_adsonly"; id "x" gives "inAppProduct_x".
     */
    public void initRemoveAdsOnlyProductName()
    {
        String inAppAdsOnlyProductId = configurationService.get("inAppAdsOnlyProductId");
        if (inAppAdsOnlyProductId == null || inAppAdsOnlyProductId.isEmpty())
        {
            mInAppAdsOnlyProductId = IN_APP_PRODUCT_PREFIX + "_" + "adsonly";
        }
        else
        {
            mInAppAdsOnlyProductId = IN_APP_PRODUCT_PREFIX + "_" + inAppAdsOnlyProductId;
        }
    }

    /**
     * Ads show unless purchases are short-circuited or remove-ads is recorded as true; a missing
     * entry means ads are shown.
     */
    public boolean isAdsActive()
    {
        if (isShortCircuitPurchases())
        {
            return false;
        }

        Boolean removeAds = mPurchasedProducts.get(IN_APP_PRODUCT_REMOVE_ADS);
        if (removeAds == null || removeAds == Boolean.FALSE)
        {
            return true;
        }

        return false;
    }

    /**
     * Consumables never count as purchased. For other keys, owning every product is enough;
     * otherwise the answer comes from the activity's isPurchasedImpl, and with no activity it is
     * false.
     */
    public boolean isPurchased(String id)
    {
        if (!productIsConsumable(id))
        {
            if (allProductsPurchased()) {
                return true;
            }

            if(mMainActivity!=null)
            {
                return mMainActivity.isPurchasedImpl(id);
            }else
            {
                return false;
            }
        }
        return false;
    }

    /**
     * Short-circuit mode reports everything as purchased; otherwise only a stored true counts.
     */
    public boolean isPurchasedImpl(String id)
    {
        if (isShortCircuitPurchases())
        {
            return true;
        }

        Boolean value = mPurchasedProducts.get(id);
        if (value != null && value == Boolean.TRUE)
        {
            return true;
        }

        return false;
    }

    public boolean isStarted()
    {
        return mStarted;
    }

    /**
     * Builds parallel parameter-name and value lists and logs them twice: once under the generic
     * purchase event and once under a prefix plus ": " plus the product key (empty when null).
     */
    public void logAnalyticsForPurchase(String productKey, String productName)
    {
        String productKeyFinal;
        if (productKey == null)
        {
            productKeyFinal = "";
        }
        else{
            productKeyFinal = productKey;
        }
        String analyticsPurchaseEventName = AnalyticsService.FLURRY_EVENT_INAPP_PURCHASE_PREFIX + ": " + productKeyFinal;
        String numOfSessionsVal = userDataService.get(NUMBER_OF_SESSIONS);
        if (numOfSessionsVal == null)
        {
            numOfSessionsVal = "Not available";
        }
        else if (Integer.parseInt(numOfSessionsVal) > 30)
        {
            numOfSessionsVal = "30+";
        }
        String sceneName = userDataService.get(SCENE_NAME);
        String dialogName = userDataService.get(DIALOG_NAME);
        String apperAnaliticsEventName;
        String multipeProductsAttribute;

        // Must run before updateTimeBetweenPurchases, which reads the incremented counter: 0 there
        // only logs, and 1 records the first purchase time.
        multipeProductsAttribute = updateUserPurchasesCounter();
        apperAnaliticsEventName =  AnalyticsService.FLURRY_EVENT_ON_PURCHASE;

        List<String> eventList = new ArrayList<String>();
        List<String> valuesList = new ArrayList<String>();

        eventList.add(AnalyticsService.FLURRY_PARAM_NUM_SESSION_ACTIVATION);
        valuesList.add(numOfSessionsVal);

        eventList.add(AnalyticsService.FLURRY_PARAM_SESSION_DURATION);
        valuesList.add(getSessionDuration());

        eventList.add(AnalyticsService.FLURRY_PARAM_GAME_DURATION);
        valuesList.add(getGameDuration());

        eventList.add(AnalyticsService.FLURRY_PARAM_LOCAL_TIME);
        valuesList.add(getLocalTime());

        eventList.add(AnalyticsService.FLURRY_EVENT_MULTIPLE_PURCHASE);
        valuesList.add(multipeProductsAttribute);

        eventList.add(AnalyticsService.FLURRY_EVENT_SCENE_DIALOG_PREFIX);
        // A missing scene or dialog name shows up as "null" in this value through string
        // concatenation.
        valuesList.add(sceneName + "_" + dialogName);

        eventList.add(AnalyticsService.FLURRY_EVENT_SCENE_DURATION);
        valuesList.add(getSceneDuration());

        String timeDiffBetweenPurchases = updateTimeBetweenPurchases();
        // Only this parameter shortens "Not available" to "NA".
        if (timeDiffBetweenPurchases.equals("Not available"))
            timeDiffBetweenPurchases = "NA";

        eventList.add(AnalyticsService.FLURRY_PARAM_TIME_DIFF_PURCHASES);
        valuesList.add(timeDiffBetweenPurchases);

        eventList.add(AnalyticsService.FLURRY_PARAM_DEVICE_MODEL);
        valuesList.add(android.os.Build.MODEL);

        eventList.add(AnalyticsService.FLURRY_PARAM_DEVICE_SYSTEM_VERSION);
        valuesList.add(android.os.Build.VERSION.RELEASE);

        // Replaces the injected field with the root injector's instance, which
        // logAnalyticsForPurchaseConsumableItem then also uses.
        analyticsService = DI.getRootInjector().getInstance(AnalyticsService.class);
        analyticsService.logEventWithParamsDict(apperAnaliticsEventName, eventList, valuesList, false);

        analyticsService.logEventWithParamsDict(analyticsPurchaseEventName, eventList, valuesList, false);
    }

    /**
     * Logs a consumable purchase; item is the prefixed user-data key, while the stored
     * ConsumableItem record lives under the suffix key that saveConsumablePurchaseInformation
     * writes, so count and time between purchases are only added once that record exists.
     */
    public void logAnalyticsForPurchaseConsumableItem(String item)
    {
        String analyticsPurchaseEventName = AnalyticsService.FLURRY_EVENT_INAPP_CONSUMABLE_ITEM_PURCHASE_PREFIX + ": " + item;
        logMessage("log analytic for consumable: " + item);

        List<String> eventList = new ArrayList<String>();
        List<String> valuesList = new ArrayList<String>();
        eventList.add(AnalyticsService.FLURRY_PARAM_DEVICE_MODEL);
        valuesList.add(android.os.Build.MODEL);

        eventList.add(AnalyticsService.FLURRY_PARAM_GAME_DURATION);
        valuesList.add(getGameDuration());

        eventList.add(AnalyticsService.FLURRY_PARAM_DEVICE_SYSTEM_VERSION);
        valuesList.add(android.os.Build.VERSION.RELEASE);

        String sceneName = userDataService.get(SCENE_NAME);
        String dialogName = userDataService.get(DIALOG_NAME);

        eventList.add(AnalyticsService.FLURRY_EVENT_SCENE_DIALOG_PREFIX);
        valuesList.add(sceneName + "_" + dialogName);

        item = getItemSuffix(item);
        String strConsumableItem = userDataService.get(item);
        if(strConsumableItem != null && !strConsumableItem.isEmpty())
        {
            ConsumableItem consumableItem = ConsumableItem.newConsumableItemFromString(strConsumableItem);
            Integer quantity = consumableItem.quantity;
            eventList.add(AnalyticsService.FLURRY_PARAM_CONSUMABLE_COUNT);
            valuesList.add(quantity.toString());

            String diffTime = consumableItem.getTimeDifferenceBetweenPurchases();
            eventList.add(AnalyticsService.FLURRY_PARAM_CONSUMABLE_GAME_TIME_BETWEEN_PURCHASES);
            valuesList.add(diffTime);
        }

        analyticsService.logEventWithParamsDict(analyticsPurchaseEventName, eventList, valuesList, false);
    }

    /**
     * Requires mMainActivity; prints to standard output only when the activity enables logging.
     */
    public void logMessage(String message)
    {
        if(mMainActivity.isLogEnable()){
            System.out.println(message);
        }
    }

    /**
     * Routes through the activity so its markInAppAsPurchasedImpl runs; with no activity nothing
     * happens.
     */
    public void markInAppAsPurchased(String item){
        if(mMainActivity!=null)
        {
            mMainActivity.markInAppAsPurchasedImpl(item);
        }
    }

    /**
     * Turns a user-data key into its store SKU, checking non-consumables first, then consumables.
     * A consumable SKU is not found in the map setItemsState reads, so for consumables the call
     * changes no state.
     */
    public void markInAppAsPurchasedImpl(String item){
        mSku = (String) mStoreToUserDataBidiMap.getKey(item);

        if(mSku==null){
            mSku = (String) mConsumablesStoreToUserDataBidiMap.getKey(item);
        }
        onItemPurchased(mSku);
    }

    /**
     * Refund writes state "0" but keeps the banner as it is.
     */
    public void onItemPurchaseRefund(String sku)
    {
        setItemsState(sku, PURCHASED_ITEM_NO_STR, PURCHASED_ITEM_NO_FLOAT, false, true, false);
    }

    /**
     * Purchase writes state "1", allows the banner to be hidden and signals completion to the
     * native side.
     */
    public void onItemPurchased(String sku)
    {
        setItemsState(sku, PURCHASED_ITEM_YES_STR, PURCHASED_ITEM_YES_FLOAT, true, false, false);
    }

    /**
     * Builds the product maps once: the config parse returns product keys with their sub-product
     * names plus a list of consumable ids, and a separate file lists the remove-ads item names.
     * Product roles follow iteration order: the first entry is full version, the second
     * remove-ads, and the rest use the product prefix, "_" and the key.
     */
    protected void prepareProductKeys()
    {
        if (!mStoreToUserDataBidiMap.isEmpty())
        {
            return;
        }
        String filename = "MKStoreKitConfigs.plist";
        Map<String, Vector<String> > productList = null;
        Vector<String> consumableVector = null;
        if(repositoryService!=null)
        {
            String resolvedFilename = repositoryService.resolveFilename(filename);
            if (resolvedFilename != null)
            {
                Pair<Map<String, Vector<String>>,Vector<String>> itemsListPair = XmlService.getInAppItemsIDsUsingParser(resolvedFilename);
                if(itemsListPair!=null)
                {
                    productList = itemsListPair.first;
                    consumableVector = itemsListPair.second;

                    // Handle the RemoveAds items configuration for "All products remove ads" feature.
                    String removeAdsFilename = "RemoveAds.plist";
                    String resolvedRemoveAdsFilename =
                            repositoryService.resolveFilename(removeAdsFilename);
                    if (resolvedRemoveAdsFilename != null) {
                        mRemoveAdsItems =
                                XmlService.getRemoveAdsInAppItemsIDsUsingParser(resolvedRemoveAdsFilename);
                    }
                }
            }
        }

        if (productList == null) {
            // On failure the maps stay empty, so a later init call tries the parse again.
            System.out.println("in app purchase: error parsing MKStoreKitConfigs.plist");
        }else{
            // A single-product list gains a "removeads" entry with no sub-products, giving the
            // loop a second product.
            if (1 == productList.size()){
                // no in apps feature
                productList.put("removeads", null);
            }

            int pos = 0;
            Context mContext = applicationService.getContext();
            String packageName = mContext.getPackageName();
            for (Map.Entry<String, Vector<String> > entry : productList.entrySet())
            {
                String firstFiledName = entry.getKey();
                // Example: package "com.example.game" and key "Coins" give SKU
                // "com.example.game_coins".
                String itemName = packageName + "_" + firstFiledName.toLowerCase(Locale.getDefault());
                String userDataItemName = null;
                if (pos == 0)
                {
                    userDataItemName = IN_APP_PRODUCT_FULL_VERSION;
                }
                else if (pos == 1)
                {
                    userDataItemName = IN_APP_PRODUCT_REMOVE_ADS;
                }
                else
                {
                    userDataItemName = IN_APP_PRODUCT_PREFIX + "_" + firstFiledName;
                }

                pos++;

                mStoreToUserDataBidiMap.put(itemName, userDataItemName);
                mStorePricesMap.put(itemName, "");
                buildSubProducts(userDataItemName, entry.getValue());
            }

            // Example: consumable id "a.b.Gems" uses its last dot segment, giving SKU package plus
            // "_gems" and user-data key "inAppProduct_Gems"; case is lowered only in the SKU.
            if(consumableVector!=null)
            {
                for (String item: consumableVector)
                {
                    String[] pieces = item.split("\\.");
                    String index = pieces[pieces.length - 1];
                    String itemName = packageName + "_" + index.toLowerCase(Locale.getDefault());
                    mConsumablesStorePricesMap.put(itemName, "Buy");
                    mConsumablesStoreToUserDataBidiMap.put(itemName, IN_APP_PRODUCT_PREFIX + "_" + (index));
                }
            }

            //Update game data
            updateParams();
        }
    }

    /**
     * Takes a user-data key, not a store SKU.
     */
    public boolean productIsConsumable(String itemsName)
    {
        return (mConsumablesStoreToUserDataBidiMap.containsValue(itemsName));
    }

    /**
     * item is a user-data key. The debug purchase flag marks it purchased at once with no store
     * call. Without network the native side gets a refund signal and the user a message. Otherwise
     * the purchaseAmazon path is taken only when billing is unsupported and the configured store
     * matches the name checked here; every other case goes to purchaseComplete.
     */
    public void purchase(String location, String item)
    {
        String store = configurationService.get("store");
        mInGameLocation = location;
        if(configurationService.isInAppPurchaseDebug())
        {
            markInAppAsPurchased(item);
            return;
        }

        if (!s3Service.hasNetwork())
        {

            ActionUtilsWrapperJni actionsUtils = new ActionUtilsWrapperJni();
            actionsUtils.inAppPurchaseRefund();
            mMainActivity.showMessageBox(no_internet_title,no_internet_message);
            String itemName =  (String)mStoreToUserDataBidiMap.getKey(item);
            if(itemName==null)
            {
                itemName =  (String)mConsumablesStoreToUserDataBidiMap.getKey(item);
            }
            return;
        } else {
            if ((mIsBillingSupported == false) && (store.compareToIgnoreCase("amazon") == 0) )
            {
                purchaseAmazon(item);
            }
            else{
                purchaseComplete(item);
            }
        }

    }

    /**
     * Does the purchase in an InAppPurchaseServiceBaseClosure2 created with this service and the
     * item, then started.
     */
    public void purchaseAmazon(String item){
        new InAppPurchaseServiceBaseClosure2(this, item).start();
    }

    /**
     * With billing unsupported the native side gets a refund signal and the user an info message
     * with help link. Otherwise the SKU is stored in mSku before the activity's purchase call,
     * because setItemsState falls back to mSku when a result arrives as a status string.
     */
    public void purchaseComplete(String item)
    {
        if (!mIsBillingSupported)
        {
            ActionUtilsWrapperJni actionsUtils = new ActionUtilsWrapperJni();
            actionsUtils.inAppPurchaseRefund();

            mMainActivity.showInfoMessage(billing_not_supported_title, billing_not_supported_message, help_url);
            String itemName =  (String)mStoreToUserDataBidiMap.getKey(item);
            if(itemName==null)
            {
                itemName =  (String)mConsumablesStoreToUserDataBidiMap.getKey(item);
            }
        } else {
            mSku = (String) mStoreToUserDataBidiMap.getKey(item);
            if(mSku == null){
                mSku = (String) mConsumablesStoreToUserDataBidiMap.getKey(item);
            }
            mMainActivity.purchase();
        }
    }

    public void purchaseImpl()
    {
    }

    protected void registerObservers()
    {
    }

    /**
     * Runs its loop only when no full-version preference exists: every product key lacking a
     * preference is written as "0", each stored state is loaded into the map, and short-circuit
     * mode overrides all to true in memory without changing preferences. When the preference
     * already exists, the map is filled later by updateParams.
     */
    protected void restoreDatabase()
    {
        String text = getUserPreferences(IN_APP_PRODUCT_FULL_VERSION);
        if (text == null)
        {
            MapIterator it2 = mStoreToUserDataBidiMap.mapIterator();

            while (it2.hasNext()) {
                it2.next();
                String key = (String)it2.getValue();

                text = getUserPreferences(key);
                if (text == null)
                {
                    setUserPreferences(key, PURCHASED_ITEM_NO_STR);
                    mPurchasedProducts.put(key, false);
                }
                else {
                    mPurchasedProducts.put(key, (text.compareTo(PURCHASED_ITEM_YES_STR)==0));
                }
                if (isShortCircuitPurchases()){
                    mPurchasedProducts.put(key, true);
                }

            }
            saveUserPreferences();
        }
        mIsDatabaseRestored = true;
    }

    /**
     * Increments a native score named by the item suffix, creating it at 0 first, then stores a
     * ConsumableItem record under the same suffix. Example: "inAppProduct_gems" with score "gems"
     * at 2 becomes 3. The first record starts with quantity 1; later records shift the current
     * purchase date into the previous one. Saves at once.
     */
    public void saveConsumablePurchaseInformation(String item)
    {
        long currentPurchaseDate = System.currentTimeMillis() / 1000;

        logMessage("save consumable purchase information: " + item);
        String itemWithoutPrefix = getItemSuffix(item);
        GameDataManagerWrapperJni gameDataManager = new GameDataManagerWrapperJni();
        if(!gameDataManager.scoreExists(itemWithoutPrefix))
        {
            gameDataManager.setScore(itemWithoutPrefix, 0);
        }

        int quantity = gameDataManager.getScore(itemWithoutPrefix) + 1;
        gameDataManager.setScore(itemWithoutPrefix, quantity);
        String strConsumableItem = userDataService.get(itemWithoutPrefix);
        String strConsumableItemValue;
        ConsumableItem consumableItem;
        if(TextUtils.isEmpty(strConsumableItem))
        {
            consumableItem = new ConsumableItem(item, item, currentPurchaseDate, 1, currentPurchaseDate);
            strConsumableItemValue = consumableItem.consumableItemToString(consumableItem);
        }
        else
        {

            consumableItem = ConsumableItem.newConsumableItemFromString(strConsumableItem);
            consumableItem.quantity = quantity;
            consumableItem.prevPurchaseDate = consumableItem.currentPurchaseDate;
            consumableItem.currentPurchaseDate = currentPurchaseDate;
            strConsumableItemValue = consumableItem.consumableItemToString(consumableItem);
        }
        userDataService.put(itemWithoutPrefix, strConsumableItemValue);
        userDataService.save();
    }

    protected void saveUserPreferences()
    {
        userDataService.save();
    }

    /**
     * Applies a purchase state to the product whose store SKU is inSku. The full-version key or a
     * purchase of the ads-only product sets every product; any other product changes only while
     * full version is not owned, and then full version is re-derived. It also handles remove-ads
     * items, saves, signals the native side unless told to skip, and may hide the banner.
     */
    protected void setItemsState(String inSku, String itemPurchaseState, float state, boolean purchased, boolean keepBanner, boolean skipInAppPurchaseComplete)
    {
        Boolean wasPurchased = false;
        String sku = inSku;

        // Store status strings carry no SKU, so the SKU recorded in mSku is used instead.
        if (sku.contains("purchased") || sku.contains("refunded") || sku.contains("canceled")){
            sku = mSku;
        }

        // Consumables and unknown SKUs are not in this map, so they return before any change or
        // native signal.
        String itemName =  (String)mStoreToUserDataBidiMap.get(sku);

        if(itemName ==null)
        {
            return;
        }

        // Short-circuit mode forces the purchased path and allows the banner to be hidden,
        // whatever the caller passed.
        boolean isShortCurcuitPurchases = isShortCircuitPurchases();
        if (isShortCurcuitPurchases)
        {
            keepBanner = false;
            purchased = true;
        }

        // Get previous product 'remove ads' purchased state to use at the end in order to update the ads.
        wasPurchased = mPurchasedProducts.get(IN_APP_PRODUCT_REMOVE_ADS);

        // wasPurchased, read just above, is the remove-ads state before this call;
        // HandleAllProductsRemoveAdsFlag and the banner check at the end compare against it.
        ActionUtilsWrapperJni actionsUtils = new ActionUtilsWrapperJni();

        // Example: SKU "com.example.game_noads" gives "noads", checked against the remove-ads
        // list; that list is matched by the text after the first underscore.
        String inAppItemName = sku.substring(sku.indexOf('_') + 1);
        if (mRemoveAdsItems != null && mRemoveAdsItems.contains(inAppItemName)) {
            if (itemPurchaseState.compareTo(PURCHASED_ITEM_YES_STR) == 0) {
                // Purchasing a "remove ads" product - set preference to YES
                setUserPreferences(IN_APP_PRODUCT_REMOVE_ADS, PURCHASED_ITEM_YES_STR);
                mPurchasedProducts.put(IN_APP_PRODUCT_REMOVE_ADS, true);
                setVar(actionsUtils, IN_APP_PRODUCT_REMOVE_ADS, PURCHASED_ITEM_YES_FLOAT);

                // Switches on the config flag that HandleAllProductsRemoveAdsFlag checks, so later
                // refunds follow its rules.
                configurationService.set("allProductsRemoveAds", "yes");
            }
        }

        // The ads-only product goes to the all-items branch only when purchased; its refund is
        // handled here like any single product.
        if (!itemName.contains(IN_APP_PRODUCT_FULL_VERSION) &&
                (itemName.compareTo(mInAppAdsOnlyProductId)!=0 ||
                        itemPurchaseState.compareTo(PURCHASED_ITEM_YES_STR)!=0))
        {
            // While full version is owned, single-item changes are ignored, so a refund of one
            // part cannot undo it.
            Boolean isFullVersionPurchased = mPurchasedProducts.get(IN_APP_PRODUCT_FULL_VERSION);
            if (isFullVersionPurchased == null || isFullVersionPurchased == Boolean.FALSE)
            {
                setUserPreferences(itemName, itemPurchaseState);
                // Short-circuit records true even when the written state is "0".
                Boolean value = isShortCurcuitPurchases ||
                        (itemPurchaseState.compareTo(PURCHASED_ITEM_YES_STR) == 0);

                mPurchasedProducts.put(itemName, value);

                setVar(actionsUtils, itemName, state);

                HandleAllProductsRemoveAdsFlag(itemName, itemPurchaseState, state, wasPurchased, actionsUtils);//Handles the "All products remove ads" feature.

                // Full version follows from owning every other product, so buying the last missing
                // part also sets it.
                if(allProductsPurchased())
                {
                    setVar(actionsUtils, IN_APP_PRODUCT_FULL_VERSION, PURCHASED_ITEM_YES_FLOAT);
                }
                else
                {
                    setVar(actionsUtils, IN_APP_PRODUCT_FULL_VERSION, PURCHASED_ITEM_NO_FLOAT);
                }
            }
        }
        else // full version - update all items
        {
            // Full version, or the ads-only purchase, writes the same state to every product key.
            MapIterator it2 = mStoreToUserDataBidiMap.mapIterator();

            while (it2.hasNext()) {
                it2.next();
                String key = (String)it2.getValue();

                setUserPreferences(key, itemPurchaseState);
                Boolean value = isShortCurcuitPurchases ||
                        (itemPurchaseState.compareTo(PURCHASED_ITEM_YES_STR) == 0);
                mPurchasedProducts.put(key, value);

                setVar(actionsUtils, key, state);
            }
        }
        saveUserPreferences();

        // updateParams passes true here so restoring states sends no purchase or refund signals;
        // "contains" treats any state holding "1" as a purchase.
        if (!skipInAppPurchaseComplete) {
            if (itemPurchaseState.contains(PURCHASED_ITEM_YES_STR)){
                actionsUtils.inAppPurchaseComplete();
            }
            else{
                actionsUtils.inAppPurchaseRefund();
            }
        }

        // If the banner should be hidden, but wasn't hidden - make sure to hide it.
        Boolean isRemoveAdsPurchased = mPurchasedProducts.get(IN_APP_PRODUCT_REMOVE_ADS);
        // Hides the banner when remove-ads is unknown, or when it now equals purchased and either
        // a previous state existed or it changed. Example: buying remove-ads (now true, purchased
        // true, previous false) hides it; a refund matches too, but keepBanner is true then, so
        // the banner stays.
        if (isRemoveAdsPurchased == null ||
                (isRemoveAdsPurchased == purchased &&
                (wasPurchased != null || isRemoveAdsPurchased != wasPurchased)))
        {
            if (!keepBanner) {
                bannerService.hide();
            }
        }
    }

    /**
     * Changes only the in-memory store; saveUserPreferences persists it.
     */
    protected void setUserPreferences(String key, String value)
    {
        userDataService.put(key, value);
    }

    /**
     * Order matters: restoreDatabase loads stored states before the ads-only key is set and the
     * connectivity receiver registered on the activity set by init. With devRightsTest every
     * product is marked purchased in memory, user data is saved, then updateParams pushes states
     * to the native side.
     */
    public void start(boolean devRightsTest)
    {
        if (!mStarted)
        {
            mStarted = true;

            restoreDatabase();

            initRemoveAdsOnlyProductName();

            mMainActivity.registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

            // for developer right we make all products to be considered as purchased.
            if (devRightsTest)
            {
                MapIterator it2 = mStoreToUserDataBidiMap.mapIterator();

                while (it2.hasNext()) {
                    it2.next();
                    String key = (String)it2.getValue();

                    mPurchasedProducts.put(key, true);
                }

                saveUserPreferences();
                updateParams();
            }
        }
    }

    public void stop()
    {
    }

    /**
     * Two passes over products in config order. The first decides each product: short-circuit or
     * an owned ads-only product, the sale-model rule, or stored text without "0" means purchased,
     * applied through setItemsState with native signals skipped; otherwise the variable is set to
     * 0. The second propagates owned states to sub-products and parents.
     */
    public void updateParams()
    {
        ActionUtilsWrapperJni actionsUtils = new ActionUtilsWrapperJni();

        // Owning the ads-only product makes the first pass treat every product as purchased, the
        // same as short-circuit mode.
        boolean noInAppsPurchased = isShortCircuitPurchases();
        if (!noInAppsPurchased) {
            String text = getUserPreferences(mInAppAdsOnlyProductId);
            if (text != null && text.compareTo(PURCHASED_ITEM_YES_STR) == 0)
            {
                noInAppsPurchased = true;
            }
        }

        GameDataManagerWrapperJni gameDataManagerWrapperJni = new GameDataManagerWrapperJni();

        for (Map.Entry<String, String> mapItem : mStorePricesMap.entrySet())
        {
            String itemNameUserData = (String)mStoreToUserDataBidiMap.get(mapItem.getKey());
            String text = getUserPreferences(itemNameUserData);
            // In purchase debug mode after restore, the in-memory state replaces stored text, so
            // debug purchases survive this refresh.
            if (configurationService.isInAppPurchaseDebug() && mIsDatabaseRestored)
            {
                String itemName =  (String)mStoreToUserDataBidiMap.get(mapItem.getKey());
				Boolean b = mPurchasedProducts.get(itemName);
				if (b != null)
				{
                    if (b)
                    {
                        text = PURCHASED_ITEM_YES_STR;
                    }
                    else
                    {
                        text = PURCHASED_ITEM_NO_STR;
                    }
				}
            }
            // For products other than full version and remove-ads, a native score of exactly 1
            // under the product key counts as purchased even if the preference says otherwise.
            if(!itemNameUserData.equalsIgnoreCase(IN_APP_PRODUCT_FULL_VERSION) && !itemNameUserData.equalsIgnoreCase(IN_APP_PRODUCT_REMOVE_ADS))
            {
                //check INAPP persistence with gameDataManager
                if(gameDataManagerWrapperJni.scoreExists(itemNameUserData)) {
                    if (gameDataManagerWrapperJni.getScore(itemNameUserData) == 1) {
                        text = PURCHASED_ITEM_YES_STR;
                    } }
            }

            // Example: no stored text, no short-circuit and no sale-model rule give variable 0;
            // text "1" gives 1 and a setItemsState call.
            if (noInAppsPurchased || saleModelInAppAdsOnly(itemNameUserData) || (text != null && !text.contains(PURCHASED_ITEM_NO_STR)))
            {
                setVar(actionsUtils, itemNameUserData, PURCHASED_ITEM_YES_FLOAT);
                setItemsState(mapItem.getKey(), PURCHASED_ITEM_YES_STR, PURCHASED_ITEM_YES_FLOAT, true, false, true);

            }
            else
            {
                setVar(actionsUtils, itemNameUserData, PURCHASED_ITEM_NO_FLOAT);
            }

        }

        // Reads preferences again, so states that setItemsState wrote in the first pass are what
        // decide the propagation here.
        for (Map.Entry<String, String> mapItem : mStorePricesMap.entrySet())
        {
            String itemNameUserData = (String)mStoreToUserDataBidiMap.get(mapItem.getKey());
            String text = getUserPreferences(itemNameUserData);
            if (noInAppsPurchased || (text != null && text.contains(PURCHASED_ITEM_YES_STR)))
            {
                setVarForSubProducts(itemNameUserData, actionsUtils);
                setVarForParentProducts(itemNameUserData, actionsUtils);
            }

        }

    }

    /**
     * Returns minutes since the previous purchase in 5-minute buckets up to 40 and stores now as
     * the new previous time; despite its name, the stored value is a timestamp in seconds.
     * Example: previous 1000, now 1900 is 900 s, 15 minutes, giving "15-20 MIN". A count of 1 only
     * records the time. Nothing is saved here.
     */
    public String updateTimeBetweenPurchases()
    {
        long currPurchaseDate = System.currentTimeMillis() / 1000;
        String numOfPurchases = userDataService.get(NUM_OF_PURCHASES);
        if (numOfPurchases == null){
            return "Not available";
        }

        int numOfProducts = Integer.valueOf(numOfPurchases);
        if (numOfProducts == 0){
            Log.d("InAppPurchasesServiceBase", "InAppPurchasesServiceBase::updateTimeBetweenPurchases call to updateUserPurchasesCounter before updateTimeBetweenPurchases !");
            return "Not available";
        }
        else if (numOfProducts == 1)
        {
            //this is the user first purchase and we don't have any time to Extract
            userDataService.put(TIME_DIFF_BETWEEN_PURCHASES, String.valueOf(currPurchaseDate));
            return "Not available";
        }

        String prevPurchaseDateStr = userDataService.get(TIME_DIFF_BETWEEN_PURCHASES);
        if (prevPurchaseDateStr == null){
            return "Not available";
        }
        long prevPurchaseDate = Long.valueOf(prevPurchaseDateStr);
        //store the new Current date time in Previous Purchases date time
        userDataService.put(TIME_DIFF_BETWEEN_PURCHASES, String.valueOf(currPurchaseDate));
        long diffTime = currPurchaseDate - prevPurchaseDate;

        int diffTimeMinutes = (int)diffTime / 60;
        if (diffTimeMinutes < 40){
            int i = 5;
            int minutesRounded = diffTimeMinutes - diffTimeMinutes%i;
            String minutesStr = String.valueOf(minutesRounded) + "-" + String.valueOf(minutesRounded + i) + " MIN";
            return minutesStr;
        }
        else{
            return "40+ MIN";
        }
    }

    /**
     * Adds one to the stored purchase count and returns the new count as a string. This method
     * never creates the key, so with no stored count both this and updateTimeBetweenPurchases
     * report "Not available".
     */
    public String updateUserPurchasesCounter()
    {
        String numOfPurchase = userDataService.get(NUM_OF_PURCHASES);
        if (numOfPurchase == null){
            return "Not available";
        }
        //add 1 to the number of purchases
        int numOfPurchasesInt = Integer.valueOf(numOfPurchase);
        numOfPurchasesInt++;
        String resultStr = String.valueOf(numOfPurchasesInt);
        userDataService.put(NUM_OF_PURCHASES, resultStr);
        return resultStr;
    }

    // Listens for connectivity changes
    private BroadcastReceiver mConnReceiver = new InAppPurchaseServiceBaseClosure(this);

    /**
     * Title and message shown by purchaseComplete when billing is unsupported.
     */
    String billing_not_supported_title = "Can't make purchases";
    String billing_not_supported_message = "The billing service is not available at this time. You can continue to use this app but you won't be able to make purchases.";
    /**
     * Title and message shown by purchase when there is no network.
     */
    String no_internet_title = "Internet Connection Not Found";
    String no_internet_message = "Please connect to the internet to complete your purchase";
    String restoring_transactions = "Restoring Transactions";
    String help_url = "http://support.google.com/googleplay/bin/answer.py?hl=lang&answer=1050566&dl=region";
}
