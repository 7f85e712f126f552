/*
 * Exercises the question-and-answer community screens: asking and replying, question and answer
 * lists, likes, saves and following users. The ask and answer helpers insert rows straight through
 * QuestionDao and AnswerQuestionDao, and after Screens.user the screens built next act as that
 * user. The lists fill asynchronously and page ten rows at a time. So rows waits for an exact
 * adapter count, and row inflates a fresh view for each read, which lets a check after a click see
 * the adapter's updated data.
 */
package com.teltenor.sichuan.ctest.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltenor.sichuan.ctest.common.DesUtil;
import com.teltenor.sichuan.ctest.model.AnswerQuestion;
import com.teltenor.sichuan.ctest.model.AnswerQuestionDao;
import com.teltenor.sichuan.ctest.model.MyUserDao;
import com.teltenor.sichuan.ctest.model.Question;
import com.teltenor.sichuan.ctest.model.QuestionDao;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;


@RunWith(RobolectricTestRunner.class)
public class CommunityTest extends ServerTest {

	private QuestionDao questions;
	private AnswerQuestionDao answers;

	@Before
	public void setUp() throws Exception {
		Screens.home();
		questions = new QuestionDao(RuntimeEnvironment.getApplication());
		answers = new AnswerQuestionDao(RuntimeEnvironment.getApplication());
	}

	/**
	 * kindId is always 1 and info is the title plus a fixed suffix, so only uid, type and title
	 * vary between calls.
	 */
	private void ask(String uid, int type, String title) {
		Question q = new Question();
		q.uid = uid;
		q.kindId = 1;
		q.typeId = type;
		q.title = title;
		q.info = title + "的内容";
		questions.addQuestion(q);
	}

	private void answer(String uid, int qid, String title) {
		AnswerQuestion a = new AnswerQuestion();
		a.uid = uid;
		a.aid = qid;
		a.title = title;
		a.info = title;
		answers.addAnswerQuestion(a);
	}

	/**
	 * The final assert repeats the condition, so if waitFor returns without reaching n the test
	 * still fails on the actual count.
	 */
	private static void rows(final ListView list, final int n) throws Exception {
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == n;
			}
		});
		assertEquals(n, list.getAdapter().getCount());
	}

	/**
	 * A null convertView makes the adapter inflate a new row on each call, which is why the tests
	 * call row again after every click instead of reusing a view.
	 */
	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private static Intent started(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void askingNeedsALoginThenPostsAQuestionOrAReply() throws Exception {
		AddQuestionActivity out = Robolectric.buildActivity(AddQuestionActivity.class).setup().get();
		assertEquals("该界面需要登录后访问", ShadowToast.getTextOfLatestToast());
		assertEquals(UserLoginActivity.class.getName(), started(out).getComponent().getClassName());
		assertTrue(out.isFinishing());

		Screens.user("zhang", "小张", "123456");
		AddQuestionActivity add = Robolectric.buildActivity(AddQuestionActivity.class).setup().get();
		((Spinner) add.findViewById(R.id.spTypes)).setSelection(2);
		// Spinner position 2 is stored as type 3, since the query with type "3" below finds the
		// question.
		Screens.idle();
		// Validation checks the title first and then the info: the empty form reports the title,
		// and the info message appears only once a title is set.
		add.findViewById(R.id.btnSubmit).performClick();
		assertEquals("标题不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.etQuestionTitle)).setText("数组越界");
		add.findViewById(R.id.btnSubmit).performClick();
		assertEquals("内容不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.etQuestionInfo)).setText("数组越界会怎样");
		add.findViewById(R.id.btnSubmit).performClick();
		Screens.toast("提问成功");
		List<Question> java = questions.getQuestionsByPage("1", null, "1", "zhang", "3");
		assertEquals("数组越界", java.get(0).title);

		// An incoming type extra of 2 is used without touching the spinner, and a successful
		// submit finishes the screen, which is what the wait detects.
		final AddQuestionActivity typed = Robolectric.buildActivity(AddQuestionActivity.class,
				new Intent().putExtra("type", 2)).setup().get();
		((EditText) typed.findViewById(R.id.etQuestionTitle)).setText("指针运算");
		((EditText) typed.findViewById(R.id.etQuestionInfo)).setText("指针加一是什么意思");
		typed.findViewById(R.id.btnSubmit).performClick();
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return typed.isFinishing();
			}
		});
		assertEquals("指针运算", questions.getQuestionsByPage("1", null, "1", "zhang", "2").get(0).title);

		AddQuestionActivity ended = Robolectric.buildActivity(AddQuestionActivity.class).setup().get();
		((EditText) ended.findViewById(R.id.etQuestionTitle)).setText("登录过期");
		((EditText) ended.findViewById(R.id.etQuestionInfo)).setText("还能提交吗");
		// The user is logged out after the screen was built, so the login check also runs at
		// submit time. The button stays enabled, so the form can be used again once the user logs
		// back in.
		new MyUserDao(ended).abortUser();
		ended.findViewById(R.id.btnSubmit).performClick();
		assertEquals("该界面需要登录后访问", ShadowToast.getTextOfLatestToast());
		assertTrue(ended.findViewById(R.id.btnSubmit).isEnabled());
		Screens.user("zhang", "小张", "123456");

		// Operation 1 with a sid turns the form into a reply to that question: it hides the type
		// spinner and stores the text as an answer, whose info is read back below.
		Intent in = new Intent().putExtra("operation", 1).putExtra("sid", java.get(0).id);
		AddQuestionActivity reply = Robolectric.buildActivity(AddQuestionActivity.class, in).setup().get();
		assertEquals(View.GONE, reply.findViewById(R.id.spTypes).getVisibility());
		((EditText) reply.findViewById(R.id.etQuestionTitle)).setText("答");
		((EditText) reply.findViewById(R.id.etQuestionInfo)).setText("程序会出错");
		reply.findViewById(R.id.btnSubmit).performClick();
		Screens.toast("回复成功");
		assertEquals(QuestionListActivity.class.getName(), started(reply).getComponent().getClassName());
		assertEquals("程序会出错", answers.getAnswersByPageAid("1", java.get(0).id + "", null).get(0).info);
	}

	@Test
	public void questionsPageFilterSearchAndTakeOneLikeEach() throws Exception {
		Screens.user("wang", "小王", "123456");
		// Odd i gets type 1 and even i gets type 3. That gives wang six type-1 and five type-3
		// questions, plus zhang's one, twelve in all.
		for (int i = 1; i <= 11; i++) {
			ask("wang", i % 2 == 0 ? 3 : 1, "问题" + i);
		}
		Screens.user("zhang", "小张", "123456");
		ask("zhang", 1, "我的问题");
		ActivityController<QuestionListActivity> shown = Robolectric.buildActivity(QuestionListActivity.class,
				new Intent().putExtra("op", 1)).setup();
		QuestionListActivity hot = shown.get();
		assertEquals("热门问题", ((TextView) hot.findViewById(R.id.tvQuestionList)).getText().toString());
		ListView list = (ListView) hot.findViewById(R.id.lvQuestion);
		// The first load shows 10 of the 12, and scrolling to the end loads the remaining 2.
		rows(list, 10);
		Screens.scrollToEnd(list);
		rows(list, 12);

		int wang = 0;
		while (!"wang".equals(((TextView) row(list, wang).findViewById(R.id.tvUser)).getText().toString())) {
			wang++;
		}
		// The first like on another user's question succeeds and shows 赞(1). The second is refused
		// as already given, and a like on zhang's own question is refused with the count left at
		// 0.
		row(list, wang).findViewById(R.id.btnAgree).performClick();
		Screens.idle();
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		assertEquals("赞(1)", ((Button) row(list, wang).findViewById(R.id.btnAgree)).getText().toString());
		row(list, wang).findViewById(R.id.btnAgree).performClick();
		Screens.idle();
		assertEquals("您已经赞过了", ShadowToast.getTextOfLatestToast());
		int own = 0;
		while (!"zhang".equals(((TextView) row(list, own).findViewById(R.id.tvUser)).getText().toString())) {
			own++;
		}
		row(list, own).findViewById(R.id.btnAgree).performClick();
		Screens.idle();
		assertEquals("不能对自己点赞哟", ShadowToast.getTextOfLatestToast());
		assertEquals("赞(0)", ((Button) row(list, own).findViewById(R.id.btnAgree)).getText().toString());

		// Answer opens the form in reply mode (operation 1). Comment opens AnswerListActivity with
		// operation 0, the question parcel, and its id as the string param.
		row(list, 0).findViewById(R.id.btnAnswer).performClick();
		Screens.idle();
		Intent reply = started(hot);
		assertEquals(AddQuestionActivity.class.getName(), reply.getComponent().getClassName());
		assertEquals(1, reply.getIntExtra("operation", 0));
		row(list, 0).findViewById(R.id.btnComment).performClick();
		Screens.idle();
		Intent open = started(hot);
		assertEquals(AnswerListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(0, open.getIntExtra("operation", -1));
		assertEquals(((Question) open.getParcelableExtra("question")).id + "", open.getStringExtra("param"));

		((Spinner) hot.findViewById(R.id.spTypes)).setSelection(3);
		// Spinner position 3 keeps the five type-3 questions (i = 2, 4, 6, 8, 10).
		rows(list, 5);
		((EditText) hot.findViewById(R.id.etKeyword)).setText("问题1");
		// The keyword 问题1 matches 问题1, 问题10 and 问题11, and of those only 问题10 has type 3, leaving
		// one row.
		rows(list, 1);
		assertEquals("问题10", ((TextView) row(list, 0).findViewById(R.id.tvTitle)).getText().toString());
		((EditText) hot.findViewById(R.id.etKeyword)).setText("");
		((Spinner) hot.findViewById(R.id.spTypes)).setSelection(0);
		rows(list, 10);
		Screens.scrollToEnd(list);
		rows(list, 12);
		// Pausing and resuming reloads the list from its first page, so the count drops back from
		// 12 to 10.
		shown.pause().resume();
		rows(list, 10);

		QuestionListActivity mine = Robolectric.buildActivity(QuestionListActivity.class,
				new Intent().putExtra("op", 2).putExtra("uid", "zhang")).setup().get();
		assertEquals("我的问题", ((TextView) mine.findViewById(R.id.tvQuestionList)).getText().toString());
		ListView mineList = (ListView) mine.findViewById(R.id.lvQuestion);
		rows(mineList, 1);
		assertEquals("我的问题", ((TextView) row(mineList, 0).findViewById(R.id.tvTitle)).getText().toString());
	}

	@Test
	public void answersPageAndTheSaveToggleFollowsTheRow() throws Exception {
		Screens.user("wang", "小王", "123456");
		ask("wang", 1, "怎么学指针");
		// The question is read back to get the id the DAO assigned, which the answers and intents
		// below refer to.
		Question q = questions.getQuestionsByPage("1", null, "1", "wang", null).get(0);
		for (int i = 1; i <= 11; i++) {
			answer("wang", q.id, "回答" + i);
		}
		Screens.user("zhang", "小张", "123456");
		Intent in = new Intent().putExtra("operation", 0).putExtra("param", q.id + "").putExtra("question", q);
		AnswerListActivity list = Robolectric.buildActivity(AnswerListActivity.class, in).setup().get();
		assertEquals("怎么学指针", ((TextView) list.findViewById(R.id.tvQuestion)).getText().toString());
		ListView rows = (ListView) list.findViewById(R.id.lvAnswer);
		rows(rows, 10);
		Screens.scrollToEnd(rows);
		rows(rows, 11);

		Button save = (Button) row(rows, 0).findViewById(R.id.btnSave);
		assertEquals("收藏", save.getText().toString());
		// Saving flips this row's button from 收藏 to 已收藏 for zhang, and liking an answer shows the
		// same 赞(n) count as questions.
		save.performClick();
		Screens.idle();
		assertEquals("已收藏", ((Button) row(rows, 0).findViewById(R.id.btnSave)).getText().toString());
		row(rows, 0).findViewById(R.id.btnAgree).performClick();
		Screens.idle();
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		assertEquals("赞(1)", ((Button) row(rows, 0).findViewById(R.id.btnAgree)).getText().toString());
		// The sofa button opens the reply form for this question, passing its id as sid.
		list.findViewById(R.id.btnGetSofa).performClick();
		Intent sofa = started(list);
		assertEquals(AddQuestionActivity.class.getName(), sofa.getComponent().getClassName());
		assertEquals(q.id, sofa.getIntExtra("sid", 0));

		// Operation 2 with a user name lists that user's saved answers; unsaving from this list
		// removes the row, dropping the count from 1 to 0.
		AnswerListActivity saved = Robolectric.buildActivity(AnswerListActivity.class,
				new Intent().putExtra("operation", 2).putExtra("param", "zhang")).setup().get();
		assertEquals("我的收藏", ((TextView) saved.findViewById(R.id.tvQuestionList)).getText().toString());
		ListView savedRows = (ListView) saved.findViewById(R.id.lvAnswer);
		rows(savedRows, 1);
		assertEquals("已收藏", ((Button) row(savedRows, 0).findViewById(R.id.btnSave)).getText().toString());
		row(savedRows, 0).findViewById(R.id.btnSave).performClick();
		rows(savedRows, 0);

		// isValid is called with wang's name and the MD5 of his password before his answers are
		// opened; operation 1 then lists the first 10 of wang's 11.
		new MyUserDao(saved).isValid("wang", DesUtil.MD5("123456"), "");
		AnswerListActivity mine = Robolectric.buildActivity(AnswerListActivity.class,
				new Intent().putExtra("operation", 1).putExtra("param", "wang")).setup().get();
		assertEquals("我的回答", ((TextView) mine.findViewById(R.id.tvQuestionList)).getText().toString());
		rows((ListView) mine.findViewById(R.id.lvAnswer), 10);
	}

	@Test
	public void usersAreListedSearchedAndFollowed() throws Exception {
		Screens.user("li", "小李", "123456");
		Screens.user("wang", "小王", "123456");
		Screens.user("zhang", "小张", "123456");
		// Logged in as zhang, the list holds two users, with li first.
		SearchUserActivity search = Robolectric.buildActivity(SearchUserActivity.class).setup().get();
		ListView list = (ListView) search.findViewById(R.id.lvUser);
		rows(list, 2);
		assertEquals("li", ((TextView) row(list, 0).findViewById(R.id.tvUser)).getText().toString());
		Button follow = (Button) row(list, 0).findViewById(R.id.btnAbout);
		assertEquals("不关注", follow.getText().toString());
		// Following toggles the button to 已关注 and getMyUsersByPage for zhang and li then reports
		// isAbout 1; a second click toggles it back.
		follow.performClick();
		Screens.idle();
		assertEquals("已关注", ((Button) row(list, 0).findViewById(R.id.btnAbout)).getText().toString());
		assertEquals(1, new MyUserDao(search).getMyUsersByPage(1, "zhang", "li").get(0).isAbout);
		row(list, 0).findViewById(R.id.btnAbout).performClick();
		Screens.idle();
		assertEquals("不关注", ((Button) row(list, 0).findViewById(R.id.btnAbout)).getText().toString());

		((EditText) search.findViewById(R.id.etKeyword)).setText("王");
		// The keyword 王 matches wang's display name 小王, while 赵 matches none of the three users.
		Screens.idle();
		rows(list, 1);
		assertEquals("wang", ((TextView) row(list, 0).findViewById(R.id.tvUser)).getText().toString());
		((EditText) search.findViewById(R.id.etKeyword)).setText("赵");
		rows(list, 0);

		// With the server stopped, a search that found wang above shows no rows.
		StubServer.stop();
		SearchUserActivity offline = Robolectric.buildActivity(SearchUserActivity.class).setup().get();
		((EditText) offline.findViewById(R.id.etKeyword)).setText("王");
		Screens.idle();
		rows((ListView) offline.findViewById(R.id.lvUser), 0);
	}
}
