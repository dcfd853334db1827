/*
 * Exercises PayProvider only through the application's ContentResolver, so its authority has to
 * resolve from the manifest. The first test inserts two accounts, reads them back in _id order,
 * updates one row under a where clause and deletes the other. The second checks that a path the
 * provider does not match is turned down by each operation and leaves the table unchanged. The row
 * counts assume the table is empty when each test starts.
 */
package com.fentenix.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Another app's view of PayProvider: the provider comes from the manifest, calls go through a ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class PayProviderTest {
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
	private final Uri accounts = ProviderContract.AccountContract.CONTENT_URI;

	private Uri insert(String appid, String token) {
		ContentValues v = new ContentValues();
		v.put("appid", appid);
		v.put("accesstoken", token);
		return resolver.insert(accounts, v);
	}

	private Cursor query(Uri uri) {
		// The projection fixes the column order, so indexes 0 to 4 below are _id, appid,
		// accesstoken, username and modified, with rows sorted by _id.
		return resolver.query(uri, new String[] {"_id", "appid", "accesstoken", "username", "modified"}, null, null, "_id");
	}

	@Test
	public void insertQueryUpdateDelete() {
		long before = System.currentTimeMillis();
		Uri first = insert("app1", "tok1");
		Uri second = insert("app2", "tok2");
		// Stripping the id gives back the collection URI, so insert answers with that URI plus the
		// new row's id.
		assertEquals(accounts, ContentUris.removeId(first));

		try (Cursor all = query(accounts)) {
			assertEquals(2, all.getCount());
			all.moveToLast();
			assertEquals(ContentUris.parseId(second), all.getLong(0));
			assertEquals("app2", all.getString(1));
			assertEquals("tok2", all.getString(2));
			// username and modified are not passed to insert, so the provider fills them in: a
			// non-empty username and a time no earlier than before.
			assertTrue(all.getString(3).length() > 0);
			assertTrue(all.getLong(4) >= before);
		}
		try (Cursor one = query(first)) {
			assertEquals(1, one.getCount());
			one.moveToFirst();
			assertEquals("tok1", one.getString(2));
		}

		ContentValues change = new ContentValues();
		change.put("accesstoken", "tok1b");
		// Update applies both the row id in the URI and the where clause: app1 on that id matches
		// one row, app2 on the same id matches none.
		assertEquals(1, resolver.update(first, change, "appid=?", new String[] {"app1"}));
		assertEquals(0, resolver.update(first, change, "appid=?", new String[] {"app2"}));
		try (Cursor one = query(first)) {
			one.moveToFirst();
			assertEquals("tok1b", one.getString(2));
		}

		// Deleting by the row URI removes exactly that row and leaves app1.
		assertEquals(1, resolver.delete(second, null, null));
		try (Cursor all = query(accounts)) {
			assertEquals(1, all.getCount());
			all.moveToFirst();
			assertEquals("app1", all.getString(1));
		}
	}

	@Test
	public void unknownUriIsRefused() {
		insert("app1", "tok1");
		Uri other = Uri.parse("content://" + ProviderContract.AUTHORITY + "/other");
		assertNull(resolver.insert(other, new ContentValues()));
		assertEquals(0, resolver.update(other, new ContentValues(), null, null));
		assertEquals(0, resolver.delete(other, null, null));
		// Unlike insert, update and delete, which answer null or 0, query throws
		// IllegalStateException.
		assertThrows(IllegalStateException.class, () -> query(other));
		try (Cursor all = query(accounts)) {
			assertEquals(1, all.getCount());
		}
	}
}
