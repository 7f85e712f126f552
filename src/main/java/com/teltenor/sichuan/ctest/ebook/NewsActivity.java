/*
 * Shows a paged list of news items: each page of 15 is fetched off the UI thread through newsDao,
 * and the next page is fetched when the user scrolls to the bottom and stops. The scroll listener
 * keeps lastItem up to date, and LoadNews keeps count equal to the number of loaded rows; the two
 * are compared to detect the bottom. The first non-empty result becomes the list behind a new
 * NewsAdapter, and later pages are appended to that same list. Tapping a row opens
 * NewsDetailActivity with that item's id.
 */
package com.teltenor.sichuan.ctest.ebook;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teltenor.sichuan.ctest.common.ExitApplication;
import com.teltenor.sichuan.ctest.deview.CustomProgressDialog;
import com.teltenor.sichuan.ctest.model.News;
import com.teltenor.sichuan.ctest.model.NewsDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 最新要闻
 * 
 */
public class NewsActivity extends Activity {

	private ListView lvNews;
	// 所有新闻数据
	private List<News> allNews;
	private NewsAdapter adapter;
	private CustomProgressDialog dialog;
	private LayoutInflater inflater;
	// 当前页
	private int current = 1;
	/**
	 * The page number is only advanced while it is below this cap.
	 */
	private int max = 10000;
	/**
	 * Position just past the last visible row, recomputed on every onScroll call.
	 */
	private int lastItem = 0;
	/**
	 * Number of loaded items, updated after each non-null load and compared with lastItem to
	 * detect the end of the list.
	 */
	private int count = 0;
	// 数据访问类
	private NewsDao newsDao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 去标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_list);
		// On API levels above 9 the thread policy is relaxed to permit every operation on the main
		// thread.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		ExitApplication.getInstance().addActivity(this);
		// 实例化NewsDao
		newsDao = new NewsDao();
		inflater = getLayoutInflater();
		dialog = CustomProgressDialog.createDialog(this);
		dialog.setMessage(getResources().getString(R.string.loading));
		allNews = new ArrayList<News>();
		lvNews = (ListView) findViewById(R.id.lv_news);
		lvNews.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The next page is requested only when scrolling settles with the visible rows
				// reaching the loaded count. For example, with 15 items loaded, first visible 10
				// and 5 visible gives lastItem 15, which equals count.
				if (lastItem == count && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (current < max) {
							// The page is advanced before the task starts, because doInBackground
							// reads current when it runs.
							current = current + 1;
							refresh();
						}
					}

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// For example, first visible row 10 with 5 rows visible gives 15.
				lastItem = (firstVisibleItem + visibleItemCount);

			}
		});
		// 加载新闻
		refresh();
	}

	// 刷新
	private void refresh() {
		// A new task is created on each call because an AsyncTask instance can be executed only
		// once.
		LoadNews newsCount = new LoadNews();
		newsCount.execute();
	}

	// 异步加载新闻Task对象
	private class LoadNews extends AsyncTask<Integer, Integer, List<News>> {

		@Override
		protected List<News> doInBackground(Integer... params) {
			// Fetches page current with a page size of 15.
			return newsDao.getNews(current, 15);
		}

		@Override
		protected void onPostExecute(List<News> result) {
			if (result != null) {
				// While nothing is loaded, the result itself becomes the backing list and the
				// adapter wraps it. Later pages are added to that same list object, so
				// notifyDataSetChanged sees them. An empty first result leaves size 0, so the next
				// result takes this branch again.
				if (allNews.size() == 0) {
					allNews = result;
					// 填充ListView对象
					adapter = new NewsAdapter(allNews);
					lvNews.setAdapter(adapter);
				} else {
					if (current > 1) {
						allNews.addAll(result);
						// 刷新ListView对象
						adapter.notifyDataSetChanged();
					}
				}
				// A null result leaves the list and count unchanged, though the dialog is still
				// dismissed below.
				count = allNews.size();
			}
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}

	// 新闻列表适配器
	private class NewsAdapter extends BaseAdapter {

		private List<News> all;

		public NewsAdapter(List<News> news) {
			this.all = news;
		}

		@Override
		public int getCount() {
			return all.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position index itself; getView reads the News from all directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A holder is built once per inflated row and stored as its tag, so recycled rows skip
			// the findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = (LinearLayout) inflater.inflate(
						R.layout.news_list_item, null);
				holder.llItem = (LinearLayout) convertView
						.findViewById(R.id.ll_item);
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.tvStime = (TextView) convertView
						.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			// Positions 0, 2, 4 use the odd_color resources and positions 1, 3, 5 use even_color,
			// so rows alternate.
			if (position % 2 == 0) {
				holder.llItem.setBackgroundColor(getResources().getColor(
						R.color.odd_color));
				holder.tvTitle.setTextColor(getResources().getColor(
						R.color.odd_text_color));
				holder.tvStime.setTextColor(getResources().getColor(
						R.color.odd_text_color));
			} else {
				holder.llItem.setBackgroundColor(getResources().getColor(
						R.color.even_color));
				holder.tvTitle.setTextColor(getResources().getColor(
						R.color.even_text_color));
				holder.tvStime.setTextColor(getResources().getColor(
						R.color.even_text_color));
			}
			final News news = all.get(position);
			// For example, title "A" with source "B" shows as "A(B)".
			holder.tvTitle.setText(news.title + "(" + news.source + ")");
			holder.tvStime.setText(news.stime);
			// The listener is reset on every bind so that a recycled row opens the item it
			// currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(NewsActivity.this,
							NewsDetailActivity.class);
					// NewsDetailActivity reads this key back, falling back to 1 if it is absent.
					intent.putExtra("id", news.id);
					startActivity(intent);
				}
			});
			return convertView;
		}

		// 动态内容View
		private class ViewHolder {
			// 标题
			public TextView tvTitle;
			// 创建时间
			public TextView tvStime;
			// 内容层
			public LinearLayout llItem;
		}
	}
}
