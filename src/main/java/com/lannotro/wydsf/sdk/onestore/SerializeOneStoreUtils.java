/*
 * Keeps a list of purchase notifications in a file on external storage, as Java serialization of
 * the list encoded as Base64 text. Reading decodes the file through an object stream that only
 * accepts classes from java.lang, java.util and this package. Saving reloads the list from the
 * file, puts the new entry first and rewrites the whole file. The singleton shares one cached path
 * and the last loaded list between these calls.
 */
package com.lannotro.wydsf.sdk.onestore;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.gm88.gmutils.SDKLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;

public class SerializeOneStoreUtils {


    private final static String TAG = SerializeOneStoreUtils.class.getSimpleName();

    private final static String ACCOUNT_FILE_GOOGLE_NAME = "/guaimao/outsea1665";
    private final static String ACCOUNT_FILE_ONESTORE_NAME = "/guaimao/outseaone1665";

    /**
     * List last loaded by getPayNotifyList; savePayNotify edits this same list and then writes it
     * back to the file.
     */
    private List<PayNotifyOneStore> mAccoutList;

    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile SerializeOneStoreUtils mInstance;
    private SerializeOneStoreUtils(){}

    private String mFilePath;

    public static SerializeOneStoreUtils getInstance() {
        if (mInstance == null) {
            synchronized (SerializeOneStoreUtils.class) {
                if (mInstance == null) {
                    mInstance = new SerializeOneStoreUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * Always rereads the file and replaces the cached list; a missing, empty or unreadable file
     * yields a new empty list, so callers never get null.
     */
    public List<PayNotifyOneStore> getPayNotifyList() {
        mAccoutList = getPayNotifyListFromFile();
        if (mAccoutList == null) {
            mAccoutList = new ArrayList<>();
        }
        return mAccoutList;
    }

    /**
     * Returns null when the file is absent, cannot be read, holds no text, or does not decode to a
     * List; otherwise returns the decoded list.
     */
    public List<PayNotifyOneStore> getPayNotifyListFromFile() {
        File file = new File(getFilePath());
        if (file != null && file.exists()) {

            String read64str = null;
            try {
                StringBuilder sb = new StringBuilder();
                BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                // Lines are joined with the platform separator, so the line breaks that
                // Base64.DEFAULT put into the saved text stay between lines.
                String line = br.readLine();
                if (line != null) {
                    sb.append(line);
                    while ((line = br.readLine()) != null) {
                        sb.append(System.getProperty("line.separator"));
                        sb.append(line);
                    }
                }
                br.close();
                read64str = sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            // A file emptied by deleteFile lands here, so a reset store reads as no list.
            if (TextUtils.isEmpty(read64str)) {
                SDKLog.w(TAG, "file account is emtpy !!!");
                return null;
            }
            List<PayNotifyOneStore> list = null;
            try {
                byte[] read64Byte = Base64.decode(read64str, Base64.DEFAULT);

                ByteArrayInputStream stream = new ByteArrayInputStream(read64Byte);
                // resolveClass runs for each class descriptor before the class is loaded, so a
                // class outside the allowed packages stops decoding with an exception that the
                // catch below logs, leaving list null.
                Object object = new ObjectInputStream(stream) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        if (!isPayNotifyClass(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "unexpected class in PayNotify file");
                        }
                        return super.resolveClass(desc);
                    }

                    @Override
                    protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                        throw new InvalidClassException("proxy", "unexpected proxy class in PayNotify file");
                    }
                }.readObject();
                SDKLog.e(TAG, "Object list is ?  : " + (object == null? "null":object.toString()));
                // A non-list object is logged and dropped; the cast is unchecked, so element types
                // are not verified here.
                if (object instanceof List) {
                    list = (List)object;
                    SDKLog.e(TAG, "list is  ?  : " + (list == null? "null":list.toString()));
                } else {
                    SDKLog.w(TAG, "[getPayNotifyListFromFile] raed base64 can not convert to list !!!");
                }
            } catch (Exception e) {
                SDKLog.e(TAG, "[getPayNotifyListFromFile] failed,", e);
            }

            SDKLog.d(TAG, "[getPayNotifyListFromFile] PayNotify list size: " + (list == null ? "0" : list.size()));
            return list;
        } else {
            Log.w(TAG, "file account is not exists !!!");
            return null;
        }
    }

    /**
     * Strips array brackets first: a primitive array such as "[I" is accepted as is, and
     * "[Ljava.util.ArrayList;" becomes "java.util.ArrayList". The text before the last dot must
     * equal java.lang, java.util or this class's package exactly, so "java.util.concurrent.X" or a
     * name with no dot is rejected.
     */
    private static boolean isPayNotifyClass(String name) {
        String type = name;
        boolean isArray = false;
        while (type.startsWith("[")) {
            type = type.substring(1);
            isArray = true;
        }
        if (isArray) {
            if (type.length() == 1) {
                return true;
            }
            if (type.startsWith("L") && type.endsWith(";")) {
                type = type.substring(1, type.length() - 1);
            }
        }
        int dot = type.lastIndexOf('.');
        String pkg = dot < 0 ? "" : type.substring(0, dot);
        String own = SerializeOneStoreUtils.class.getName();
        String ownPkg = own.substring(0, own.lastIndexOf('.'));
        return "java.lang".equals(pkg) || "java.util".equals(pkg) || ownPkg.equals(pkg);
    }

    /**
     * Reloads the list from the file, drops the first entry with the same purchase id, inserts the
     * new entry at index 0 and rewrites the file, so the newest entry comes first.
     */
    public void savePayNotify(PayNotifyOneStore payNotify) {
        if (getPayNotifyList() == null) {
            mAccoutList = new ArrayList<>();
        }
        int userIndex = getUserIndex(payNotify, mAccoutList);
        SDKLog.d(TAG, "save user index:" + userIndex);
        if (userIndex != -1) {
            mAccoutList.remove(userIndex);
        }
        mAccoutList.add(0, payNotify);
        savePayNotifyListToFile(mAccoutList);
    }


    /**
     * Returns the index of the first entry with an equal purchase id, or -1; an empty or null id
     * never matches, so such entries are added without replacing any.
     */
    private int getUserIndex(PayNotifyOneStore payNotify, List<PayNotifyOneStore> list){
        if(payNotify == null || list == null){
            SDKLog.w(TAG, "[getUserIndex] user is null or list is null !!!");
            return -1;
        }

        for(int i = 0; i < list.size(); i++){
            SDKLog.d(TAG, "list user,  getPurchaseId:" + list.get(i).getPurchaseId());
            if(!TextUtils.isEmpty(payNotify.getPurchaseId()) &&
                payNotify.getPurchaseId().equals(list.get(i).getPurchaseId())){
                return i;
            }
        }
        return -1;
    }


    /**
     * A null list leaves the file untouched; otherwise the list is serialized, Base64 encoded and
     * written with missing parent folders created first. Failures are only logged, so callers
     * cannot tell whether the write happened.
     */
    public void savePayNotifyListToFile(List<PayNotifyOneStore> list) {
        if (list == null) {
            SDKLog.w(TAG, "[savePayNotifyListToFile]  PayNotify list is null !!!");
            return;
        }

        SDKLog.d(TAG, "PayNotify list size:" + list.size());
        SDKLog.d(TAG, "PayNotify list :"  + list.toString());

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(list);
            String save64str = new String(Base64.encode(bos.toByteArray(), Base64.DEFAULT));

            File file = new File(getFilePath());
            SDKLog.d(TAG, "getFilePath  :  " + file.getAbsolutePath());
            if (!file.exists()) {
                File dir = file.getParentFile();
                if (!dir.exists()){
                    dir.mkdirs();
                }
            }
            // false means overwrite rather than append, so the file holds only this encoding.
            BufferedWriter bw = new BufferedWriter(new FileWriter(file ,false));
            bw.write(save64str);
            bw.close();
        } catch (Exception e) {
            SDKLog.e(TAG, "[savePayNotifyListToFile] error,", e);
        }
    }


    /**
     * Replaces the file with an empty one, so later reads return null and getPayNotifyList gives
     * an empty list; nothing happens if the file does not exist.
     */
    public void deleteFile() {

        File file = new File(getFilePath());
        if (file != null && file.exists()) {
            file.delete();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Computed once and cached, so a storage state change after the first call does not move the
     * file.
     */
    public String getFilePath(){
        if (TextUtils.isEmpty(mFilePath)) {
            mFilePath = getSDCardPath()+ ACCOUNT_FILE_ONESTORE_NAME;
        }
        return mFilePath;
    }

    public String getSDCardPath(){
        boolean havesdcard =isSDCardExist();
        if(havesdcard){
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return "/sdcard/";
    }

    private  boolean isSDCardExist() {
        String sDStateString = Environment.getExternalStorageState();
        boolean haveSDcard = false;
        if (sDStateString.equals(Environment.MEDIA_MOUNTED)) {
            haveSDcard = true;
        } else {
            haveSDcard = false;
        }
        return haveSDcard;
    }

    /**
     * Below API 23, or with write permission granted, returns true; otherwise it asks for read and
     * write storage permission with request code 1 and returns false at once, and the answer
     * arrives later through the activity's permission result callback.
     */
    public boolean isGrantExternalRW(Activity activity) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);

            return false;
        }

        return true;
    }

}
