/*
 * Keeps the queue as a Java-serialized ArrayList of PayNotify, Base64-encoded, in one file under
 * the storage path that SerializeOneStoreUtils reports. Each operation loads the whole list with
 * doGetNotifyFailed, changes it in memory and writes all of it back with saveList. doPaySucc adds
 * at the front, doNotifySucc removes, and doNotifyFailed counts a retry and either moves the entry
 * to the back or drops it. Entries are found either by purchaseId or by purchase data together
 * with signature.
 */
package com.lannotro.wydsf.sdk.util;

import android.text.TextUtils;
import android.util.Base64;

import com.gm88.gmutils.SDKLog;
import com.lannotro.wydsf.sdk.googleutil.Purchase;
import com.lannotro.wydsf.sdk.listenner.NotifyFaiedCallback;
import com.lannotro.wydsf.sdk.model.PayNotify;
import com.lannotro.wydsf.sdk.onestore.SerializeOneStoreUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Static operations on the persisted queue of Google Play purchases that the server has not
 * confirmed yet. The queue is its own file on external storage and every call reads it afresh.
 */
public class PayInfoOrder {
    private static final String TAG = PayInfoOrder.class.getSimpleName();

    /**
     * Appended to the storage path; saveList creates the parent folder when it is missing.
     */
    private final static String ACCOUNT_FILE_GOOGLE_NAME = "/guaimao/outsea1665";

    //存储支付成功但没服务器通知的支付
    public static void doPaySucc(int responseCode, String purchaseData, String dataSignature,
                                 String purchaseId, Purchase purchase) {
        // A failed read gives an empty list here, so the save below then leaves the file holding
        // just this entry.
        List<PayNotify> payNotifyList = doGetNotifyFailed();
        SDKLog.d(TAG, "payNotifyList ... size :   " + payNotifyList.size());
        PayNotify notify = new PayNotify();
        notify.setResponseCode(responseCode);
        notify.setPurchaseData(purchaseData);
        notify.setDataSignature(dataSignature);
        notify.setPurchase(purchase);
        notify.setPurchaseId(purchaseId);
        // A new or replacing entry starts with no failed retries.
        notify.setNotify_code(0);
        // An entry of the same purchaseId is replaced; the new one goes first.
        int position = TextUtils.isEmpty(purchaseId) ? -1 : getPosition(payNotifyList, purchaseId);
        // An empty or null purchaseId gives -1, so such purchases can be queued more than once.
        if (position != -1) {
            payNotifyList.remove(position);
        }
        // Index 0 makes this the entry PayFailedService sends next.
        payNotifyList.add(0, notify);
        saveList(payNotifyList);
    }

    //获取通知失败的支付订单
    public static List<PayNotify> doGetNotifyFailed() {
        File file = getFile();
        List<PayNotify> list = new ArrayList<>();
        // A missing or empty file is an empty queue, not an error.
        if (!file.exists() || file.length() == 0) {
            return list;
        }
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            // The file holds Base64 text, decoded before the object stream reads it; bad Base64 or
            // stream data ends in the catch and gives an empty list.
            Object object = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(bytes, Base64.DEFAULT))) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    String name = desc.getName();
                    // Only classes named under java.util. or java.lang., plus PayNotify and
                    // Purchase, may be loaded; any other class in the stream stops the read with
                    // InvalidClassException, which is caught below.
                    if (!name.startsWith("java.util.") && !name.startsWith("java.lang.")
                            && !name.equals(PayNotify.class.getName()) && !name.equals(Purchase.class.getName())) {
                        throw new InvalidClassException(name, "unexpected class in PayNotify file");
                    }
                    return super.resolveClass(desc);
                }
            }.readObject();
            // A stored object that is not a List leaves the result empty.
            if (object instanceof List) {
                list.addAll((List<PayNotify>) object);
            }
        } catch (Exception e) {
            // Errors are logged and swallowed, so callers always get a list and never null.
            SDKLog.e(TAG, "[doGetNotifyFailed] failed,", e);
        }
        return list;
    }

    //失败通知成功后跟新到失败列表
    public static void doNotifySucc(String purchaseData, String dataSignature) {
        List<PayNotify> payNotifyList = doGetNotifyFailed();
        // Matches by purchase data and signature; with no match the list is saved unchanged.
        int position = doGetPayInfo(payNotifyList, purchaseData, dataSignature);
        if (position != -1) {
            payNotifyList.remove(position);
        }
        SDKLog.d(TAG, "payinfo +    " + payNotifyList.toString());
        saveList(payNotifyList);
    }

    //失败通知失败后跟新到失败列表
    public static void doNotifyFailed(String purchaseData, String dataSignature, NotifyFaiedCallback callback) {
        List<PayNotify> payNotifyList = doGetNotifyFailed();
        int position = doGetPayInfo(payNotifyList, purchaseData, dataSignature);
        if (position != -1) {
            int curNotifyCode = payNotifyList.get(position).getNotify_code();
            // Past 3 failures the entry is dropped; below, its count grows and it moves to the end.
            if (curNotifyCode >= 3) {
                // enough runs before this removal and before the save below, so anything it writes
                // to the file is replaced by this method's list.
                callback.enough();
                payNotifyList.remove(position);
            } else {
                PayNotify notify = payNotifyList.remove(position);
                notify.setNotify_code(curNotifyCode + 1);
                // E.g. queue [A, B, C] where A has count 1: A fails, the queue becomes [B, C, A]
                // and A's count is 2.
                payNotifyList.add(notify);
            }
        }
        saveList(payNotifyList);
    }

    private static int doGetPayInfo(List<PayNotify> payNotifyList, String purchaseData, String dataSignature) {
        // Searches from the end, so when data and signature repeat the last match wins; stored
        // entries need non-null purchase data and signature, because equals is called on them.
        for (int i = payNotifyList.size() - 1; i >= 0; i--) {
            PayNotify info = payNotifyList.get(i);
            if (info.getPurchaseData().equals(purchaseData) && info.getDataSignature().equals(dataSignature)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads the file on each call and returns -1 when the id is not queued; purchaseId must not be
     * null, because equals is called on it.
     */
    public static int dogetNotifyFailedPosition(String purchaseId) {
        return getPosition(doGetNotifyFailed(), purchaseId);
    }

    private static int getPosition(List<PayNotify> payNotifyList, String purchaseId) {
        // Searches from the start, so the first match wins; an entry with a null purchase id
        // simply does not match.
        for (int i = 0; i < payNotifyList.size(); i++) {
            if (purchaseId.equals(payNotifyList.get(i).getPurchaseId())) {
                return i;
            }
        }
        return -1;
    }

    private static File getFile() {
        // The path is rebuilt on every call, so it follows whatever storage path
        // SerializeOneStoreUtils reports at that moment.
        return new File(SerializeOneStoreUtils.getInstance().getSDCardPath() + ACCOUNT_FILE_GOOGLE_NAME);
    }

    private static void saveList(List<PayNotify> list) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            // A copy is written so the stored type is always ArrayList, which the reader's
            // java.util. rule accepts whatever kind of list the caller passed.
            out.writeObject(new ArrayList<>(list));
            out.close();
            File file = getFile();
            // The result of mkdirs is not checked; if the folder cannot be made, the stream below
            // throws and the error is logged.
            file.getParentFile().mkdirs();
            // Passing false overwrites the file with the full new list.
            FileOutputStream fos = new FileOutputStream(file, false);
            fos.write(Base64.encode(bos.toByteArray(), Base64.DEFAULT));
            fos.close();
        } catch (Exception e) {
            SDKLog.e(TAG, "[saveList] error,", e);
        }
    }
}
