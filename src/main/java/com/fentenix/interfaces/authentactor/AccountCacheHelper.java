/*
 * Keeps a singleton list of saved login accounts, stored as Base64 text of a JSON object in a file
 * named .openid_v2. The file lives in a .fentenix folder on external storage when that is mounted,
 * and in the app's private files otherwise. The lookup and editing methods first call
 * getAcccountList, which rereads and decodes the file into the shared accountList and sets the
 * static curAccount to the first entry after sorting. They then change entries and call
 * saveAccountList, which rewrites the whole file from accountList. Read or parse failures delete
 * the stored file and yield an empty list.
 */
package com.fentenix.interfaces.authentactor;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.fentenix.interfaces.network.protocol.schemas.User_Schema;
import com.fentenix.utils.DeviceInfo;
import com.fentenix.utils.Base64Util;
import com.fentenix.utils.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 账号列表缓存，保存在sd卡或应用私有文件中
 */
public class AccountCacheHelper {
    private static AccountCacheHelper instance = null;
    /**
     * Static, so it outlives any one call until destroy; getAcccountList sets it to the first
     * sorted entry and addOrUpdateAccount sets it to the account it touched.
     */
    private static AccountBean curAccount = null;
    private static String sequenceKey = "keyseq";
    /**
     * Name of the JSON array that holds the accounts, used both when reading and when writing the
     * file.
     */
    private static String accountListKey = "key_account_list";
    private static String legacyAccountListKey = "key_account_list";
    /**
     * Raw list of AccountBean shared by every method; getAcccountList clears and refills this same
     * object and returns it, so edits made through the returned list are what saveAccountList
     * writes.
     */
    ArrayList accountList = new ArrayList();

    private AccountCacheHelper() {
    }

    /**
     * Lazy singleton, synchronized so two threads cannot each build an instance; after destroy the
     * next call builds a fresh one.
     */
    public static synchronized AccountCacheHelper getInstance() {
        if (instance == null) {
            instance = new AccountCacheHelper();
        }
        return instance;
    }

    /**
     * 获取账号列表
     * 1. 检查sdcard是否就绪 2.读取底层文件信息
     */
    public ArrayList getAcccountList(Context context) {
        // Storage is chosen once for this read, and the same choice decides which file is deleted
        // if decoding fails below.
        boolean isSDStorage = DeviceInfo.isExternalStorageMounted();
        String encodeString = "";
        String result = null;

        if (isSDStorage) {
            Logger.debug("1111111111111111111");
            encodeString = readFileFromSdCard(".openid_v2");
        } else {
            Logger.debug("22222222222222222222222");
            encodeString = readFileFromCache(context, ".openid_v2");
            /*get data*/
        }

        // Cleared before parsing so that every return path, failures included, gives only what
        // this read found.
        accountList.clear();

        TextUtils.isEmpty(encodeString);

        // Decodes Base64 by hand. A null read from a missing file also throws here, so it lands in
        // the catch like a corrupt file: the file is deleted and the empty list is returned.
        try {
            // Base64 解码
            if (encodeString.length() % 4 != 0) {
                throw new RuntimeException("valid   Base64   codes   have   a   multiple   of   4   characters ");
            }
            // Each 4 characters give 3 bytes. Example: a 12-character string ending in two '='
            // signs gives groupCount 3, a 9-byte buffer and padding 2, so the final string is
            // built from the first 7 bytes.
            int groupCount = encodeString.length() / 4;
            int padding = encodeString.endsWith("==") ? 2 : encodeString.endsWith("=") ? 1 : 0;
            byte[] decodedData = new byte[3 * groupCount];
            byte[] group = new byte[4];
            for (int i = 0; i < groupCount; i++) {
                for (int j = 0; j < group.length; j++) {
                    // Each character becomes its index in the alphabet; characters not in it, such
                    // as the '=' padding, give -1 and are clamped to 0.
                    group[j] = (byte) Math.max(0,
                            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/ "
                                    .indexOf(encodeString.charAt(4 * i + j)));
                }
                int offset = i * 3;
                // Packs four 6-bit values into three bytes: group[0] plus the top 2 bits of
                // group[1], then the low 4 bits of group[1] plus the top 4 of group[2], then the
                // low 2 bits of group[2] plus all of group[3].
                decodedData[offset] = (byte) (group[0] << 2 | group[1] >>> 4);
                decodedData[offset + 1] = (byte) ((group[1] & 0xf) << 4 | group[2] >>> 2);
                decodedData[offset + 2] = (byte) ((group[2] & 3) << 6 | group[3]);
            }
            // Bytes become text with the platform default charset, and the padding bytes are
            // dropped from the end.
            result = new String(decodedData, 0, decodedData.length - padding);
        } catch (Exception e) {
            // 读取有问题则将账号列表删除
            if (isSDStorage) {
                cleanFileFromSDCard(".openid_v2");
            } else {
                cleanFileFromCache(context, ".openid_v2");
            }

            Logger.error(new StringBuilder().append("Base64.decode(encodeString); e = ")
                    .append(e.getLocalizedMessage()).toString());
        }

        Logger.debug(new StringBuilder().append("json length ").append(result == null ? 0 : result.length()).toString());

        // An empty or failed decode means no accounts; the empty list is returned and curAccount
        // keeps whatever value it had.
        if (TextUtils.isEmpty(result)) {
            return accountList;
        }

        try {

            JSONObject json = new JSONObject(result);

            // 账号列表为空
            if (json.isNull(accountListKey)) {
                Logger.debug("账号为空");
                return accountList;
            }

            JSONArray accounts = json.getJSONArray(accountListKey);
            if (accounts == null || accounts.length() == 0) {
                Logger.debug("账号为空");
                return accountList;
            }

            Logger.debug(new StringBuilder().append("账号数量 ").append(accounts.length()).toString());

            for (int i = 0; i < accounts.length(); i++) {

                JSONObject account = accounts.getJSONObject(i);

                if (account != null) {
                    // Each JSON entry is parsed into a new bean bound to the context.
                    AccountBean bean = new AccountBean(context);
                    bean.parseJson(account);

                    // 异常导致发生变化则清空
                    if (bean.dataChanged) {

                        // If any entry reports dataChanged while parsing, the whole list is
                        // discarded and the file deleted, including entries already parsed, so a
                        // partly bad file never yields a partial list.
                        Logger.debug("异常导致发生变化则清空");

                        accountList.clear();
                        if (DeviceInfo.isExternalStorageMounted()) {
                            cleanFileFromSDCard(".openid_v2");
                        } else {
                            cleanFileFromCache(context, ".openid_v2");
                        }

                        return accountList;
                    }

                    accountList.add(bean);
                }
            }
        } catch (Exception e) {
            // Any JSON error, such as an entry that is not an object, is handled like a corrupt
            // file: file deleted, empty list returned.
            Logger.error(new StringBuilder().append("json account cache error").append(e.toString()).toString());
            if (isSDStorage) {
                cleanFileFromSDCard(".openid_v2");
            } else {
                cleanFileFromCache(context, ".openid_v2");
            }

            accountList.clear();
            return accountList;
        }

        if (!accountList.isEmpty()) {

            // Sorts by login time with ComparatorUserId and takes index 0 as the current account;
            // an empty list leaves curAccount unchanged.
            Collections.sort(accountList, new ComparatorUserId());

            curAccount = (AccountBean) accountList.get(0);
        }

        return accountList;
    }

    /**
     * Reloads the list and stamps the first account whose login name equals name with the current
     * time in milliseconds as a decimal string, then saves; when no name matches nothing is saved.
     */
    public void updateAccounTime(Context context, String name) {
        ArrayList<AccountBean> list = getAcccountList(context);
        for (AccountBean it : list) {
            if (it.getLoginName().equals(name)) {
                Logger.debug("updateAccounTime");

                it.setLoginTime(new StringBuilder().append(new Date().getTime()).toString());

                saveAccountList(context);
                return;
            }
        }
    }

    /**
     * Clears the list contents, the singleton and the current account together; a caller still
     * holding the old instance sees its now empty list.
     */
    public synchronized void destroy() {

        accountList.clear();

        instance = null;

        curAccount = null;

    }

    /**
     * Matches on login name. An existing entry gets a fresh login time plus the user's token,
     * expiries, user ID and voucher; an unknown name is appended as a new entry. Either way that
     * entry becomes curAccount and the file is rewritten.
     */
    public void addOrUpdateAccount(Context context, User_Schema user) {
        ArrayList<AccountBean> list = getAcccountList(context);

        for (AccountBean it : list) {
            if (it.getLoginName().equals(user.loginName)) {
                it.setLoginTime(new StringBuilder().append(new Date().getTime()).toString());
                it.setLoginToken(user.token);
                it.settExpire(user.tExpire);
                it.setUserID(user.userID);
                it.setVoExpire(user.voExpire);
                it.setVoucher(user.voucher);

                saveAccountList(context);

                curAccount = it;

                return;
            }
        }

        AccountBean account = new AccountBean(context);

        account.setLoginName(user.loginName);
        account.setLoginTime(new StringBuilder().append(new Date().getTime()).toString());
        account.setLoginToken(user.token);
        account.settExpire(user.tExpire);
        account.setUserID(user.userID);
        account.setVoExpire(user.voExpire);
        account.setVoucher(user.voucher);

        accountList.add(account);

        curAccount = account;

        saveAccountList(context);
    }

    /**
     * Removes by position in the freshly loaded, sorted list. An out-of-range index throws inside
     * the try, so nothing is saved and null is returned; otherwise the removed entry is returned.
     */
    public AccountBean deleteAccount(Context context, int index) {
        AccountBean result = null;
        try {
            accountList = getAcccountList(context);

            AccountBean it = (AccountBean) accountList.remove(index);

            saveAccountList(context);

            result = it;
        } catch (Exception e) {
        }

        return result;
    }

    // 根据 用户名获取DC数据
    public String getUserDcByUserName(Context context, String userName) {
        // Ends up as the voucher of the first account whose non-empty login name equals userName,
        // or null when none matches.
        String dc = null;
        accountList = getAcccountList(context);
        if (accountList != null && !accountList.isEmpty()) {
            for (AccountBean account : (ArrayList<AccountBean>) accountList) {
                String uname = account.getLoginName();
                if (!TextUtils.isEmpty(uname) && uname.equals(userName)) {
                    dc = account.getVoucher();
                    break;
                }
            }

        }
        return dc;
    }

    /**
     * Clears the voucher on every cached account and saves once; an empty list leaves the file
     * untouched.
     */
    public void removeUserDcAll(Context context) {
        ArrayList<AccountBean> list = getAcccountList(context);

        // 清除所有AccountBean 对应属性的DC数据
        if (list != null && list.size() > 0) {
            for (AccountBean account : list) {
                account.clearVoucher();
            }
            saveAccountList(context);
        }
    }

    /**
     * Clears only the first account whose voucher equals dc, and saves only if such an account was
     * found.
     */
    public void removeUserDc(Context context, String dc) {
        boolean isUpdate = false;
        ArrayList<AccountBean> list = getAcccountList(context);

        if (list != null && !list.isEmpty()) {
            for (AccountBean account : list) {
                if (!TextUtils.isEmpty(account.getVoucher())) {
                    if (account.getVoucher().equals(dc)) {
                        account.clearVoucher();
                        isUpdate = true;
                        break;
                    }
                }

            }
            if (isUpdate) {
                saveAccountList(context);
            }
        }
    }

    /**
     * An empty loginName matches nothing, so no account changes and no save happens.
     */
    public void removeUserDcByName(Context context, String loginName) {
        boolean isUpdate = false;
        ArrayList<AccountBean> list = getAcccountList(context);

        if (list != null && !list.isEmpty()) {
            for (AccountBean account : list) {

                if (!TextUtils.isEmpty(loginName) && account.getLoginName().equals(loginName)) {
                    account.clearVoucher();
                    isUpdate = true;
                    break;
                }
            }
            if (isUpdate) {
                saveAccountList(context);
            }
        }
    }

    /**
     * Builds a new list without the named accounts and makes it the shared list before saving. An
     * empty loginName keeps every account but still rewrites the file.
     */
    public void removeAccountBeanByUserName(Context context, String loginName) {
        ArrayList<AccountBean> list = getAcccountList(context);

        if (list != null && !list.isEmpty()) {
            ArrayList<AccountBean> mList = new ArrayList<AccountBean>(list.size());

            for (AccountBean account : list) {
                if (TextUtils.isEmpty(loginName) || !account.getLoginName().equals(loginName)) {
                    mList.add(account);
                }
            }

            accountList = mList;
            saveAccountList(context);

            if (list != null && !list.isEmpty()) {
                // list is the previous shared list object, so clearing it also empties any
                // reference a caller got from an earlier getAcccountList.
                list.clear();
            }
        }

    }

    // 将用户账号数据写入文件
    private void saveAccountList(Context context) {
        try {

            // Storage is checked again at save time, so a save can go to a different place than
            // the last read if the mount state changed in between.
            boolean isSDStorage = DeviceInfo.isExternalStorageMounted();

            JSONObject json = new JSONObject();
            if (accountList != null) {
                JSONArray array = new JSONArray();
                for (AccountBean it : (ArrayList<AccountBean>) accountList) {
                    array.put(it.toJson());
                }

                json.put(accountListKey, array);
                // The encoded text must be something the manual decoder in getAcccountList
                // accepts, since that is the only read path.
                String text = Base64Util.encode(json.toString());
                if (isSDStorage) {

                    String fileName = ".openid_v2";

                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        try {

                            File sdCardDir = Environment.getExternalStorageDirectory();

                            File sdDir = new File(sdCardDir.getAbsolutePath()
                                    + File.separator + ".fentenix");

                            File sdCardFile = new File(sdCardDir.getAbsolutePath()
                                    + File.separator + ".fentenix" + File.separator + fileName);

                            // A missing folder is created before the file, because opening a
                            // FileOutputStream can create the file but not its parent folder.
                            if (!sdDir.exists()) {
                                //如果文件不存在，就先创建该文件目录
                                sdDir.mkdir();
                                sdCardFile.createNewFile();
                            } else {
                                if (!sdCardFile.exists()) {
                                    //如果文件不存在，就先创建该文件
                                    sdCardFile.createNewFile();
                                }
                            }

                            // Opening without append truncates the file, so each save replaces the
                            // whole stored list.
                            FileOutputStream fOutputStream = new FileOutputStream(sdCardFile);

                            byte[] buf = text.getBytes();
                            fOutputStream.write(buf);

                            fOutputStream.close();
                        } catch (Exception e) {
                            Logger.error(e.getLocalizedMessage());
                        }
                    }
                } else {

                    String fileName = ".openid_v2";
                    FileOutputStream streamSaveFile;
                    try {
                        // MODE_PRIVATE replaces the contents of the app-private file of the same
                        // name.
                        streamSaveFile = context.openFileOutput(fileName,
                                Context.MODE_PRIVATE);// 内存私有方式

                        byte[] buf = text.getBytes();

                        streamSaveFile.write(buf);

                        streamSaveFile.close();
                    } catch (Exception e) {
                        Logger.error(e.getLocalizedMessage());
                    }

                }

            }
        } catch (Exception e) {
            Logger.error(e.getLocalizedMessage());
        }
    }

    /**
     * 清除缓存文件，用于账号数据错误时
     */
    public static void cleanFileFromSDCard(String fileName) {
        // Deletes the file under the .fentenix folder on external storage if it is present; errors
        // are only logged.
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File sdCardDir = Environment.getExternalStorageDirectory();
                File sdCardFile = new File(sdCardDir.getAbsolutePath() + File.separator + ".fentenix"
                        + File.separator + fileName);
                if (sdCardFile.exists()) {
                    sdCardFile.delete();
                }
            }
        } catch (Exception e) {
            Logger.error(e.getLocalizedMessage());
        }

    }

    public static void cleanFileFromCache(Context context, String cacheName) {
        try {
            // Context.getDir creates the directory for cacheName when it is missing, so the
            // existence check passes whenever that call succeeds.
            File dir = context.getDir(cacheName, Context.MODE_PRIVATE);
            if (dir != null && dir.exists()) {
                dir.delete();
            }
        } catch (Exception e) {
            Logger.error(e.getLocalizedMessage());
        }
    }

    // 读取缓存文件数据
    private static String readFileFromCache(Context context, String cacheName) {
        try {
            // A missing file makes openFileInput throw, which is logged and turns into a null
            // return.
            FileInputStream streamReadFile = context.openFileInput(cacheName);

            if (streamReadFile == null) {
                return null;
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Buffer size is the byte count available at open, or 1024 when that reports zero; the
            // loop reads to end of stream either way.
            byte[] buf = new byte[streamReadFile.available() == 0 ? 1024
                    : streamReadFile.available()];
            for (int len = 0; (len = streamReadFile.read(buf)) != -1; ) {
                baos.write(buf, 0, len);
            }

            baos.close(); // Closing a ByteArrayOutputStream has no effect
            streamReadFile.close();

            // Decodes the collected bytes with the platform default charset.
            return baos.toString();

        } catch (Exception e) {
            Logger.error(e.getLocalizedMessage());
        }

        return null;
    }


    // 读取sd卡文件数据

    private static String readFileFromSdCard(String cacheName) {
        // Returns null when storage is not mounted, the file is missing or reading fails.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                File sdCardDir = Environment.getExternalStorageDirectory();
                File sdCardFile = new File(sdCardDir.getAbsolutePath() + File.separator + ".fentenix" + File.separator + cacheName);
                if (!sdCardFile.exists()) {
                    return null;
                }
                FileInputStream streamReadFile = new FileInputStream(sdCardFile);
                InputStreamReader read = new InputStreamReader(streamReadFile);
                BufferedReader bufferedReader = new BufferedReader(read);
                String lineTxt = null;
                StringBuilder builder = new StringBuilder("");
                // Lines are joined without separators and blank lines are skipped, so Base64 text
                // split over lines still decodes as one string.
                while ((lineTxt = bufferedReader.readLine()) != null) {
                    if (lineTxt.trim().length() > 0) {
                        builder.append(lineTxt);
                    }
                }

                streamReadFile.close();
                return builder.toString();
            } catch (Exception e) {
                Logger.error(e.getLocalizedMessage());
            }
        }
        return null;
    }


    /**
     * 账号排序方法
     */
    static class ComparatorUserId implements Serializable, Comparator {

        /**
         * Login times that are missing or not numeric count as 0. Returns 0 when o2 is later and
         * -1 otherwise: times 100 and 200 give 0, while 200 and 100, or two equal times, give -1.
         */
        public int compare(AccountBean o1, AccountBean o2) {

            long time1, time2;
            try {
                time1 = Long.parseLong(o1.getLoginTime());
            } catch (Exception e) {
                time1 = 0;
            }
            try {
                time2 = Long.parseLong(o2.getLoginTime());
            } catch (Exception e) {
                time2 = 0;
            }

            if (time2 > time1) {
                return 0;
            } else {
                return -1;
            }
        }

        /**
         * Raw Comparator entry point used by Collections.sort; it casts both arguments, so the
         * list must hold only AccountBean.
         */
        @Override
        public int compare(Object o1, Object o2) {
            return compare((AccountBean) o1, (AccountBean) o2);
        }
    }

    public AccountBean getCurAccount() {
        return curAccount;
    }

    /**
     * Reads one field of the current account by selector: 0 login name, 1 voucher, 2 login token,
     * 3 login time. Any other selector, or no current account, leaves the empty string.
     */
    public static String getAccountInfo(int it) {
        String result = "";
        if (curAccount != null) {
            switch (it) {
                case 0:
                    result = curAccount.getLoginName();
                    break;
                case 1:
                    result = curAccount.getVoucher();
                    break;
                case 2:
                    result = curAccount.getLoginToken();
                    break;
                case 3:
                    result = curAccount.getLoginTime();
                    break;
                default:
                    break;
            }
        }
        return result;
    }

}
