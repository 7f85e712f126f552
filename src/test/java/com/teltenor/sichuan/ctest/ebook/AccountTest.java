/*
 * Robolectric tests of the account flows against the stub server from ServerTest. They cover the
 * login panel on the home screen, the field checks and duplicate names in registration, profile
 * editing with the old password, login from home or on the way to asking a question, and the
 * counts and targets of the side menu. Each test starts from a fresh home screen, seeds users with
 * Screens.user, and polls with Screens.waitFor where a result appears only after later work.
 */
package com.teltenor.sichuan.ctest.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltenor.sichuan.ctest.common.Constant;
import com.teltenor.sichuan.ctest.common.DesUtil;
import com.teltenor.sichuan.ctest.deview.LoginReg;
import com.teltenor.sichuan.ctest.model.AnswerQuestion;
import com.teltenor.sichuan.ctest.model.AnswerQuestionDao;
import com.teltenor.sichuan.ctest.model.MyUserDao;
import com.teltenor.sichuan.ctest.model.Question;
import com.teltenor.sichuan.ctest.model.QuestionDao;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTest {

	/**
	 * Rebuilt before every test so that each test sees the home screen for the current data.
	 */
	private LibsActivity home;

	@Before
	public void setUp() throws Exception {
		home = Screens.home();
	}

	/**
	 * Types text into an EditText found by id on the given activity.
	 */
	private static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Validation messages appear as the field's hint, so the tests read them here.
	 */
	private static String hint(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getHint().toString();
	}

	/**
	 * Logged out, the panel shows the login buttons. Once a user is seeded and the panel
	 * refreshed, it shows the greeting, nickname and photo, the nickname links to editing, and
	 * logout returns the panel to the buttons.
	 */
	@Test
	public void theLoginPanelShowsButtonsOrTheGreetingAndLogsOut() throws Exception {
		final View login = home.findViewById(R.id.llLogin);
		assertEquals(View.VISIBLE, login.getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.llWelcome).getVisibility());

		Screens.user("zhang", "小张", "123456");
		home.findViewById(R.id.btnLogin).performClick();
		// The click only starts UserLoginActivity; the greeting below comes from the refresh of
		// lrUser.
		assertEquals(UserLoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		((LoginReg) home.findViewById(R.id.lrUser)).refresh();
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return home.findViewById(R.id.llWelcome).getVisibility() == View.VISIBLE;
			}
		});
		TextView user = (TextView) home.findViewById(R.id.tvUser);
		// The text is Constant.getTime() followed by ":" and the nickname 小张.
		assertEquals(Constant.getTime() + ":小张", user.getText().toString());
		assertEquals(View.GONE, home.findViewById(R.id.llLogin).getVisibility());
		assertNotNull(((ImageView) home.findViewById(R.id.ivPhoto)).getDrawable());
		user.performClick();
		Intent edit = shadowOf(home).getNextStartedActivity();
		assertEquals(UserRegActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("edit", edit.getStringExtra("op"));

		home.findViewById(R.id.btnAbort).performClick();
		// After logout MyUserDao reports no validated user.
		assertNull(new MyUserDao(home).isValidate(home));
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return home.findViewById(R.id.llLogin).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, home.findViewById(R.id.llWelcome).getVisibility());
	}

	/**
	 * Each register click stops at the first failing field and writes the reason into its hint, in
	 * the order account, nickname, password, password length, repeat. A valid form then registers,
	 * and a second form refuses the same account and nickname when each field loses focus.
	 */
	@Test
	public void registerChecksEachFieldInOrderAndRefusesTakenNames() throws Exception {
		UserRegActivity reg = Robolectric.buildActivity(UserRegActivity.class).setup().get();
		View btnReg = reg.findViewById(R.id.btnReg);
		btnReg.performClick();
		assertEquals("账号不能为空", hint(reg, R.id.etLoginId));
		assertEquals(Color.RED, ((EditText) reg.findViewById(R.id.etLoginId)).getCurrentHintTextColor());
		set(reg, R.id.etLoginId, "li");
		btnReg.performClick();
		assertEquals("昵称不能为空", hint(reg, R.id.etNichen));
		set(reg, R.id.etNichen, "小李");
		btnReg.performClick();
		assertEquals("密码不能为空", hint(reg, R.id.etLoginPwd));
		set(reg, R.id.etLoginPwd, "12345");
		btnReg.performClick();
		assertEquals("密码不能少于6位", hint(reg, R.id.etLoginPwd));
		// A password shorter than 6 characters, here 5, is also cleared from the field.
		assertEquals("", ((EditText) reg.findViewById(R.id.etLoginPwd)).getText().toString());
		set(reg, R.id.etLoginPwd, "123456");
		set(reg, R.id.etRePwd, "654321");
		btnReg.performClick();
		assertEquals("两次输入密码不一致", hint(reg, R.id.etRePwd));
		set(reg, R.id.etRePwd, "123456");
		btnReg.performClick();
		Screens.toast("注册成功");
		assertTrue(reg.isFinishing());
		// The account just registered is now the validated user.
		assertEquals("li", new MyUserDao(reg).isValidate(reg).loginId);

		final UserRegActivity again = Robolectric.buildActivity(UserRegActivity.class).setup().get();
		for (final int id : new int[] { R.id.etLoginId, R.id.etNichen }) {
			final EditText field = (EditText) again.findViewById(id);
			field.setText(id == R.id.etLoginId ? "li" : "小李");
			// Calling the focus listener directly simulates leaving the field, and the check
			// clears the text, which waitFor watches for.
			field.getOnFocusChangeListener().onFocusChange(field, false);
			Screens.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return field.getText().length() == 0;
				}
			});
			assertEquals(id == R.id.etLoginId ? "此账号已经存在,请另选账号" : "此昵称太抢手了,请另选昵称", field.getHint().toString());
		}
	}

	/**
	 * Editing shows the stored account locked and an old-password field. A wrong old password is
	 * refused, the right one saves, and afterwards only the MD5 of the new password validates.
	 */
	@Test
	public void editChecksTheOldPasswordBeforeSavingTheChange() throws Exception {
		Screens.user("zhang", "小张", "123456");
		UserRegActivity edit = Robolectric.buildActivity(UserRegActivity.class,
				new Intent().putExtra("op", "edit")).setup().get();
		assertEquals("zhang", ((EditText) edit.findViewById(R.id.etLoginId)).getText().toString());
		assertFalse(edit.findViewById(R.id.etLoginId).isEnabled());
		assertEquals(View.VISIBLE, edit.findViewById(R.id.llold).getVisibility());
		set(edit, R.id.etold, "000000");
		set(edit, R.id.etLoginPwd, "abcdef");
		set(edit, R.id.etRePwd, "abcdef");
		edit.findViewById(R.id.btnReg).performClick();
		Screens.toast("对不起，你输入的旧密码不正确!");
		set(edit, R.id.etold, "123456");
		edit.findViewById(R.id.btnReg).performClick();
		Screens.toast("修改成功");
		MyUserDao dao = new MyUserDao(edit);
		// Passwords are checked as DesUtil.MD5 digests, so the old digest must now fail.
		assertNull(dao.isValid("zhang", DesUtil.MD5("123456"), ""));
		assertNotNull(dao.isValid("zhang", DesUtil.MD5("abcdef"), ""));
	}

	/**
	 * Login checks the account, then the password, then the server. With Constant.PURL null it
	 * just closes; with PURL set it opens AddQuestionActivity carrying Constant.TYPE and clears
	 * PURL.
	 */
	@Test
	public void loginNeedsBothFieldsAndGoesOnToAskWhenTheReaderAskedForIt() throws Exception {
		Screens.user("zhang", "小张", "123456");
		// Logging the seeded user out makes the login screen start with no user.
		new MyUserDao(home).abortUser();
		Constant.PURL = null;
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("账号不能为空", hint(login, R.id.etLoginId));
		set(login, R.id.etLoginId, "zhang");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("密码不能为空", hint(login, R.id.etLoginPwd));
		set(login, R.id.etLoginPwd, "wrong1");
		login.findViewById(R.id.btnLogin).performClick();
		Screens.toast("登录失败");
		set(login, R.id.etLoginPwd, "123456");
		login.findViewById(R.id.btnLogin).performClick();
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return new MyUserDao(RuntimeEnvironment.getApplication()).isValidate(null) != null;
			}
		});
		Screens.idle();
		assertTrue(login.isFinishing());
		// With PURL null nothing else is started.
		assertNull(shadowOf(login).getNextStartedActivity());

		// PURL and TYPE are set as a reader asking a question would leave them, and TYPE 3 must
		// reach the started screen.
		Constant.PURL = "C";
		Constant.TYPE = 3;
		final UserLoginActivity fromReader = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		set(fromReader, R.id.etLoginId, "zhang");
		set(fromReader, R.id.etLoginPwd, "123456");
		fromReader.findViewById(R.id.btnLogin).performClick();
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return fromReader.isFinishing();
			}
		});
		Intent ask = shadowOf(fromReader).getNextStartedActivity();
		assertEquals(AddQuestionActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals(3, ask.getIntExtra("type", 0));
		// The redirect consumes PURL.
		assertNull(Constant.PURL);
	}

	/** A menu row drawn twice, the second time into the recycled view. */
	private static View menuRow(LibsActivity home, int i) {
		ListView menus = (ListView) home.findViewById(R.id.lvMenus);
		View row = menus.getAdapter().getView(i, null, menus);
		// The tests click the returned llItem.
		return menus.getAdapter().getView(i, row, menus).findViewById(R.id.llItem);
	}

	/**
	 * Row 1 first asks a logged-out reader to log in. Once a user owns one question and one
	 * answer, the rows count them, and each row starts its own screen, only toasts when it is
	 * empty, or asks for a network when offline.
	 */
	@Test
	public void theMenuShowsCountsAndOpensEachPart() throws Exception {
		menuRow(home, 1).performClick();
		Dialog needLogin = ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.no_user), ((TextView) needLogin.findViewById(R.id.tvInfo)).getText().toString());
		needLogin.findViewById(R.id.btnReg).performClick();
		assertEquals(UserLoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		Screens.user("zhang", "小张", "123456");
		Question q = new Question();
		q.uid = "zhang";
		q.kindId = 1;
		q.typeId = 1;
		q.title = "指针怎么用";
		q.info = "请教指针的用法";
		new QuestionDao(home).addQuestion(q);
		AnswerQuestion a = new AnswerQuestion();
		a.uid = "zhang";
		a.aid = 1;
		a.title = "答";
		a.info = "用星号取值";
		new AnswerQuestionDao(home).addAnswerQuestion(a);
		// The home screen is rebuilt so that the menu reads the new counts.
		home = Screens.home();
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The counts load after the screen opens, hence the polling.
				return ((TextView) menuRow(home, 3).findViewById(R.id.tvMenu)).getText().toString().equals("我的问题(1)");
			}
		});
		assertEquals("我的回答(1)", ((TextView) menuRow(home, 4).findViewById(R.id.tvMenu)).getText().toString());
		assertEquals("我的收藏(0)", ((TextView) menuRow(home, 5).findViewById(R.id.tvMenu)).getText().toString());

		menuRow(home, 0).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());
		menuRow(home, 1).performClick();
		assertEquals(AddQuestionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		menuRow(home, 2).performClick();
		// Row 2 passes op 1; row 3 below passes op 2 and the user's uid.
		assertEquals(1, shadowOf(home).getNextStartedActivity().getIntExtra("op", 0));
		menuRow(home, 3).performClick();
		Intent mine = shadowOf(home).getNextStartedActivity();
		assertEquals(2, mine.getIntExtra("op", 0));
		assertEquals("zhang", mine.getStringExtra("uid"));
		menuRow(home, 4).performClick();
		Intent answers = shadowOf(home).getNextStartedActivity();
		assertEquals(AnswerListActivity.class.getName(), answers.getComponent().getClassName());
		assertEquals(1, answers.getIntExtra("operation", 0));
		menuRow(home, 5).performClick();
		// With zero favourites row 5 only toasts and starts nothing.
		assertEquals("当前栏目暂无内容，请稍后查看!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());

		// A null active network means no connection, so row 2 shows the need_network dialog and
		// starts nothing.
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		menuRow(home, 2).performClick();
		assertEquals(home.getString(R.string.need_network),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvInfo)).getText().toString());
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
