/*
 * These tests cover an article's comment list, opened from the article's comment button. They
 * check paging, pull-to-refresh, and the reload when the writer returns. They also post a comment
 * with sharing turned on, and check a post that fails. The comments and writer helpers chain
 * activities by building each one from the intent the previous click started.
 */
package com.aldazo.modules.wbb;

import static com.aldazo.modules.news.ArticleJobsTest.headlineList;
import static com.aldazo.modules.news.ArticleJobsTest.openArticle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.aldazo.main.R;
import com.aldazo.modules.ModuleTest;
import com.aldazo.modules.news.NewsDetailActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The comments of an article, and writing one. */
@RunWith(RobolectricTestRunner.class)
public class CommentJobsTest extends ModuleTest {

	/** Opens the article's comment list from its comment button. */
	private static CommentListActivity comments(String newsId) {
		final NewsDetailActivity article = openArticle(headlineList(), newsId);
		// Waits until the title is filled, so the article has loaded before its comment button is
		// clicked.
		waitFor(() -> text(article, R.id.allnewsdetail_title).length() > 0);
		article.findViewById(R.id.allnewsdetail_saybtn).performClick();
		Intent intent = started(article);
		assertEquals(CommentListActivity.class.getName(), intent.getComponent().getClassName());
		// The list is built from the started intent so that it receives that intent's extras.
		return Robolectric.buildActivity(CommentListActivity.class, intent).setup().get();
	}

	/** Opens the comment writer from the list's "say" button. */
	private static CommentActivity writer(CommentListActivity list) {
		list.findViewById(R.id.say).performClick();
		return Robolectric.buildActivity(CommentActivity.class, started(list)).setup().get();
	}

	@Test
	public void commentListPagesRefreshesAndLoadsMore() {
		CommentListActivity activity = comments("101");
		final ListView list = (ListView) activity.findViewById(R.id.listview1);
		// 12 comments: page 1 has ten rows between the list's header and footer
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getCount() >= 12);
		// The no-data hint stays hidden whenever rows exist.
		assertEquals(View.GONE, activity.findViewById(R.id.no_data_hint).getVisibility());
		assertEquals("网友1", text(list, 1, R.id.wbbpinlun_user));
		assertEquals("写得很实用，收藏了", text(list, 1, R.id.wbbpinlun_content));
		// The last position is the footer; tapping it loads page 2 with the other two comments, so
		// the count goes from 12 to 14.
		tap(list, list.getCount() - 1);
		waitFor(() -> list.getCount() == 14);
		// pull down from the top: page 1 replaces the list
		pullDown(list);
		// A count back at 12 shows that the page 2 rows were dropped, not kept.
		waitFor(() -> list.getCount() == 12);
		// back from the writer: the list is cleared at once, then page 1 comes again
		shadowOf(activity).callOnActivityResult(100, Activity.RESULT_OK, null);
		// 2 = the header and the footer only.
		assertEquals(2, list.getCount());
		waitFor(() -> list.getCount() == 12);
	}

	@Test
	public void writtenCommentIsPostedSharedAndShownAfterReload() {
		// Stores the account under useraccount in setting_tag, which is the name the new comment
		// is later shown with.
		RuntimeEnvironment.getApplication().getSharedPreferences("setting_tag", 0).edit().putString("useraccount", "test").commit();
		CommentListActivity activity = comments("102");
		final ListView list = (ListView) activity.findViewById(R.id.listview1);
		final View hint = activity.findViewById(R.id.no_data_hint);
		// Article 102 has no comments, so the hint shows and the list is hidden.
		waitFor(() -> hint.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());

		CommentActivity writer = writer(activity);
		// With empty text the submit only toasts comment_null_notic and posts nothing.
		writer.findViewById(R.id.aldazo_submitbtn).performClick();
		assertEquals(writer.getString(R.string.comment_null_notic), ShadowToast.getTextOfLatestToast());
		((EditText) writer.findViewById(R.id.aldazo_pinluned)).setText("数字化确实是趋势");
		((CheckBox) writer.findViewById(R.id.comment_share)).setChecked(true);
		writer.findViewById(R.id.aldazo_submitbtn).performClick();
		waitForToast(writer.getString(R.string.comment_success));
		assertTrue(ShadowToast.showedToast("分享评论成功"));
		assertTrue(writer.isFinishing());
		// RESULT_OK is the signal that makes the list reload.
		assertEquals(Activity.RESULT_OK, shadowOf(writer).getResultCode());

		// receiveResult delivers the writer's result intent to the list as the answer to the
		// request it started for a result.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(writer).getResultIntent());
		// reloaded from page 1: the new comment comes first, signed with the account
		waitFor(() -> list.getVisibility() == View.VISIBLE && text(list, 1, R.id.wbbpinlun_content).equals("数字化确实是趋势"));
		assertEquals(View.GONE, hint.getVisibility());
		assertEquals("test", text(list, 1, R.id.wbbpinlun_user));
	}

	@Test
	public void failedPostKeepsTheWriterAndToasts() throws Exception {
		CommentListActivity activity = comments("103");
		final CommentActivity writer = writer(activity);
		((EditText) writer.findViewById(R.id.aldazo_pinluned)).setText("好");
		List<String> asked = failing(paths -> {
			writer.findViewById(R.id.aldazo_submitbtn).performClick();
			waitForToast(writer.getString(R.string.comment_fail));
		});
		// Exactly one path is requested, so a failed post is not retried.
		assertEquals("[/News/SubmitComment/1]", asked.toString());
		// The writer stays open after the failure, keeping the typed text.
		assertFalse(writer.isFinishing());
	}
}
