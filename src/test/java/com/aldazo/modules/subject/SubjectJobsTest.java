/*
 * These tests cover the subject list opened from side-menu item 1. The list loads in pages through
 * its footer and refuses to go past the last page. A subject page mixes section tag rows with
 * three kinds of item row, and each item opens its article by NewsId. The second test makes
 * requests fail and checks that a failed refresh does not move the page counter used by load-more.
 */
package com.aldazo.modules.subject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aldazo.main.R;
import com.aldazo.modules.ModuleTest;
import com.aldazo.modules.news.NewsDetailActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Subjects, from the side menu. */
@RunWith(RobolectricTestRunner.class)
public class SubjectJobsTest extends ModuleTest {

	@Test
	public void subjectListPagesAndOpensSubjectPage() {
		Activity subjects = openFromMenu(1);
		assertTrue(subjects instanceof SubjectActivity);
		final ListView list = (ListView) subjects.findViewById(R.id.listview1);
		// 11 subjects: page 1 has ten rows between the list's header and footer
		waitFor(() -> list.getCount() == 12);
		// Position 0 is the list header, so position 1 is the first subject.
		assertEquals("2024夏季美业观察", text(list.getAdapter().getView(1, null, list), R.id.sub_title));
		// Position 11 is the footer after ten rows. Tapping it loads page 2, which holds the
		// eleventh subject, so the count goes from 12 to 13.
		tap(list, 11);
		waitFor(() -> list.getCount() == 13);
		assertEquals("顾客服务细节谈", text(list.getAdapter().getView(11, null, list), R.id.sub_title));
		refreshAfterLastPage(list);

		tap(list, 1);
		Intent intent = started(subjects);
		assertEquals(SubjectDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The subject id travels as a String extra under NewsId.
		assertEquals("601", intent.getStringExtra("NewsId"));
		Activity page = Robolectric.buildActivity(SubjectDetailActivity.class, intent).setup().get();
		final ListView rows = (ListView) page.findViewById(R.id.sonofsub_list);
		// 9 = the header plus eight rows: tag, one type 1 item, tag, two pair rows, tag, and two
		// type 3 items.
		waitFor(() -> rows.getCount() == 9);
		assertEquals("2024夏季美业观察", ((TextView) page.findViewById(R.id.title)).getText().toString());
		View header = rows.getAdapter().getView(0, null, rows);
		assertEquals(View.VISIBLE, header.getVisibility());
		assertEquals("展会、门店与人才，一组报道看懂今夏美业。", text(header, R.id.sonofsub_header_title));
		assertEquals(View.VISIBLE, header.findViewById(R.id.sonofsub_header_image).getVisibility());
		ListAdapter a = rows.getAdapter();
		// tag 焦点, one type 1 row; tag 图说, three type 2 items in rows of two and one; tag 延伸阅读, two of type 3
		assertFalse(a.isEnabled(1));
		assertEquals("焦点", text(a.getView(1, null, rows), R.id.drag_list_item_text));
		assertEquals("2024美业博览会在广州开幕", text(a.getView(2, null, rows), R.id.type_one_title));
		assertEquals("三天展期吸引上千家品牌参展。", text(a.getView(2, null, rows), R.id.type_one_content));
		assertFalse(a.isEnabled(3));
		View pair = a.getView(4, null, rows);
		assertEquals("美容院数字化转型加速", text(pair, R.id.type_two_title0));
		assertEquals("连锁品牌开店潮持续", text(pair, R.id.type_two_title1));
		// each picture is its item's image, not the placeholder
		final ImageView picture = (ImageView) pair.findViewById(R.id.type_two_pic1);
		// A width of 320 can only come from the downloaded image, so the wait ends once the real
		// picture replaces the placeholder.
		waitFor(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 320);
		View single = a.getView(5, null, rows);
		assertEquals("社区美容店受到年轻人青睐", text(single, R.id.type_two_title0));
		// INVISIBLE, not GONE, keeps the empty second slot's space, so the single item keeps the
		// width of a pair's first slot.
		assertEquals(View.INVISIBLE, single.findViewById(R.id.layout_1).getVisibility());
		assertEquals("延伸阅读", text(a.getView(6, null, rows), R.id.drag_list_item_text));
		assertEquals("视频：美业人才缺口持续扩大", text(a.getView(7, null, rows), R.id.type_three_title));
		assertEquals("美业培训学校招生火爆", text(a.getView(8, null, rows), R.id.type_three_title));

		tap(rows, 2);
		assertEquals("101", started(page).getStringExtra("NewsId"));
		// Each slot of a pair row has its own click, and the second slot opens the second item,
		// 104.
		pair.findViewById(R.id.layout_1).performClick();
		intent = started(page);
		assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("104", intent.getStringExtra("NewsId"));
		// Row 8 is the last type 3 item.
		tap(rows, 8);
		assertEquals("109", started(page).getStringExtra("NewsId"));
	}

	@Test
	public void failedPageIsAskedForAgain() throws Exception {
		Activity subjects = Robolectric.buildActivity(SubjectActivity.class).setup().get();
		final ListView list = (ListView) subjects.findViewById(R.id.listview1);
		waitFor(() -> list.getCount() == 12);
		// failing records every path requested while its block runs, with the requests failing.
		List<String> asked = failing(paths -> {
			pullDown(list);
			// After the failed pull-down the footer shows the retry text.
			waitFor(() -> "加载失败，点击重试".equals(footerText(list)));
			tap(list, 11);
			waitFor(() -> "加载失败，点击重试".equals(footerText(list)));
		});
		// after a failed refresh, more still asks for page 2
		assertEquals(Arrays.asList("/SpecialTopic/GetSpecialTopicList/1/10/1", "/SpecialTopic/GetSpecialTopicList/1/10/2"), asked);
		// Outside failing the requests succeed again, and the same footer tap now loads the
		// eleventh subject.
		tap(list, 11);
		waitFor(() -> list.getCount() == 13);
	}
}
