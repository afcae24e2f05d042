/*
 * Static helpers that maintain the persisted list of purchases not yet reported to the server,
 * stored through SerializeOneStoreUtils. doPaySucc adds a new record. The doNotifySucc variants
 * remove records, either by data and signature or by purchase ids, and doNotifyFailed counts a
 * failed report. Each mutating call reads the whole list, edits it in memory and writes it back.
 */
package com.lannotro.wydsf.sdk.onestore;

import com.gm88.gmutils.SDKLog;
import com.lannotro.wydsf.sdk.listenner.NotifyFaiedCallback;

import java.util.ArrayList;
import java.util.List;

public class PayOneStoreInfoOrder {
    private static final String TAG = PayOneStoreInfoOrder.class.getSimpleName();


    //存储支付成功但没服务器通知的支付
    public static void doPaySucc(int responseCode, String purchaseData, String dataSignature,
                                 String purchaseId, OneStorePurchaseData purchase) {


        // This list is read only to log how many records were already pending.
        List<PayNotifyOneStore> payNotifyList = doGetNotifyFailed();
        SDKLog.d(TAG, "payNotifyList ... size :   " + payNotifyList.size());
        PayNotifyOneStore notify = new PayNotifyOneStore();
        notify.setResponseCode(responseCode);
        notify.setPurchaseData(purchaseData);
        notify.setDataSignature(dataSignature);
        notify.setPurchase(purchase);
        notify.setPurchaseId(purchaseId);
        notify.setNotify_code(0);
        SerializeOneStoreUtils.getInstance().savePayNotify(notify);

    }

    //获取通知失败的支付订单
    public static List<PayNotifyOneStore> doGetNotifyFailed() {
        return SerializeOneStoreUtils.getInstance().getPayNotifyList();
    }

    //失败通知成功后跟新到失败列表
    public static void doNotifySucc(String purchaseData, String dataSignature) {
        List<PayNotifyOneStore> payNotifyList = doGetNotifyFailed();

        SDKLog.d(TAG, "payinfo +    " + payNotifyList.toString());
        int position = doGetPayInfo(payNotifyList, purchaseData, dataSignature);
        if (position != -1) {
            payNotifyList.remove(position);
        }

        SDKLog.d(TAG, "payinfo +    " + payNotifyList.toString());
        // When nothing matches, the list is still written back unchanged.
        SerializeOneStoreUtils.getInstance().savePayNotifyListToFile(payNotifyList);

    }
    public static void doDeleteAll(){
        SerializeOneStoreUtils.getInstance().deleteFile();
    }
    /**
     * Keeps every record whose purchaseId is absent from purchaseIds and saves only those; for
     * example, ids [a] applied to records a and b leaves b.
     */
    public static void doNotifySucc(List<String> purchaseIds) {
        List<PayNotifyOneStore> payNotifyList = doGetNotifyFailed();
        List<PayNotifyOneStore> result = new ArrayList<>();
        for (PayNotifyOneStore payNotify : payNotifyList)
        {
            if (!purchaseIds.contains(payNotify.getPurchaseId()))
            {
                result.add(payNotify);
                SDKLog.e(TAG, "剩下的payNotify==>" + payNotify);

            }else{
                SDKLog.e(TAG, "删除的payNotify==>" + payNotify);

            }
        }

        // Logs the list as it was before filtering, not the saved result.
        SDKLog.d(TAG, "payinfo +    " + payNotifyList.toString());
        SerializeOneStoreUtils.getInstance().savePayNotifyListToFile(result);
    }

    //失败通知失败后跟新到失败列表
    public static void doNotifyFailed(String purchaseData, String dataSignature, NotifyFaiedCallback callback) {
        List<PayNotifyOneStore> payNotifyList = doGetNotifyFailed();
        int position = doGetPayInfo(payNotifyList, purchaseData, dataSignature);
        if (position != -1) {
            int curNotifyCode = payNotifyList.get(position).getNotify_code();
            // Trace from doPaySucc's starting 0: failures one to three raise the count to 1, 2 and
            // 3, and the fourth failure finds 3, calls enough() and drops the record. callback
            // must be non-null.
            if (curNotifyCode >= 3) {
                callback.enough();

                payNotifyList.remove(position);
            } else {
                PayNotifyOneStore notify = payNotifyList.get(position);
                notify.setNotify_code(curNotifyCode + 1);
                // Moving the record to the end lets the service, which takes index 0, try other
                // records first.
                payNotifyList.remove(position);
                payNotifyList.add(notify);
            }
        }
        SDKLog.d(TAG, "payinfo +    " + payNotifyList.toString());
        SerializeOneStoreUtils.getInstance().savePayNotifyListToFile(payNotifyList);
    }

    private static int doGetPayInfo(List<PayNotifyOneStore> payNotifyList, String purchaseData, String dataSignature) {
        // Scans from the end, so the highest matching index is returned; stored records need a
        // non-null purchaseData, since equals is called on it.
        int lastIndex = payNotifyList.size() - 1;
        for (; lastIndex >= 0; lastIndex--) {
            PayNotifyOneStore info = payNotifyList.get(lastIndex);
            if (info.getPurchaseData().equals(purchaseData) &&
                    info.getDataSignature().equals(dataSignature)) {
                return lastIndex;
            }
        }
        return -1;

    }


    public static int dogetNotifyFailedPosition(String purchaseId) {
        int i;
        // Calls doGetNotifyFailed again for every bound check and lookup, and returns the first
        // index whose purchaseId equals the argument, which must be non-null.
        for (i = 0; i < doGetNotifyFailed().size(); i++) {
            if (purchaseId.equals(doGetNotifyFailed().get(i).getPurchaseId())) {
                return i;
            }
        }
        return -1;
    }



}
