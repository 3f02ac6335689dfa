/*
 * Runs the search screen against the test server: a keyword fills a paged list, the footer row
 * asks for the next page, and a tapped result opens its article. List counts include two positions
 * that are not results, position 0 and the footer at the end, so ten results give a count of 12
 * and thirteen give 15. The second test checks that an empty keyword sends no request and that a
 * failed page is asked for again rather than skipped.
 */
package com.aldazo.modules.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.aldazo.main.R;
import com.aldazo.modules.ModuleTest;
import com.aldazo.modules.news.NewsDetailActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Search, from the side menu. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest extends ModuleTest {

	@Test
	public void keywordShowsPagedResultsAndOpensArticle() {
		Activity search = openFromMenu(4);
		assertTrue(search instanceof SearchActivity);
		EditText keyword = (EditText) search.findViewById(R.id.search_ed);
		View go = search.findViewById(R.id.search_surebtn);
		final ListView list = (ListView) search.findViewById(R.id.listview1);
		// 13 news match 美: ten, then three more, then no more
		keyword.setText("美");
		go.performClick();
		waitFor(() -> list.getCount() == 12);
		assertEquals("2024美业博览会在广州开幕", text(list, 1, R.id.searchitem_title));
		assertTrue(text(list, 1, R.id.searchitem_date).startsWith("2024.06."));
		// Position 11 is the footer after ten results, so this tap loads page 2.
		tap(list, 11);
		waitFor(() -> list.getCount() == 15);
		assertEquals("夏日美甲款式推荐", text(list, 13, R.id.searchitem_title));
		// After the last page the footer hides, so this tap asks for nothing.
		tap(list, 14);
		assertEquals(View.GONE, footer(list).getVisibility());
		// a new search pages again
		go.performClick();
		waitFor(() -> list.getCount() == 12);
		tap(list, 11);
		waitFor(() -> list.getCount() == 15);
		// a new search while more is loading shows none of the old search's page
		go.performClick();
		waitFor(() -> list.getCount() == 12);
		// This page-2 request is still pending when the 防晒 search below starts; a count of 3
		// proves its rows were never appended.
		tap(list, 11);

		keyword.setText("防晒");
		go.performClick();
		waitFor(() -> list.getCount() == 3);
		assertEquals("夏季防晒指南", text(list, 1, R.id.searchitem_title));
		tap(list, 1);
		Intent intent = started(search);
		assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("201", intent.getStringExtra("NewsId"));
	}

	@Test
	public void emptyKeywordSendsNothingAndFailedPageIsAskedForAgain() throws Exception {
		Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		final EditText keyword = (EditText) search.findViewById(R.id.search_ed);
		final View go = search.findViewById(R.id.search_surebtn);
		final ListView list = (ListView) search.findViewById(R.id.listview1);
		keyword.setText("美");
		go.performClick();
		waitFor(() -> list.getCount() == 12);
		final String nodata = search.getString(R.string.nodata);
		// The returned list holds the request paths made while the block runs, during which the
		// server's replies fail and each load shows the nodata toast.
		List<String> asked = failing(paths -> {
			keyword.setText("");
			go.performClick();
			assertEquals("请填写搜索关键字", ShadowToast.getTextOfLatestToast());
			// The refused empty search leaves the earlier twelve positions in place.
			assertEquals(12, list.getCount());
			tap(list, 11);
			waitForToast(nodata);
			ShadowToast.reset();
			tap(list, 11);
			waitForToast(nodata);
		});
		String page2 = "/News/SearchNews/%E7%BE%8E/10/2";
		// Both failed taps ask for page 2 of the same keyword at ten per page, so a failure does
		// not advance the page number.
		assertEquals(Arrays.asList(page2, page2), asked);
		tap(list, 11);
		waitFor(() -> list.getCount() == 15);
	}
}
