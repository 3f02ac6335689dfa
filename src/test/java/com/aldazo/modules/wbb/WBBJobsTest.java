/*
 * These tests cover the micro-report list opened from side-menu item 2. They check list paging,
 * and a detail whose text size follows the size setting. The detail previews comments and links to
 * the comment list and the writer. They also check the share dialog, saving a report as a
 * favourite, and reopening that favourite with every request failing. The second test checks that
 * failed page loads leave the page counter unchanged.
 */
package com.aldazo.modules.wbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldazo.main.R;
import com.aldazo.modules.ModuleTest;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Micro reports, from the side menu. */
@RunWith(RobolectricTestRunner.class)
public class WBBJobsTest extends ModuleTest {

	@Test
	public void reportListPagesAndDetailShowsReportWithComments() throws Exception {
		Activity reports = openFromMenu(2);
		assertTrue(reports instanceof WBBActivity);
		final ListView list = (ListView) reports.findViewById(R.id.listview1);
		waitFor(() -> list.getCount() == 12);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("门店节水小妙招", text(row, R.id.wbbtitle));
		assertEquals(" 洗头区加装节水喷头，一年能省下不少水费。 ", text(row, R.id.wbb_content));
		assertEquals("小美", text(row, R.id.wbb_author));
		// Only the date prefix is checked, so the time of day cannot break the test.
		assertTrue(text(row, R.id.wbb_date).startsWith("2024.06."));
		tap(list, 11);
		// Page 2 holds one report, so the count goes from 12 to 13.
		waitFor(() -> list.getCount() == 13);
		assertEquals("新人技师见面会", text(list.getAdapter().getView(11, null, list), R.id.wbbtitle));
		refreshAfterLastPage(list);

		// The size setting 大 is stored before the detail opens, and it produces the 21sp text size
		// checked below.
		reports.getSharedPreferences("setting_tag", Context.MODE_PRIVATE).edit().putString("size", "大").commit();
		tap(list, 1);
		Intent intent = started(reports);
		assertEquals(WBBDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("701", intent.getStringExtra("NewsId"));
		// The controller is kept so the lifecycle can be driven later to simulate a return to this
		// screen.
		final ActivityController<WBBDetailActivity> shown = Robolectric.buildActivity(WBBDetailActivity.class, intent).setup();
		final Activity detail = shown.get();
		final ListView comments = (ListView) detail.findViewById(R.id.wbbdetail_list);
		// the report's four comments: only the first three are shown under the report
		final View header = comments.getAdapter().getView(0, null, comments);
		// 4 = the report header plus the three previewed comments.
		waitFor(() -> comments.getCount() == 4 && text(header, R.id.wbbdetail_title).equals("门店节水小妙招"));
		TextView content = (TextView) header.findViewById(R.id.wbbdetail_content);
		assertEquals("洗头区加装节水喷头，一年能省下不少水费。 ", content.getText().toString());
		// applyDimension turns 21sp into pixels with the device's display metrics, and the
		// comparison allows 0.01 of difference.
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 21, detail.getResources().getDisplayMetrics()),
				content.getTextSize(), 0.01f);
		assertEquals("小美", text(header, R.id.wbbdetail_author));
		assertEquals("小丽", text(comments.getAdapter().getView(1, null, comments), R.id.wbbcomment_user));
		assertEquals("学到了", text(comments.getAdapter().getView(3, null, comments), R.id.wbbcomment_content));

		// Tapping a previewed comment opens the full comment list with the report's id and title.
		tap(comments, 2);
		intent = started(detail);
		assertEquals(CommentListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("701", intent.getStringExtra("NewsId"));
		assertEquals("门店节水小妙招", intent.getStringExtra("NewsTitle"));
		// back on the report: its comments are cleared at once and asked for again
		failing(paths -> {
			// Stopping and resuming makes exactly one comment request. Because it fails, only the
			// header remains.
			shown.pause().stop().restart().start().resume();
			waitFor(() -> paths.size() == 1);
		});
		assertEquals(1, comments.getCount());
		// The comment button leads to the comment list and the say button leads to the writer.
		detail.findViewById(R.id.allnewsdetail_saybtn).performClick();
		assertEquals(CommentListActivity.class.getName(), started(detail).getComponent().getClassName());
		detail.findViewById(R.id.say).performClick();
		intent = started(detail);
		assertEquals(CommentActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("701", intent.getStringExtra("NewsId"));

		detail.findViewById(R.id.allnewsdetail_sharebtn).performClick();
		// The share dialog's items are the platform names.
		List<CharSequence> platforms = Arrays.asList(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
		assertTrue(platforms.contains("新浪微博"));

		detail.findViewById(R.id.allnewsdetail_savebtn).performClick();
		waitForToast(detail.getString(R.string.save_success));
		// a favourite opens from the database: with every request failing it still shows, and
		// the report itself is not asked for
		final Intent again = new Intent(intent).setClass(detail, WBBDetailActivity.class);
		// The array lets the lambda hand back the activity, since a lambda can only capture
		// effectively final locals.
		final Activity[] saved = new Activity[1];
		List<String> asked = failing(paths -> {
			saved[0] = Robolectric.buildActivity(WBBDetailActivity.class, again).setup().get();
			waitFor(() -> paths.size() == 1);
		});
		// Only the comment list is requested; the report comes from the database.
		assertEquals(Arrays.asList("/News/GetNewsCommentList/701/10/1"), asked);
		ListView savedList = (ListView) saved[0].findViewById(R.id.wbbdetail_list);
		assertEquals("门店节水小妙招", text(savedList.getAdapter().getView(0, null, savedList), R.id.wbbdetail_title));
		// Saving an item that is already a favourite removes it and toasts cancel_success.
		saved[0].findViewById(R.id.allnewsdetail_savebtn).performClick();
		waitForToast(detail.getString(R.string.cancel_success));
		// share of a report whose detail did not load does nothing
		failing(paths -> {
			saved[0] = Robolectric.buildActivity(WBBDetailActivity.class, again).setup().get();
			// No longer a favourite, the report is requested as well, so two paths are recorded.
			waitFor(() -> paths.size() == 2);
		});
		saved[0].findViewById(R.id.allnewsdetail_sharebtn).performClick();
	}

	@Test
	public void failedPageIsAskedForAgain() throws Exception {
		Activity reports = Robolectric.buildActivity(WBBActivity.class).setup().get();
		final ListView list = (ListView) reports.findViewById(R.id.listview1);
		waitFor(() -> list.getCount() == 12);
		final String nodata = reports.getString(R.string.nodata);
		List<String> asked = failing(paths -> {
			// Position 11 is the footer, and tapping it asks for page 2; with the failure, a
			// nodata toast shows and the count stays 12.
			tap(list, 11);
			waitForToast(nodata);
			assertEquals(12, list.getCount());
			// Clearing the toasts makes the second wait need a new toast.
			ShadowToast.reset();
			tap(list, 11);
			waitForToast(nodata);
		});
		// Both requests are for page 2, so a failure does not advance the page counter.
		assertEquals(Arrays.asList("/News/ListMicroReports/1/10/2", "/News/ListMicroReports/1/10/2"), asked);
		tap(list, 11);
		waitFor(() -> list.getCount() == 13);
		// a failed refresh keeps both pages and their page counter: nothing is past page 2
		ShadowToast.reset();
		failing(paths -> {
			pullDown(list);
			waitForToast(nodata);
		});
		// Position 12 is now the footer, and it stays hidden because no page exists past page 2.
		tap(list, 12);
		assertEquals(View.GONE, footer(list).getVisibility());
	}
}
