/*
 * Keeps a short list of HistroyUser objects in one private app file using Java serialization.
 * saveUser replaces the file with the first three users after sorting, and loadUser reads the list
 * back, returning null when there is no file or it cannot be read. Read and write errors are
 * swallowed, so callers see only the returned value.
 */
package com.baidu.android.pay.util;

import android.content.Context;

import com.baidu.android.pay.model.HistroyUser;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileStore {
    /**
     * Name of the file in the app's private files directory.
     */
    private final String accountFileName = "account_user";
    private static FileStore instance;

    public static FileStore getInstance() {
        if (instance == null) {
            instance = new FileStore();
            return instance;
        }

        return instance;
    }

    /**
     * 保存用户数据 前3个
     * @param userList
     * @param context
     */
    public void saveUser(List<HistroyUser> userList, Context context) {
        // A null list or context leaves the existing file untouched.
        if (userList == null || context == null) {
            return;
        }
        // The old file is deleted before writing, so a failed write leaves no file and a later
        // loadUser returns null.
        clearData(context);
        ObjectOutputStream oos = null;
        ArrayList<HistroyUser> saveUserList = new ArrayList<HistroyUser>();
        // Sorts the caller's list in place, in the order set by UserComparator.
        Collections.sort(userList, new UserComparator());
        for (int i = 0; i < userList.size(); i++) {
            saveUserList.add(userList.get(i));
            // Stops once three users are copied: five sorted users store the first three, and two
            // users store both.
            if(saveUserList.size() > 2) {
                break;
            }
        }
        FileOutputStream fos = null;
        try {
            fos = openUserFileForWrite(accountFileName, context);
            oos = new ObjectOutputStream(fos);
            // Any IOException from here, including one for an entry that cannot be serialized, is
            // caught below, and saveUser returns without signalling it.
            oos.writeObject(saveUserList);
        } catch (FileNotFoundException fnfe) {
        } catch (IOException ioe) {
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    ;
                }
            }
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    ;
                }
            }
        }
    }

    /**
     * 获取用户数据
     * @param context
     * @return
     */
    @SuppressWarnings("unchecked")
    public List<HistroyUser> loadUser(Context context) {
        ArrayList<HistroyUser> saveUserList = null;
        if (context == null) {
            return null;
        }
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = openUserFile(accountFileName, context);
            if (fis == null) {
                return null;
            }
            ois = new ObjectInputStream(fis);
            saveUserList = (ArrayList<HistroyUser>) ois.readObject();
        } catch (FileNotFoundException fnfe) {
        } catch (StreamCorruptedException sce) {
        } catch (IOException ioe) {
        } catch (ClassNotFoundException e) {
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    ;
                }
            }
        }
        // Null whenever the file is missing or any read step fails.
        return saveUserList;
    }

    public void clearData(Context context) {
        // deleteFile returns false when there is no file; the result is not used.
        context.deleteFile(accountFileName);
    }

    private FileInputStream openUserFile(String fileName, Context context) throws FileNotFoundException {
        return context.openFileInput(fileName);
    }

    private FileOutputStream openUserFileForWrite(String fileName, Context context) throws FileNotFoundException {
        return context.openFileOutput(fileName, Context.MODE_PRIVATE);
    }
}
